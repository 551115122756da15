/*
 * Maps a second scheme of condition codes, 0 to 22, to the same popup drawables and weather
 * strings, with both methods using identical groups so picture and text agree.
 */
package com.melrolia.weather;

import android.util.Log;

import com.melrolia.note.R;

public class SinaMappingTable implements MappingTable {
	private String TAG = "Weather Sina";
	/**
	 * Exclusive upper bound; codes below 0 or from 23 up skip the switch and stay sunny.
	 */
	private int mConditionCount = 23;
	
	@Override
	public int getGoogleWeatherText(int index) {
		int rsId = R.string.weather_sunny;
		Log.i(TAG, "index = " + index);
		if(index >= 0 && index < mConditionCount) {
			// Code 22 is in range but has no case, so it also returns weather_sunny, while code 0
			// maps to rain.
			switch (index) {
			case 0:
			case 14:
			case 15:
				rsId = R.string.weather_rain;
				break;
			case 1:
			case 8:
			case 13:
			case 16:
			case 18:
				rsId = R.string.weather_snowy;
				break;
			case 2:
			case 17:
			case 21:
				rsId = R.string.weather_thunder;
				break;
			case 3:
			case 5:
			case 6:
			case 9:
			case 11:
			case 19:
				rsId = R.string.weather_cloudy;
				break;
			case 4:
			case 7:
			case 12:
				rsId = R.string.weather_partly_sunny;
				break;
				
			case 10:
			case 20:
				rsId = R.string.weather_sunny;
				break;
			}
		} 
		return rsId;
	}

	@Override
	public int getConditionMapIndex(int index) {
		int pic_index = R.drawable.popup_sunny;
		if(index >= 0 && index < mConditionCount) {
			// Same groups as getGoogleWeatherText; code 17, for example, gives popup_thunder here
			// and weather_thunder there.
			switch (index) {
			case 0:
			case 14:
			case 15:
				pic_index = R.drawable.popup_rainy;
				break;
			case 1:
			case 8:
			case 13:
			case 16:
			case 18:
				pic_index = R.drawable.popup_snow;
				break;
			case 2:
			case 17:
			case 21:
				pic_index = R.drawable.popup_thunder;
				break;
			case 3:
			case 5:
			case 6:
			case 9:
			case 11:
			case 19:
				pic_index = R.drawable.popup_cloudy;
				break;
			case 4:
			case 7:
			case 12:
				pic_index = R.drawable.popup_partly_sunny;
				break;
			case 10:
			case 20:
				pic_index = R.drawable.popup_sunny;
				break;
			} 
		}
		return pic_index;
	}

}
