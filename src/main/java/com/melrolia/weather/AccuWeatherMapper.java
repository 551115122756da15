/*
 * Maps a numeric weather condition code from one provider's scheme to one of six popup drawables.
 * Codes from 0 to 44 that appear in a case get their group's icon. Codes in that range without a
 * case, and all codes outside it, fall back to the sunny drawable.
 * WeatherProvider.getConditionMapper chooses this mapper when a Geocoder is present.
 */
package com.melrolia.weather;

import com.melrolia.note.R;

public class AccuWeatherMapper implements ConditionMapper {
    /**
     * Exclusive upper bound: valid codes run from 0 to 44, so 45 or 50 return the sunny default.
     */
    private int conditionCount = 45;
    private String providerName = "Weather Accu";

    @Override
    public int getWeatherIcon(int condition) {
        // Default for any code not matched below, including 0, 9, 10, 27, 28 and 35 inside the
        // range.
        int newCondition = R.drawable.popup_sunny;
        // Negative codes, such as the -1 from WeatherProvider.getWeatherIndex, skip the switch and
        // keep the sunny default.
        if (condition >= 0 && condition < conditionCount) {
            // Example: 14 falls in the rain group and returns popup_rainy, while 27 matches no
            // case and stays sunny.
            switch (condition) {
                case 1:
                case 2:
                case 30:
                case 33:
                case 34:
                    // Sunny
                    newCondition = R.drawable.popup_sunny;
                    break;
                case 3:
                case 4:
                case 5:
                case 36:
                case 37:
                    // Partly sunny
                    newCondition = R.drawable.popup_partly_sunny;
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
                    // Cloudy
                    newCondition = R.drawable.popup_cloudy;
                    break;
                case 12:
                case 13:
                case 14:
                case 18:
                case 39:
                case 40:
                    // Rainy
                    newCondition = R.drawable.popup_rainy;
                    break;
                case 15:
                case 16:
                case 17:
                case 41:
                case 42:
                    // Thunder
                    newCondition = R.drawable.popup_thunder;
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 29:
                case 44:
                    // Snow
                    newCondition = R.drawable.popup_snow;
                    break;
            }
        }
        return newCondition;
    }
}
