// Stand-in for com.google.android.gms.maps.model.MarkerOptions of old Google Play services (not
// served by any registry): only what this app calls. Where a marker goes.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
