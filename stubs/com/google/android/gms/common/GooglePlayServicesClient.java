// Stand-in for com.google.android.gms.common.GooglePlayServicesClient of old Google Play services
// (not served by any registry): only the callback types this app uses.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
