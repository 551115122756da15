/*
 * Reads the current weather condition from a weather content provider in two steps. getCityIndex
 * finds the id of the automatically located city, then getWeatherIndex looks up that city's
 * condition code. The evenwell flag picks which of two provider authorities both queries use.
 * getConditionMapper picks the mapper that turns the code into an icon, based on whether a
 * Geocoder is present. Both queries close their cursors and return -1 when no row is found.
 */
package com.melrolia.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;

public class WeatherProvider {

    public static int getCityIndex(ContentResolver cr, boolean evenwell) {
        int cityId;
        Cursor cursor;
        // Only the row id is needed.
        String[] projection = new String[] {
            CitiesColumns._ID,
        };
        // Matches a row whose isAuto is 1 and whose name is not the literal Current city; the two
        // arguments fill the placeholders in order.
        String selection = CitiesColumns.CITY_NAME + "!=? and " + CitiesColumns.AUTO + "=?";
        String[] selectionArgs = { "Current city", "1" };

        if (evenwell) {
            cursor =  cr.query(CitiesColumns.EVENWELL_CONTENT_URI, projection, selection, selectionArgs, null);
        } else {
            cursor =  cr.query(CitiesColumns.FIH_CONTENT_URI, projection, selection, selectionArgs, null);
        }
        // moveToFirst is false on an empty result, so a missing row and a null cursor both give
        // -1; if several rows qualify, only the first is used.
        if (cursor != null && cursor.moveToFirst()) {
            cityId = cursor.getInt(cursor.getColumnIndex(CitiesColumns._ID));
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            cityId = -1;
        }

        return cityId;
    }

    public static int getWeatherIndex(ContentResolver cr, int cityId, boolean evenwell) {
        int currentCondition;
        Cursor cursor;
        String[] projection = new String[] {
            ConditionsColumns.CONDITION,
        };
        String selection = ConditionsColumns.CITY_ID + "=?";
        String[] selectionArgs = { Integer.toString(cityId) };

        Log.d("alex", "selection = " + (selection));
        if (evenwell){
            cursor =  cr.query(ConditionsColumns.EVENWELL_CONTENT_URI, projection, selection, selectionArgs, null);
        } else {
            cursor =  cr.query(ConditionsColumns.FIH_CONTENT_URI, projection, selection, selectionArgs, null);
        }
        if (cursor != null && cursor.moveToFirst()) {
            Log.d("alex", "cursor != null");
            // Takes the condition code from the first row for that city.
            currentCondition = cursor.getInt(cursor.getColumnIndex(ConditionsColumns.CONDITION));
            closeCursor(cursor);
        } else {
            Log.d("alex", "cursor = null");
            closeCursor(cursor);
            // -1 lies outside both mappers' ranges, so getWeatherIcon turns it into the sunny icon.
            currentCondition = -1;
        }

        return currentCondition;
    }

    public static void closeCursor(Cursor cursor) {
        // Accepts null and already closed cursors, which lets both branches above call it
        // unconditionally.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static ConditionMapper getConditionMapper(Context context) {
        ConditionMapper mapper;
        // The choice follows Geocoder availability only, not the evenwell flag or which provider
        // is installed.
        if (isGeocoderAvailable(context)) {
            mapper = new AccuWeatherMapper();
        } else {
            mapper = new SinaWeatherMapper();
        }
        return mapper;
    }

    public static boolean isGeocoderAvailable(Context context) {
        return new Geocoder(context) != null && Geocoder.isPresent();
    }

    // True when the evenwell weather provider is installed; callers pass it on as the evenwell flag.
    public static boolean isEvenwellWeatherInstalled(Context context) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // GET_PROVIDERS adds provider info to each package, but the loop only compares package
        // names, ignoring case, and stops at the first match.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);

        for (PackageInfo packageInfo : packages) {
            if ("com.evenwell.providers.weather".equalsIgnoreCase(packageInfo.packageName)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /**
     * Column names and URIs for the selected-cities table; _ID comes from BaseColumns.
     */
    public static final class CitiesColumns implements BaseColumns {

        public static final Uri FIH_CONTENT_URI =
                Uri.parse("content://com.melrolia.providers.weather/selectedcities");
        public static final Uri EVENWELL_CONTENT_URI =
                Uri.parse("content://com.evenwell.providers.weather/selectedcities");

        public static final String CITY_NAME = "cityName";
        public static final String AUTO = "isAuto";
    }

    /**
     * Column names and URIs for the conditions table, whose rows are looked up by cityId.
     */
    public static final class ConditionsColumns implements BaseColumns {
        public static final Uri FIH_CONTENT_URI =
                Uri.parse("content://com.melrolia.providers.weather/conditions");
        public static final Uri EVENWELL_CONTENT_URI =
                Uri.parse("content://com.evenwell.providers.weather/conditions");
        public static final String CITY_ID = "cityId";
        public static final String CONDITION = "condition";
    }
}
