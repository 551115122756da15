/*
 * Maps a weather condition code to drawable and string resource ids.
 */
package com.melrolia.weather;

public interface MappingTable {
	public int getConditionMapIndex(int index);
	public int getGoogleWeatherText(int index);
}
