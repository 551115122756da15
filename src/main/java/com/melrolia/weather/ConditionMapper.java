/*
 * Turns a provider's weather condition code into a drawable resource id.
 */
package com.melrolia.weather;

public interface ConditionMapper {
    int getWeatherIcon(int condition);
}
