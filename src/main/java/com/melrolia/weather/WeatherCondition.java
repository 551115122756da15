/*
 * Names the conditions and selected-cities tables of a weather content provider by content URI and
 * columns, and runs static queries over them. A caller can find the auto-located city's row id
 * with getAutoLocationId, pass it to getCurrentCondition for that city's condition code, and turn
 * the code into icon and text through the MappingTable from getMappingTable. Both queries return
 * -1 when nothing matches and close their cursor in a finally block.
 */
package com.melrolia.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class WeatherCondition {

    /** Weather provider authority */
    private static final String AUTHORITY = "com.melrolia.providers.weather";

    /** Content URI scheme */
    private static final String SCHEME = "content://";

    /**
     * Weather conditions
     */
    public static final class Conditions implements BaseColumns {

        /** Table name */
        public static final String TABLE_NAME = "conditions";

        /** Path */
        private static final String PATH_CONDITIONS = "/" + TABLE_NAME;

        /** Content URI */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CONDITIONS);

        /** The weather condition's city id */
        public static final String COLUMN_NAME_CITY_ID = "cityId";

        /** Condition index */
        public static final String COLUMN_NAME_CONDITION = "condition";

        /** Day's index */
        public static final String COLUMN_NAME_DAY_INDEX = "dayIndex";

        /** Do not instantiate this class */
        private Conditions() {}
    }

    /**
     * The record of city user selected to favorite place
     */
    public static final class SelectedCities implements BaseColumns {

        /** Path */
        private static final String PATH_CITIES = "/selectedcities";

        /** Content URI */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CITIES);

        /** Localized city name */
        public static final String COLUMN_NAME_CITY_NAME = "cityName";

        /** English city name */
        public static final String COLUMN_NAME_CITY_ENGLISHNAME = "engName";

        /** Whether it is auto location, "1" means true */
        public static final String COLUMN_NAME_IS_AUTOLOCATION = "isAuto";

        /* Do not instantiate this class */
        private SelectedCities() {
        }
    }

    public static int getAutoLocationId(ContentResolver cr){
        Cursor cursor = null;

        String[] projection = {
                WeatherCondition.SelectedCities._ID
        };

        // Matches rows flagged "1" as auto-located whose stored name is not the literal "Current
        // city"; both values are bound as selection arguments.
        String select = WeatherCondition.SelectedCities.COLUMN_NAME_CITY_NAME + "!=?" + " and "
                + WeatherCondition.SelectedCities.COLUMN_NAME_IS_AUTOLOCATION + "=?";
        String[] selectionArgs = {"Current city", "1"};
        int id = -1;
        try {
            cursor = cr.query(WeatherCondition.SelectedCities.CONTENT_URI, projection, select, selectionArgs, null);
            // A null cursor or empty result returns -1; the finally block still closes any cursor.
            if(cursor == null || !cursor.moveToFirst()){
                return id;
            }
            // Only the first matching row is read; with a null sort order, which row comes first
            // is up to the provider.
            id = cursor.getInt(cursor.getColumnIndex(WeatherCondition.SelectedCities._ID));
        } finally {
            closeCursor(cursor);
        }
        return id;
    }

    public static int getCurrentCondition(ContentResolver cr, int locationId) {
        Cursor cursor = null;

        String[] projection = {
                WeatherCondition.Conditions.COLUMN_NAME_CONDITION
        };

        // Filters by city id only, not dayIndex, so the first of that city's rows supplies the
        // condition.
        String select = WeatherCondition.Conditions.COLUMN_NAME_CITY_ID + "=?";
        String[] selectionArgs = {Integer.toString(locationId)};
        Log.d("WeatherCondition","selection = " + select);
        // Stays -1 when no row matches; both mapping tables treat -1 as out of range and show
        // sunny.
        int condition = -1;
        try {
            cursor = cr.query(WeatherCondition.Conditions.CONTENT_URI, projection, select, selectionArgs, null);

            if(cursor != null && cursor.moveToFirst()) {
                Log.d("WeatherCondition", "cursor != null");
                condition = cursor.getInt(
                        cursor.getColumnIndex(WeatherCondition.Conditions.COLUMN_NAME_CONDITION)
                );
            } else {
                Log.d("WeatherCondition", "cursor = null");
            }
        } finally {
            closeCursor(cursor);
        }

        return condition;
    }

    /**
     * Accepts null and already closed cursors, so finally blocks can call it whether or not the
     * query succeeded.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static MappingTable getMappingTable(Context cxt) {
    	MappingTable mappingTable = null;
    	// A device with a geocoder gets AccuMappingTable (codes 0 to 44), any other
    	// SinaMappingTable (codes 0 to 22); the same code can fall in different groups, e.g. 1 is
    	// sunny in the first and snow in the second.
    	if(isHasGMS(cxt)) {
    		mappingTable = new AccuMappingTable();
    	} else {
    		mappingTable = new SinaMappingTable();
    	}
    	return mappingTable;
    }
    
    /** 
     * Check if a geocoder service is present on the system
     */
    public static boolean isHasGMS(Context cxt) {
    	Geocoder mGeocoder = new Geocoder(cxt);
		// The outcome rests on Geocoder.isPresent(), which reports whether the platform has a
		// geocoder implementation.
		if ( mGeocoder!=null && Geocoder.isPresent()) {
			return true;
		} else {
			return false;
		}
    }
}
