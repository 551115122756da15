/*
 * Translates an integer weather condition code into a popup drawable and a weather string
 * resource, one method each. Both methods sort codes into the same six groups, so for any code the
 * picture and text agree: code 12, for example, gives popup_rainy and weather_rain.
 */
package com.melrolia.weather;

import android.util.Log;

import com.melrolia.note.R;

public class AccuMappingTable implements MappingTable {
	/**
	 * Exclusive upper bound shared by both methods, so codes 0 to 44 reach the switch.
	 */
	private int mConditionCount = 45;

	private String TAG = "Weather Accu";

	@Override
	public int getConditionMapIndex(int index) {
		int pic_index = R.drawable.popup_sunny;
		// conditions outside [0, mConditionCount) fall back to sunny
		if(index >= 0 && index < mConditionCount) {
			// In-range codes with no case, namely 0, 9, 10, 27, 28 and 35, keep the popup_sunny
			// default set above.
			switch (index) {
			case 1:
			case 2:
			case 30:
			case 33:
			case 34:
				pic_index = R.drawable.popup_sunny;
				break;
			case 3:
			case 4:
			case 5:
			case 36:
			case 37:
				pic_index = R.drawable.popup_partly_sunny;
				break;
			case 6:
			case 7:
			case 8:
			case 11:
			case 19:
			case 20:
			case 21:
			case 31:
			case 32:
			case 38:
			case 43:
				pic_index = R.drawable.popup_cloudy;
				break;
			case 12:
			case 13:
			case 14:
			case 18:
			case 39:
			case 40:
				pic_index = R.drawable.popup_rainy;
				break;
			case 15:
			case 16:
			case 17:
			case 41:
			case 42:
				pic_index = R.drawable.popup_thunder;
				break;
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 29:
			case 44:
				pic_index = R.drawable.popup_snow;
				break;
			}
		} 
		return pic_index;
	}

	@Override
	public int getGoogleWeatherText(int index) {
		Log.i(TAG, "getGoogleWeatherText...condition : " + index);
		int rsId = R.string.weather_sunny;
		Log.i(TAG, "index = " + index);
		// conditions outside [0, mConditionCount) fall back to sunny
		if(index >= 0 && index < mConditionCount) {
			// Same grouping as getConditionMapIndex; codes 0, 9, 10, 27, 28 and 35 likewise keep
			// weather_sunny.
			switch (index) {
			case 1:
			case 2:
			case 30:
			case 33:
			case 34:
				rsId = R.string.weather_sunny;
				break;
			case 3:
			case 4:
			case 5:
			case 36:
			case 37:
				rsId = R.string.weather_partly_sunny;
				break;
			case 6:
			case 7:
			case 8:
			case 11:
			case 19:
			case 20:
			case 21:
			case 31:
			case 32:
			case 38:
			case 43:
				rsId = R.string.weather_cloudy;
				break;
			case 12:
			case 13:
			case 14:
			case 18:
			case 39:
			case 40:
				rsId = R.string.weather_rain;
				break;
			case 15:
			case 16:
			case 17:
			case 41:
			case 42:
				rsId = R.string.weather_thunder;
				break;
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 29:
			case 44:
				rsId = R.string.weather_snowy;
				break;
			}
		} 
		
		return rsId;
	}
}
