// Stand-in for com.google.android.gms.location.LocationListener of old Google Play services (not
// served by any registry): only what this app calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
