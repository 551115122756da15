// Stand-in for com.google.android.gms.common.ConnectionResult of old Google Play services (not
// served by any registry): only what this app calls, plus the constructor the stand-ins use.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
