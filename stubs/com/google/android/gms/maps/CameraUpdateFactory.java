// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of old Google Play services (not
// served by any registry): only what this app calls. a() and b() keep the names the app calls;
// the app uses a() for its zoom-in button and b() for its zoom-out button.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0f);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, 0f);
    }

    /** One zoom step in. */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1f);
    }

    /** One zoom step out. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1f);
    }
}
