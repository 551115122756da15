/*
 * Maps condition codes from a second provider's scheme, valid from 0 to 22, to the same six popup
 * drawables the other mapper uses. Codes outside that range return the sunny drawable, and so does
 * 22, which has no case. WeatherProvider.getConditionMapper selects this mapper when no Geocoder
 * is present.
 */
package com.melrolia.weather;

import com.melrolia.note.R;

public class SinaWeatherMapper implements ConditionMapper {

    private String providerName = "Weather Sina";
    private int conditionCount = 23;

    @Override
    public int getWeatherIcon(int condition) {
        int newCondition = R.drawable.popup_sunny;
        // Code 0 is rainy in this scheme, while the other mapper treats 0 as the default; e.g. 7
        // gives partly sunny and 23 gives the default.
        if (condition >= 0 && condition < conditionCount) {
            switch (condition) {
                case 0:
                case 14:
                case 15:
                    // Rainy
                    newCondition = R.drawable.popup_rainy;
                    break;
                case 1:
                case 8:
                case 13:
                case 16:
                case 18:
                    // Snow
                    newCondition = R.drawable.popup_snow;
                    break;
                case 2:
                case 17:
                case 21:
                    // Thunder
                    newCondition = R.drawable.popup_thunder;
                    break;
                case 3:
                case 5:
                case 6:
                case 9:
                case 11:
                case 19:
                    // Cloudy
                    newCondition = R.drawable.popup_cloudy;
                    break;
                case 4:
                case 7:
                case 12:
                    // Partly sunny
                    newCondition = R.drawable.popup_partly_sunny;
                    break;
                case 10:
                case 20:
                    // Sunny
                    newCondition = R.drawable.popup_sunny;
                    break;
            }
        }
        return newCondition;
    }
}
