// Stand-in for com.google.android.gms.location.LocationRequest of old Google Play services (not
// served by any registry): only what this app calls. The chained setters keep their names as the
// app calls them; the values are only stored, since the LocationClient stand-in sends one fix.
package com.google.android.gms.location;

public class LocationRequest {

    private long longValue;
    private int firstInt;
    private int secondInt;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest a(long value) {
        longValue = value;
        return this;
    }

    public LocationRequest a(int value) {
        firstInt = value;
        return this;
    }

    public LocationRequest b(int value) {
        secondInt = value;
        return this;
    }
}
