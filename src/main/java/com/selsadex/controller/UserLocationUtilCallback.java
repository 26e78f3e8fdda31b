package com.selsadex.controller;

/**
 * Receives the results of UserLocationUtil's address lookups.
 */
public interface UserLocationUtilCallback {

	public void callback(String result);

	/**
	 * isAccurate is true for a Geocoder lookup and false for a place-id lookup.
	 */
	public void callback(String completeAddress, String area, String city, String state, String latitude, String longitude, boolean isAccurate);
}
