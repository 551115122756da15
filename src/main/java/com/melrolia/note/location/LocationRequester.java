/*
 * Finds the device's location through one of two backends and reports the result to a
 * caller-supplied callback. The backend is chosen once, at construction: Google if Play services
 * report success, otherwise Baidu. Each requestLocation stops the previous service and builds a
 * fresh one around the same callback. Results then flow straight from that service to the
 * callback, never back through this class.
 */
package com.melrolia.note.location;

import android.content.Context;
import android.util.Log;

import com.melrolia.note.R;
import com.melrolia.note.location.service.BaiduLocationService;
import com.melrolia.note.location.service.GoogleLocationService;
import com.melrolia.note.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocationRequester{

	private static final String TAG = LocationRequester.class.getSimpleName();

	private Context context;

	/**
	 * The callback is held weakly, so this class does not keep it alive. Once it has been
	 * collected, createService returns null and each later request only shows a failure toast.
	 */
	WeakReference<LocationCallback> listenerRef;

	private LocationService locationService;
	
	/**
	 * Fixed in the constructor. A later change in Play services availability is not picked up by
	 * this instance.
	 */
	private int serviceType;
	

	public LocationRequester(Context ctx, LocationCallback listener) {
		context = ctx;
		// Needs context, so it must come after the assignment above.
		serviceType =  getServiceType();
		listenerRef = new WeakReference<LocationCallback>(listener);
	}

	public interface LocationCallback {

		void onPoiReceived(ArrayList<String> poiList);

		void onAddressReceived(String addrStr);

		 void onLocationChanged(double latitude, double longitude);

		void onLocationFailed();
	}
	

	/**
	 * requestType is passed through unchanged. The Baidu backend treats 4097 as POI names, 4098 as
	 * city and 4099 as coordinates, and any other value as a full address. The Google backend has
	 * no POI case, so it treats 4097 as a full-address request.
	 */
	public void requestLocation(int requestType) {
		Log.i(TAG, "requestLocation3()");
		// Each call stops the stored service before replacing it, so only the one made most
		// recently stays active.
		if (null != locationService) {
			locationService.stopRequest();
		}
		locationService = createService(serviceType);
		
		
		if (locationService != null) {
			locationService.requestLocation(requestType);
			
		} else {
            Log.w(TAG, "requestLocation FAILED!");
            ToastUtil.showToast(context, context.getResources().getString( R.string.location_fail) );
        
		}
	}

	public void stopRequest() {
		Log.w(TAG, "stopRequest");
		if (null != locationService) {
			locationService.stopRequest();
		}
	}

	
	/**
	 * 
	 * @return LocationService.SERVICE_TYPE_BAIDU
	 *         LocationService.SERVICE_TYPE_GOOGLE
	 */
	private int getServiceType() {
		int type;
		if (LocationUtils.isGooglePlayServicesAvailable(context)) {
			type = LocationService.SERVICE_TYPE_GOOGLE;
		} else {
			type = LocationService.SERVICE_TYPE_BAIDU;
		}
		Log.i(TAG, "getServiceType, type = " + type);
		return type;
	}

	/**
	 * Returns null only when the weakly held callback has been collected.
	 */
	private LocationService createService(int type) {
		Log.i(TAG, "getService");

		LocationCallback listener = listenerRef.get();
		if (listener == null) {
            Log.w(TAG, "getService Listener == null");
            return null;
        }
		LocationService service = null;
		// Any type other than SERVICE_TYPE_BAIDU yields the Google service.
		if (type == LocationService.SERVICE_TYPE_BAIDU) {
			service = new BaiduLocationService(context, listener);
		} else {
			service = new GoogleLocationService(context, listener);
		}
		return service;
	}

}
