/*
 * Static helpers that check Play services availability and reverse-geocode a Location with the
 * platform Geocoder.
 */
package com.melrolia.note.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;
import java.util.Locale;

public final class LocationUtils {

	private LocationUtils() {
	}

	private static final String TAG = LocationUtils.class.getSimpleName();

	public static boolean isGooglePlayServicesAvailable(Context context) {
		// True only for ConnectionResult.SUCCESS. Any other status, such as missing or outdated
		// Play services, counts as unavailable, and the requester then falls back to Baidu.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}

	public static List<Address> getAddressFromLocation(Context context,
			Location location) {

		List<Address> addresses = null;

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		try {
			// Asks for at most one result. Any exception, including one thrown by a null location
			// inside this try, leaves addresses null, so callers must treat both null and an empty
			// list as "no address".
			addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
		} catch (Exception e) {
		}
		Log.d(TAG, "getAddressByGeocoder, addresses = " + addresses);

		return addresses;
	}

}
