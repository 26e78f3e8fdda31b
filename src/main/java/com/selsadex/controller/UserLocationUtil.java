/*
 * Turns device locations, typed text and place ids into address strings and coordinates, and
 * builds display names from the area, city, state and address stored in shared preferences.
 * Reverse geocoding uses the platform Geocoder; autocomplete and place details call the Google
 * Places web service at the host held in account configuration. The inner task runs one of the two
 * lookups off the main thread; its constructors set the shared callback field, which those lookups
 * then use to report the parsed parts with a flag telling which path produced them. The dialogs
 * send the user to the system location settings, and servicesConnected checks Google Play
 * services.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.LocationName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationUtil {
	
	/**
	 * Set only by the AsyncTaskUserLocation constructors and never cleared; while it is null the
	 * lookup methods skip the detailed report.
	 */
	private UserLocationUtilCallback callback;
	private static final String TAG = UserLocationUtil.class.getSimpleName();
	
	public static LocationRequest getLocationRequest(){
		
		// Asks for high-accuracy fixes about every 5 s, accepting them as often as every 1 s.
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(5000L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1000L);

		return mLocationRequest;
	}
	
	public String getAddressFromLocation(Context context, Location currentLocation){
		
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;

		String resultAddress = "";

		try {
			
			// At most one result; I/O and bad-coordinate errors are swallowed and leave addresses
			// null, which the next check treats as no match.
			addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

		} catch (IOException ioException) {
			
			
		} catch (IllegalArgumentException illegalArgumentException) {
			
			
		}

		// With no match the method returns "" and reports nothing to the callback.
		if (addresses == null || addresses.size() <= 0) {
			
			resultAddress = "";
			
		} else {
			Address address = addresses.get(0);

			// With more than one address line the parts are joined: sub-locality null, locality
			// "City", admin area "State" gives "City, State"; with only one line, that line is
			// used as is.
			if(address.getMaxAddressLineIndex() > 0){
				resultAddress = (address.getSubLocality() != null ? address.getSubLocality() + ", " : "") + address.getLocality() + ", " + address.getAdminArea();
			} else {
				resultAddress = address.getAddressLine(0);
			}
			
			if(callback != null){
				// Reports the parts with latitude and longitude turned into strings and true for
				// the reverse-geocoding path; under AsyncTaskUserLocation this runs on the worker
				// thread.
				callback.callback(resultAddress, 
						  address.getSubLocality(), 
						  address.getLocality(), 
						  address.getAdminArea(), 
						  ""+ address.getLatitude(), 
						  ""+ address.getLongitude(), 
						  true);
			}
		}
		
		return resultAddress;
	}
	
	public String getLatitudeAndLongitudeFromAddress(Context context, String address){

		String latlong = "";
		
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		
		try {
			// The query is trimmed and lower-cased; a match at 10.0, 20.0 returns "10.0,20.0", no
			// match returns "".
			List<Address> addressList = geocoder.getFromLocationName(address.trim().toLowerCase(), 1);
			
			if (addressList.size() > 0) {
				latlong = String.valueOf(addressList.get(0).getLatitude()) + "," 
						+ String.valueOf(addressList.get(0).getLongitude());
				
			}
		} catch (IOException e) {
			// On an I/O failure the empty string is returned.
			e.printStackTrace();
		}
		
		return latlong;
	}
	
	public ArrayList<LocationName> autocomplete(String input) {
		
		ArrayList<LocationName> resultList = new ArrayList<LocationName>();

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// The text is URL-encoded as UTF-8, so "a b" becomes "a+b".
			String inputEnc = "&input=" + URLEncoder.encode(input, "utf8");
			
			// The Places host is the GOOGLE_PLACES_URL setting.
			StringBuilder sb = new StringBuilder(new AccountConfiguration().getAccountConfigurationValueByCode("GOOGLE_PLACES_URL") + "maps/api/place/autocomplete/json?sensor=false");
			sb.append("&key=YOUR_API_KEY");
			// Predictions are limited to one country component and to the address type.
			sb.append("&components=country:in");
			sb.append(inputEnc);
			sb.append("&types=address");

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// The whole response is read in 1024-character chunks before any parsing.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			PrxLogger.e("UserLocationUtil", "Error processing Places API URL", e);
			// A bad URL or network failure gives an empty list; the finally block still closes the
			// connection.
			return resultList;
		} catch (IOException e) {
			PrxLogger.e("UserLocationUtil", "Error connecting to Places API", e);
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<LocationName>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				LocationName locName = new LocationName();
				// Each prediction keeps its description as the name and its place_id as the
				// reference that getLatLngUsingReference accepts.
				locName.setName(predsJsonArray.getJSONObject(i).getString("description"));
				locName.setReference(predsJsonArray.getJSONObject(i).getString("place_id"));
				resultList.add(locName);
			}
		} catch (JSONException e) {
			PrxLogger.e("UserLocationUtil", "Cannot process JSON results", e);
		}

		return resultList;
	}
	
	public String getLatLngUsingReference(String reference) {

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		String latlngResults = "";
		try {
			
			StringBuilder sb = new StringBuilder(new AccountConfiguration().getAccountConfigurationValueByCode("GOOGLE_PLACES_URL") + "maps/api/place/details/json?placeid=");
			// The reference is appended as is, so it is expected to be a place_id from
			// autocomplete.
			sb.append(reference);
			sb.append("&sensor=true&key=YOUR_API_KEY");
			
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException ex) {
			PrxLogger.e("UserLocationUtil", "Error processing Places API URL", ex);
			// A network failure returns "" before the callback is reached, so nothing is reported.
			return latlngResults;
		} catch (IOException ex) {
			PrxLogger.e("UserLocationUtil", "Error connecting to Places API", ex);
			return latlngResults;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		String latitude = "";
		String longitude = "";

		String formatted_address = null;
		String subLocality = null;
		String locality = null;
		String district = null;

		try {
			// Once a component typed sublocality_level_* is found, the sub-locality is fixed and
			// later components cannot change it.
			boolean isSubLocalityIdentifiedAsCourse = false; //set flag to avoid over writing the sublocality
			
			PrxLogger.d(TAG, jsonResults.toString());
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			
			// get the top object status
			String status = jsonObj.getString("status");

			// to check whether status is valid or not

			if (status != null
					&& status.equalsIgnoreCase("OK")) {
				// contains of top object
				// result
				if (jsonObj.has("result")) {
					// get the object "result"
					JSONObject subObj = jsonObj
							.getJSONObject("result");
					// contains of object "result"
					// geometry
					if (subObj.has("geometry")) {
						// get the object "location" inside "geometry"
						JSONObject subsubsubObj = subObj
								.getJSONObject("geometry")
								.getJSONObject("location");
						// get the longitude &
						// latitude

						longitude = subsubsubObj.get(
								"lng").toString();
						latitude = subsubsubObj.get("lat")
								.toString();

						// Coordinates are kept as their JSON text and returned as "lat,lng" only
						// when status is OK and geometry exists; otherwise "" is returned.
						latlngResults = latitude + ","
								+ longitude;
					}

					if (subObj.has("formatted_address")) {
						formatted_address = subObj.getString("formatted_address");
					}
					
					if(subObj.has("address_components")) {
						
						JSONArray addComponentsArray = subObj.getJSONArray("address_components");
		
						for (int count = 0; count < addComponentsArray.length(); count++) {
							
							JSONObject addressObj = addComponentsArray.getJSONObject(count);
							JSONArray typeArray = addressObj.getJSONArray("types");
							
							// Only the first type of each component is checked.
							String typeString = typeArray.getString(0);
							
							String address_component = addressObj.getString("long_name");
							
							if(!isSubLocalityIdentifiedAsCourse) {
								
								// Trace: components typed sublocality_level_2 "A",
								// sublocality_level_1 "B", locality "C",
								// administrative_area_level_2 "D", administrative_area_level_1 "E"
								// give sub-locality A, locality C, district E.
								if(typeString.contains("sublocality_level")) {
									subLocality = address_component;
									isSubLocalityIdentifiedAsCourse = true;
								} else if(typeString.equalsIgnoreCase("sublocality")) {
									subLocality = address_component;
								}
							}
							
							// Locality is the first component of either locality or
							// administrative_area_level_2 type, whichever comes first.
							if(typeString.equalsIgnoreCase("locality")) {
								if(locality == null)
									locality = address_component;
							} else if(typeString.equalsIgnoreCase("administrative_area_level_2")) {
								if(locality == null)
									locality = address_component;
							} else if(typeString.equalsIgnoreCase("administrative_area_level_1")) {
								// District is overwritten each time, so the last
								// administrative_area_level_1 wins.
								district = address_component;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			PrxLogger.e("UserLocationUtil", "Cannot process JSON results", e);
		}
		
		// Reached after both a parse and a JSON error, so fields can still be null or ""; false
		// marks the place-details path.
		if(callback != null){
			callback.callback(formatted_address, 
					  subLocality, 
					  locality, 
					  district, 
					  latitude, 
					  longitude, 
					  false);
		}

		return latlngResults;
	}

	public String getSelectedAddress(SharedPreferenceManager mLocalstorageutils){
		
		String locality = "";
		
		// Each stored part is added only when not null.
		String area = mLocalstorageutils.getStringValue("AREA");
		
		String city = mLocalstorageutils.getStringValue("CITY");
		
		String state = mLocalstorageutils.getStringValue("STATE");
		
		if(area != null){
			locality = area + ", ";
		}
		
		if(city != null){
			locality += city + ", ";
		}
		
		if(state != null){
			locality += state;
		}
		
		
		if(locality.trim().length() > 0){
			
			// Removes a trailing comma left by missing parts: area "A" alone builds "A, ", whose
			// trimmed form ends in a comma, so the result is "A"; "A, C, " becomes "A, C".
			if(locality.trim().lastIndexOf(",") == locality.trim().length() - 1){
				locality = locality.substring(0, locality.lastIndexOf(","));
			}
		}
		
		//if locality is empty fall back to the stored address
		if(locality != null && locality.trim().length() == 0){
			// With no parts at all, the stored full address is returned instead.
			locality = mLocalstorageutils.getStringValue("ADDRESS");
		} 
		
		return locality;
	}
	
	public String getLocationNameToDisplay(SharedPreferenceManager mLocalstorageutils){
		
		String address = "";
		
		String city = mLocalstorageutils.getStringValue("CITY");
		String state = mLocalstorageutils.getStringValue("STATE");
		
		// City is preferred; state is used only when city is null.
		if(city != null){
			address = address + city;
		}else{
			//if city is null... pass state
			if(state != null){
				address = address + state;
			}
		}
		
		//if the name is empty fall back to the stored address
		if(address != null && address.trim().length() == 0){
			// Falls back to the stored address when neither city nor state gave text.
			address = mLocalstorageutils.getStringValue("ADDRESS");
		} 
		
		return address;
	}
	
	/**
	 * Static and without fallback: area without city returns "area, ", city alone returns the
	 * city, neither returns "".
	 */
	public static String getSelectedAddressWithAreaAndCity(SharedPreferenceManager mLocalstorageutils){
		
		String address = "";
		
		String area = mLocalstorageutils.getStringValue("AREA");
		String city = mLocalstorageutils.getStringValue("CITY");
		
		if(area != null){
			address = area + ", ";
		}
		
		if(city != null){
			address = address + city;
		}
		
		return address;
	}
	
	public void showLocationServiceOffDialog(FragmentManager fragmentManager,final Activity activity){
		
		XtrDialogFragment dialogFragment = new XtrDialogFragment(true, true, false);
		dialogFragment.setMessage(activity.getString(R.string.location_service_unavailabe));
		dialogFragment.setPositiveButtonLabel("Yes");
		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Opening location settings
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings; the activity receives the outcome in
				// onActivityResult with request code 226.
				activity.startActivityForResult(intent, 226);
			}
		});
		dialogFragment.setNegativeButtonLabel("No");
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogFragment.show(fragmentManager, "LocationService");
	}
	
	public void showGPSServiceOffDialog(FragmentManager fragmentManager,final Activity activity){
		
		XtrDialogFragment dialogFragment = new XtrDialogFragment(true, true, false);
		dialogFragment.setMessage("Please turn on Location to use this feature");
		dialogFragment.setPositiveButtonLabel("Turn on");
		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Opening location settings
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivityForResult(intent, 226);
			}
		});
		dialogFragment.setNegativeButtonLabel("Cancel");
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Not cancelable, so only the two buttons close it.
		dialogFragment.setCancelable(false);
		dialogFragment.show(fragmentManager, "LocationService");
	}
	
	public boolean servicesConnected(Activity activity){
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		// Only SUCCESS counts; any other status code, including ones the user could resolve, gives
		// false.
		if (ConnectionResult.SUCCESS == resultCode){
			
			return true;
		}else{
			return false;
		}
	}
	
/**
 * A non-static inner class, so its constructors write the enclosing instance's callback field that
 * the lookup methods read.
 */
public class AsyncTaskUserLocation extends AsyncTask<Void, Void, String> {
	
	private Context context;
	private Location location;
	private boolean useAddressFromLocation;
	private String reference;
	private boolean useAddressFromReference;
	
	public AsyncTaskUserLocation(Object callbackObject
			, Context context
			, Location location
			, boolean useAddressFromLocation){
		
		this.context = context;
		this.location = location;
		this.useAddressFromLocation = useAddressFromLocation;
		// The callback object must implement UserLocationUtilCallback, or the cast throws here at
		// construction.
		callback = (UserLocationUtilCallback)callbackObject;
	}
	
	public AsyncTaskUserLocation(Object callbackObject
			, Context context
			, String reference
			, boolean useAddressFromReference){
		
		this.context = context;
		this.reference = reference;
		// This flag is stored, but doInBackground branches only on useAddressFromLocation, which
		// stays false here, so this constructor always takes the place-details path.
		this.useAddressFromReference = useAddressFromReference;
		callback = (UserLocationUtilCallback)callbackObject;
	}

	@Override
	protected String doInBackground(Void... params) {
		
		String addressDeducedResults = null;
		
		// Runs on the worker thread, and so does the detailed callback the chosen lookup may make.
		if(useAddressFromLocation){
			addressDeducedResults = getAddressFromLocation(context, location);
		}else{
			addressDeducedResults = getLatLngUsingReference(reference);
		}
		return addressDeducedResults;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Delivers the single result string on the main thread; it is "" when the lookup found
		// nothing or failed.
		callback.callback(result);
	}
}
}
