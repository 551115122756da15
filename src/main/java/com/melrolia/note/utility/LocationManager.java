/*
 * Gets the device location from Google Play services when they are available, and from the Baidu
 * location client otherwise. It passes results to a single LocationManagerListener. The
 * constructor picks the provider and start() connects it. Results then arrive as a full address, a
 * city, latitude and longitude, or a list of nearby POI addresses, with null meaning failure.
 * mRequestType, set by start() and requestLocation(), is read by every callback to choose the
 * result's form. Google locations are reverse-geocoded on a background task unless coordinates
 * were asked for.
 */
package com.melrolia.note.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager {
    public static final String TAG = "Location Updates";

    /**
     * This one request object is shared by onConnected and requestLocation, so each Google request
     * delivers a single update.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000) // 5 seconds, in milliseconds
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(1);// 获取到一次Location后，就停止定位

    public static final int TYPE_BAIDU = 0x0100;
    public static final int TYPE_GOOGLE = 0x0101;

    /**
     * SINGLE asks for the full address, SHORT for the city or locality, LATLON for coordinates,
     * and MULTI for a POI address list, which is served only on the Baidu path.
     */
    public static final int REQUEST_TYPE_SINGLE = 0x1000;
    public static final int REQUEST_TYPE_MULTI = 0x1001;
    public static final int REQUEST_TYPE_SHORT = 0x1002;
    public static final int REQUEST_TYPE_LATLON = 0x1003;

    // baidu
    public LocationClient mBaiduLocationClient = null;
    /**
     * The Baidu client and listener are created only when the constructor falls back to Baidu.
     * Otherwise they stay null and every Baidu branch is skipped.
     */
    public BaiduLocationListenner mBaiduLocationListenner = null;

    // google
    private com.google.android.gms.location.LocationClient mGLocationClient;
    /**
     * The constructor tests this initial value, so Google is tried first, and Baidu is used only
     * when Play services are not available.
     */
    private int mServerType = TYPE_GOOGLE;
    /**
     * The callbacks read this field asynchronously, so a later start() or requestLocation()
     * changes how a result already in flight is formatted.
     */
    private int mRequestType;

    private LocationManagerListener mListener;
    private Context mContext;
    private GetAddressTask mGetAddressTask = null;

    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private Location mCurrentLocation;

    // 获取百度定位的监听
    public class BaiduLocationListenner implements BDLocationListener {
        /**
         * Only location type 161 yields a result. Any other type, or a null location, is reported
         * as singleLocation(null). After each result the client is stopped, except for MULTI
         * requests.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                if (null != mListener) {
                    mListener.singleLocation(null);
                }
                return;
            }
            if (null != mListener) {
                if (location.getLocType() == 161) {
                    if (mRequestType == REQUEST_TYPE_SHORT) {
                        mListener.singleLocation(location.getCity());
                    } else if(mRequestType == REQUEST_TYPE_LATLON) {
                        mListener.singleLocation(location.getLatitude(), location.getLongitude());
                    } else {
                        mListener.singleLocation(location.getAddrStr());
                    }
                } else {
                    mListener.singleLocation(null);
                }
            }
            if (mRequestType != REQUEST_TYPE_MULTI)
                mBaiduLocationClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                if (null != mListener) {
                    mListener.multiLocation(null);
                }
                return;
            }
            // When the type is 161 but there is no POI data, the listener is not called at all. In
            // every case the client is stopped afterwards.
            if (null != mListener) {
                if (poiLocation.getLocType() == 161) {
                    if (poiLocation.hasPoi()) {
                        // 解析poi
                        mListener.multiLocation(parsePoi(poiLocation.getPoi()));
                    }
                } else {
                    mListener.multiLocation(null);
                }
            }
            mBaiduLocationClient.stop();
        }
    }

    // 接收Google Location 的监听
    LocationListener mGlocationListener = new LocationListener() {
        // LATLON requests get the coordinates directly. Otherwise an earlier geocoding task is
        // cancelled first, so, because AsyncTask skips onPostExecute for a cancelled task, only
        // the newest location's address reaches the listener.
        @Override
        public void onLocationChanged(Location location) {
            LogTool.logI(TAG, "onLocationChanged...");
            LogTool.logI(TAG, "Longitude = " + location.getLongitude() + "; Latitude = " + location.getLatitude());
            mCurrentLocation = location;
            if (mRequestType == REQUEST_TYPE_LATLON) {
                if (null != mListener) {
                    mListener.singleLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                }
            } else {
                if (Geocoder.isPresent()) {
                    LogTool.logI(TAG, "Geocoder is Present");
                    if (mGetAddressTask != null && !mGetAddressTask.isCancelled()) {
                        LogTool.logI(TAG, "cancel mGetAddressTask = " + mGetAddressTask);
                        mGetAddressTask.cancel(true);
                        mGetAddressTask = null;
                    }
                    mGetAddressTask = new GetAddressTask(mContext);
                    mGetAddressTask.execute(mCurrentLocation);
                } else {
                    LogTool.logI(TAG, "Geocoder is not Present");
                    if (null != mListener) {
                        mListener.singleLocation(null);
                    }
                }
            }
        }
    };

    /*
     * Called by Location Services once the location client is connected.
     */
    private GooglePlayServicesClient.ConnectionCallbacks mGConnectionListener = new GooglePlayServicesClient.ConnectionCallbacks() {
        // Requesting updates as soon as the client connects means start() alone produces one
        // result, with no separate requestLocation() call.
        @Override
        public void onConnected(Bundle dataBundle) {
            // Display the connection status
            LogTool.logI(TAG, "onConnected...");

            mGLocationClient.requestLocationUpdates(REQUEST, mGlocationListener);
        }

        @Override
        public void onDisconnected() {
            // Display the connection status
            LogTool.logI(TAG, "onDisconnected...");
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener mGConnectionFailListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        // A failed connection is reported the same way as a failed lookup, as
        // singleLocation(null).
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogTool.logI(TAG, "onConnectionFailed...");
            if (null != mListener) {
                mListener.singleLocation(null);
            }
        }
    };

    /**
     * Keeps the application context, so the manager holds no reference to an Activity. The Google
     * callbacks given to the client here are registered again in start().
     */
    public LocationManager(Context context, int serverType) {
        mContext = context.getApplicationContext();
        if (mServerType == TYPE_GOOGLE) {
            if (isServicesConnected(mContext)) {
                mGLocationClient = new com.google.android.gms.location.LocationClient(mContext, mGConnectionListener, mGConnectionFailListener);
            } else {
                mServerType = TYPE_BAIDU;
            }
        }

        // The Baidu client is set up with GPS off, up to 10 POIs within a distance setting of
        // 1000, address type "all" and the cache disabled.
        if (mServerType == TYPE_BAIDU) {
            mBaiduLocationClient = new LocationClient(mContext);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(false);
            option.setPriority(2);
            option.setPoiExtraInfo(true);
            option.setAddrType("all");
            option.setPoiNumber(10);
            option.setPoiDistance(1000);
            option.disableCache(true);
            mBaiduLocationClient.setLocOption(option);
            mBaiduLocationListenner = new BaiduLocationListenner();
        }

    }

    /**
     * Records the request type first, so the first result is already formatted for it, then starts
     * the Baidu client or connects the Google client.
     */
    public void start(int requestType) {
        mRequestType = requestType;
        if (mServerType == TYPE_BAIDU && mBaiduLocationClient != null) {
            mBaiduLocationClient.registerLocationListener(mBaiduLocationListenner);
            mBaiduLocationClient.start();
        } else if (mServerType == TYPE_GOOGLE && mGLocationClient != null) {
            mGLocationClient.registerConnectionCallbacks(mGConnectionListener);
            mGLocationClient.registerConnectionFailedListener(mGConnectionFailListener);
            mGLocationClient.connect();
        }
    }

    /**
     * Mirrors start(). On the Google path it also cancels a pending geocoding task so that no
     * address arrives after stopping.
     */
    public void stop() {
        if (mServerType == TYPE_BAIDU && mBaiduLocationClient != null) {
            mBaiduLocationClient.unRegisterLocationListener(mBaiduLocationListenner);
            mBaiduLocationClient.stop();
        } else if (mServerType == TYPE_GOOGLE && mGLocationClient != null) {
            mGLocationClient.unregisterConnectionCallbacks(mGConnectionListener);
            mGLocationClient.unregisterConnectionFailedListener(mGConnectionFailListener);
            mGLocationClient.disconnect();
            if (mGetAddressTask != null && !mGetAddressTask.isCancelled()) {
                mGetAddressTask.cancel(true);
                mGetAddressTask = null;
            }
        }
    }

    /**
     * Holds just one listener. A null listener or the one already set is ignored.
     * unRegisterListener() clears it, after which results are dropped.
     */
    public void registerListener(LocationManagerListener listener) {
        if (listener == mListener || listener == null)
            return;
        mListener = listener;
    }

    public void unRegisterListener() {
        mListener = null;
    }

    /**
     * For repeated requests after start(). If the Baidu client is not started or the Google client
     * is not connected, nothing is requested and no callback follows.
     */
    public void requestLocation(int requestType) {
        mRequestType = requestType;
        if (mServerType == TYPE_BAIDU) {
            if (requestType == REQUEST_TYPE_MULTI) {
                if (mBaiduLocationClient != null && mBaiduLocationClient.isStarted()) {
                    mBaiduLocationClient.requestPoi();
                }
            } else {
                if (mBaiduLocationClient != null && mBaiduLocationClient.isStarted()) {
                    mBaiduLocationClient.requestLocation();
                }
            }
        } else if (mServerType == TYPE_GOOGLE) { 
            if (mGLocationClient != null && mGLocationClient.isConnected()) {
                mGLocationClient.requestLocationUpdates(REQUEST, mGlocationListener);
            }
        }
    }

    public int getRequestType() {
        return mRequestType;
    }

    /**
     * Expects an object with an array "p" whose entries each have "addr". For example
     * {"p":[{"addr":"A"},{"addr":"B"}]} gives ["A","B"]. A null input or any JSON error gives
     * null.
     */
    private ArrayList<String> parsePoi(String respon) {
        if (null == respon)
            return null;
        try {
            ArrayList<String> result = new ArrayList<String>();
            JSONObject res = new JSONObject(respon);
            JSONArray pois = res.getJSONArray("p");
            final int cont = pois.length();
            for (int i = 0; i < cont; i++) {
                JSONObject poi = pois.getJSONObject(i);
                result.add(poi.getString("addr"));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Geocodes the supplied location in the background and passes the
     * resulting address text to the listener.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a geocoder instance, get the latitude and longitude look up the
         * address, and return it
         * 
         * @params params One or more Location objects
         * @return A string containing the address of the current location, or
         *         null if no address can be found
         */
        @Override
        protected String doInBackground(Location... params) {
            // Up to three attempts are made, with a 200 ms sleep after each one that returns no
            // list. When all three fail, that adds 600 ms of sleeping. A non-null empty list stops
            // the retries but still leads to a null result.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the current location from the input parameter list
            Location loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;
            for (int i = 0; i < 3; i++) {
                try {
                    /*
                     * Return 1 address.
                     */
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException e1) {
                    LogTool.logI(TAG, "IO Exception in getFromLocation()");
                    e1.printStackTrace();
                } catch (IllegalArgumentException e2) {
                    // Error message to post in the log
                    LogTool.logI(TAG, "IllegalArgumentException in getFromLocation()");
                    e2.printStackTrace();
                }
                if (addresses != null)
                    break;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (addresses != null && addresses.size() > 0) {
                LogTool.logI(TAG, "addresses.size() = " + addresses.size());
                Address address = addresses.get(0);
                // Format the address
                String addressText = "";
                // mRequestType is read here on the background thread. SHORT uses the locality.
                // Other types join the address lines with no separator, so lines "A" and "B" give
                // "AB".
                if (mRequestType == REQUEST_TYPE_SHORT) {
                    addressText = address.getLocality();
                } else {
                    int maxIndex = address.getMaxAddressLineIndex();
                    for (int i = 0; i <= maxIndex; i++) {
                        addressText += address.getAddressLine(i);
                    }
                }
                /*
                 * Return the text
                 */
                return addressText;
            } else {
                return null;
            }
        }

        /**
         * Called once doInBackground() completes. Passes the address to the
         * listener, or null if the lookup failed.
         */
        @Override
        protected void onPostExecute(String address) {
            LogTool.logI(TAG, "address = " + address);
            if (null != mListener) {
                // An empty string, such as a missing locality turned into "", is sent as null, the
                // same as a failed lookup.
                if (address != null && !address.isEmpty()) {
                    mListener.singleLocation(address);
                } else {
                    mListener.singleLocation(null);
                }
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other code, including ones the user
     * could resolve, makes the constructor use Baidu.
     */
    public static boolean isServicesConnected(Context context) {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        LogTool.logI(TAG, "resultCode = " + resultCode);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            LogTool.logI(TAG, "Google Play services is available.");
            return true;
        }
        // Google Play services was not available for some reason
        return false;
    }

    /**
     * The string singleLocation receives null on every failure path. The coordinate form is used
     * only for LATLON requests.
     */
    public interface LocationManagerListener {
        // cur support poi and city
        public void singleLocation(String locationStr);

        public void singleLocation(double latitude, double longitude);

        /**
         * Called only from the Baidu POI callback, with null when the lookup or the parsing fails.
         */
        public void multiLocation(ArrayList<String> value);
    }
}
