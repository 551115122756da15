/*
 * Obtains one location update through the Google Play services LocationClient. The constructor
 * creates the client, and requestLocation stores the type and connects. On connection, a fresh
 * listener subscribes with a shared one-update, high-accuracy request. The first non-null fix is
 * reported as coordinates for 4099. Otherwise it is reverse-geocoded by a GeocodeTask on a shared
 * pool, which reports an address or a failure on the main thread. Once a fix is handled,
 * stopRequest removes updates, unregisters the connection callbacks and disconnects.
 */
package com.melrolia.note.location.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.melrolia.note.location.LocationRequester.LocationCallback;
import com.melrolia.note.location.LocationService;
import com.melrolia.note.location.LocationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleLocationService implements LocationService {

	private static final String TAG = GoogleLocationService.class.getSimpleName();

	private Context context;

	private LocationCallback callback;

	/**
	 * The most recent fix, kept as the input for geocoding.
	 */
	private Location lastLocation;

	private LocationClient apiClient;

	private LocationChangeListener locationListener;

	private int requestType;

	/**
	 * Three-thread pool shared by all geocoding tasks.
	 */
	private static final Executor GEOCODE_EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Shared by every instance. setNumUpdates(1) ends the updates after the first fix, so the 5000
	 * ms interval never yields a second one.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000L)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);

	/**
	 * A no-argument Handler binds to the constructing thread's Looper. This object must therefore
	 * be built on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler();

	private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

		@Override

		public void onDisconnected() {
		}

		@Override

		public void onConnected(Bundle arg0) {

			Log.i(TAG, "onConnected");

			// A new listener is made for each connection, so stopRequest removes the one that is
			// currently registered.
			locationListener = new LocationChangeListener();

			apiClient.requestLocationUpdates(LOCATION_REQUEST, locationListener);

		}

	};

	private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

		@Override

		public void onConnectionFailed(ConnectionResult arg0) {

			Log.w(TAG, "onConnectionFailed");

			if (null != callback) {

				// The failure is reported before the client is torn down.
				callback.onLocationFailed();

				stopRequest();

			}

		}

	};

	public GoogleLocationService(Context ctx, LocationCallback listener) {

		context = ctx;

		callback = listener;

		// The client only exists at this point; it does not connect until requestLocation.
		initClient();

	}

	@Override
	public void requestLocation(int reqType) {
		Log.i(TAG, "****** requestLocation ******");
		requestType = reqType;

		// connectClient registers the callbacks again because stopRequest unregisters them. This
		// lets the same instance be asked for another fix after a stop.
		connectClient();
	}

	@Override
	public void stopRequest() {
		Log.i(TAG, "****** stopRequest ******");
		// Nothing to stop before the client exists.
		if (null == apiClient) {
            return;
        }
		// Listeners and callbacks are removed while connected or still connecting.
		if (apiClient.isConnected() || apiClient.isConnecting()) {
            // Updates can only be removed from a connected client. While it is still connecting,
            // only the callbacks are dropped.
            if (null != locationListener && apiClient.isConnected()) {
                apiClient.removeLocationUpdates(locationListener);
            }
            apiClient.unregisterConnectionCallbacks(connectionCallbacks);
            apiClient.unregisterConnectionFailedListener(connectionFailedListener);

            apiClient.disconnect();
        }
	}
	
	private void initClient() {

		Log.i(TAG, "initGoogleLocationClient");

		apiClient = new LocationClient(context, connectionCallbacks,

		connectionFailedListener);

	}

	private void connectClient() {

		apiClient.registerConnectionCallbacks(connectionCallbacks);

		apiClient.registerConnectionFailedListener(connectionFailedListener);

		apiClient.connect();
	}

	private class LocationChangeListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			Log.i(TAG, "onLocationChanged");
			handleLocationChanged(location);

		}
	}

	private void handleLocationChanged(Location location) {

		Log.i(TAG, "onLoactionChanged");

		// Null fixes are ignored and the request stays open.
		if (location != null) {

			Log.i(TAG, "Location changed : Lat: " + location.getLatitude()

			+ " Lng: " + location.getLongitude());

			handleLocationData(location);

			// Geocoding continues after the disconnect, since it runs in its own task and no
			// longer needs the client.
			stopRequest();

		}

	}

	private void handleLocationData(Location location) {

		lastLocation = location;

		Log.i(TAG, "handleLocationData");

		// 4099: latitude/longitude request
		if (requestType == 4099) {

			Log.i(TAG, "mRequestType == REQUEST_TYPE_LATLON");

			if (callback != null) {

				callback.onLocationChanged(lastLocation.getLatitude(),

				lastLocation.getLongitude());

			}

		} else if (Geocoder.isPresent()) {

			Log.i(TAG, "Geocoder.isPresent()");

			// A superseded task is cancelled. A cancelled AsyncTask skips onPostExecute, so only
			// the newest task can report.
			if (geocodeTask != null && !geocodeTask.isCancelled()) {

				geocodeTask.cancel(true);

				geocodeTask = null;

			}

			geocodeTask = new GeocodeTask(context);

			// Runs on a shared three-thread pool rather than AsyncTask's default executor.
			geocodeTask.executeOnExecutor(GEOCODE_EXECUTOR,

			lastLocation);

		} else {

			// Without a Geocoder, every request other than 4099 ends in failure.
			if (callback != null) {

				callback.onLocationFailed();

			}

		}

	}

	GeocodeTask geocodeTask;

	class GeocodeTask extends AsyncTask<Location, Void, String> {

		Context context;


		public GeocodeTask(Context context) {

			// The application context keeps the task from holding a shorter-lived context while it
			// runs.
			this.context = context.getApplicationContext();

		}

		/**
		 * Runs on a pool thread and reads requestType when it runs, not when the task was created.
		 */
		protected String geocode(Location... params) {

			Log.i(TAG, "AsyncTask GetAddressTask doInBackground");

			Location loc = params[0];

			List<Address> addresses = LocationUtils.getAddressFromLocation(

			context, loc);

			String addrStr = null;

			// A null or empty result leaves addrStr null, which onAddressResolved reports as a
			// failure.
			if (addresses != null && addresses.size() > 0) {

				Address address = addresses.get(0);

				// 4098: city request
				if (requestType == 4098) {

					// May be null, which is then reported as a failure.
					addrStr = address.getLocality();

				} else {

					addrStr = "";

					// With exactly one line, that line is used on its own.
					if (address.getMaxAddressLineIndex() == 0) {

						addrStr = address.getAddressLine(0);

					}

					// Lines are joined with ", ". For example, a max index of 2 gives "L0, L1,
					// L2". A max index of -1 leaves "", which is treated as a failure.
					if (address.getMaxAddressLineIndex() >= 1) {

						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {

							if (i == 0) {

								addrStr += address.getAddressLine(i);

							} else {

								addrStr += ", " + address.getAddressLine(i);

							}

						}

					}

				}

			}

			return addrStr;

		}

		protected void onAddressResolved(String addrStr) {

			Log.i(TAG, "AsyncTask GetAddressTask done");

			if (callback != null) {

				// An empty or null address is reported as onLocationFailed rather than passed on.
				if (addrStr != null && !addrStr.isEmpty()) {

					callback.onAddressReceived(addrStr);

				} else {

					callback.onLocationFailed();

				}

			}

		}

		@Override

		protected String doInBackground(Location... params) {

			return geocode(params);

		}

		@Override

		protected void onPostExecute(String result) {

			// onPostExecute runs on the main thread, so the callback receives the address there.
			onAddressResolved(result);

		}

	}

}
