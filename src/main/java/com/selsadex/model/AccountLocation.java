/*
 * Holds one branch address that only parseList fills, since there are no setters. parseList copies
 * each JSON object's street, area and coordinates, and builds city, state and country objects from
 * whichever nested objects are present.
 */
package com.selsadex.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One branch of an account, as the account locations reply gives it. */
public class AccountLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String street;
	private String area;
	private double latitude;
	private double longitude;
	private LabOrderCity city;
	private State state;
	private Country country;

	/** Builds the branches from [{street, area, latitude, longitude, city:{cityId, cityName}, state:{stateName}, country:{countryName}}]. */
	public static ArrayList<AccountLocation> parseList(JSONArray array) throws JSONException {
		ArrayList<AccountLocation> list = new ArrayList<AccountLocation>();
		// A non-object element makes getJSONObject throw, and the whole list is lost.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			AccountLocation location = new AccountLocation();
			// A missing street or area becomes an empty string.
			location.street = json.optString("street");
			location.area = json.optString("area");
			// Missing or non-numeric coordinates become 0.
			location.latitude = json.optDouble("latitude", 0);
			location.longitude = json.optDouble("longitude", 0);
			JSONObject cityJson = json.optJSONObject("city");
			// City, state and country stay null when their object is absent, so their getters can
			// return null.
			if (cityJson != null) {
				location.city = new LabOrderCity();
				// A missing cityId becomes 0.
				location.city.setCityId(cityJson.optInt("cityId"));
				location.city.setCityName(cityJson.optString("cityName"));
			}
			JSONObject stateJson = json.optJSONObject("state");
			if (stateJson != null) {
				location.state = new State(stateJson.optString("stateName"));
			}
			JSONObject countryJson = json.optJSONObject("country");
			if (countryJson != null) {
				location.country = new Country();
				location.country.setCountry(countryJson.optString("countryName"));
			}
			list.add(location);
		}
		return list;
	}

	public String getStreet() {
		return street;
	}

	public String getArea() {
		return area;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public LabOrderCity getCity() {
		return city;
	}

	public State getState() {
		return state;
	}

	public Country getCountry() {
		return country;
	}

	/**
	 * Keeps only the state's name.
	 */
	public static class State implements Serializable {
		private static final long serialVersionUID = 1L;
		private String stateName;

		public State(String stateName) {
			this.stateName = stateName;
		}

		public String getStateName() {
			return stateName;
		}
	}
}
