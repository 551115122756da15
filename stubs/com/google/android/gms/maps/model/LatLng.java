// Stand-in for com.google.android.gms.maps.model.LatLng of old Google Play services (not served by
// any registry): only what this app calls. A point in decimal degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
