// Stand-in for com.google.android.gms.location.LocationClient of old Google Play services (not
// served by any registry): only what this app calls. There is no positioning engine: the fix
// comes from the Java system property
//   gms.location.fix   "latitude,longitude" (decimal degrees), e.g. "48.8584,2.2945".
// connect() succeeds only when it is set and readable; otherwise the connection-failed listeners
// are told (the caller's failure path). Each requestLocationUpdates() on a connected client
// delivers ONE fix, once. All callbacks run on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final int NO_FIX = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GooglePlayServicesClient.ConnectionCallbacks> connectionCallbacks =
            new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>();
    private final List<GooglePlayServicesClient.OnConnectionFailedListener> failedListeners =
            new ArrayList<GooglePlayServicesClient.OnConnectionFailedListener>();
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
    private boolean connected;
    private boolean connecting;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        registerConnectionCallbacks(callbacks);
        registerConnectionFailedListener(failedListener);
    }

    public void registerConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        if (!connectionCallbacks.contains(callbacks)) {
            connectionCallbacks.add(callbacks);
        }
    }

    public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void registerConnectionFailedListener(
            GooglePlayServicesClient.OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener)) {
            failedListeners.add(listener);
        }
    }

    public void unregisterConnectionFailedListener(
            GooglePlayServicesClient.OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    public void connect() {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                if (readFix() != null) {
                    connected = true;
                    for (GooglePlayServicesClient.ConnectionCallbacks c
                            : new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(connectionCallbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(NO_FIX);
                    for (GooglePlayServicesClient.OnConnectionFailedListener l
                            : new ArrayList<GooglePlayServicesClient.OnConnectionFailedListener>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void disconnect() {
        connected = false;
        connecting = false;
        locationListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The request is ignored, so its interval and priority have no effect. A call while not
     * connected silently does nothing here, whereas the library throws IllegalStateException.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        final Location fix = readFix();
        if (!connected || fix == null) {
            return;
        }
        locationListeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (locationListeners.remove(listener)) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void removeLocationUpdates(LocationListener listener) {
        locationListeners.remove(listener);
    }

    private static Location readFix() {
        String value = System.getProperty("gms.location.fix");
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        Location location = new Location("fused");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
        // Only latitude, longitude and the two times are set, so hasAccuracy() is false, whereas
        // fused fixes from the library normally carry an accuracy.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
