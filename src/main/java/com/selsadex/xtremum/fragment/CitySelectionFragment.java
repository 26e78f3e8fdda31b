/*
 * Lets the user pick a city in one of three modes set by cityFetchType: lab-order cities kept in a
 * local table and refreshed from an API call ("API_CITY_FETCH"), place suggestions filtered by
 * SearchLocationAdapter ("GOOGLE_CITY_FETCH"), or distinct cities from the local Location table
 * (any other value). onActivityCreated reads the arguments, builds the adapter for the mode and
 * wires a debounced text watcher whose searchRunnable reloads or filters the list. Outside the lab
 * mode, row 0 starts a current-location lookup through the fused location client that onStart
 * connects, and the result is saved in callback. Each completed pick writes shared preferences and
 * then calls redirectToNextScreen, which chooses where to go from the host activity's type.
 */
package com.selsadex.xtremum.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.LabOrderCity;
import com.selsadex.model.Location;
import com.selsadex.model.LocationName;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.SearchLocationAdapter;
import com.selsadex.xtremum.controller.IActivityFragmentController;
import com.selsadex.xtremum.controller.ListCityAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own list click listener, location listener, Play services connection listener,
 * header action listener and address callback, so all of these flows meet in this one instance's
 * fields.
 */
public class CitySelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationUtilCallback,XtrFragmentOnResultListener,XtrHeaderView.HeaderViewActionListener {
	protected Context context;
	private DatabaseHandler dbHandler;
	private ProgressDialog progressDialog;
	private ListView cityListView;
	private XtrClearableEditText searchEditText; 
	/**
	 * In the lab mode, list row i is labOrderCities.get(i), because cityNames has no leading entry
	 * there and is filled in the same order.
	 */
	private ArrayList<LabOrderCity> labOrderCities;
	/**
	 * In the Location mode, row 0 is the fixed "Use my Current Location" entry, so row n is
	 * locations.get(n - 1).
	 */
	private ArrayList<Location> locations = new ArrayList<Location>();	
	/**
	 * The empty default sends every mode check to the Location-table branch unless arguments or
	 * setCityFetchType supply another value.
	 */
	private String cityFetchType="";
	private ListCityAdapter cityAdapter;
	private SearchLocationAdapter searchAdapter;
	/**
	 * Backing list of the lab-mode adapter, which loadLabOrderCities clears and
	 * populateLabCityNames refills before it notifies the adapter.
	 */
	private ArrayList<String> cityNames;
	private LocationRequest locationRequest;
	private UserLocationUtil userLocationUtil = new UserLocationUtil();
	private SharedPreferenceManager preferenceManager;
	private String lastQuery="";
	private static final String TAG=CitySelectionFragment.class.getName();
	private View helpView;
	private XtrHeaderView headerView;
	private String action;
	ProgressBar progressBar;	
	/**
	 * The Handler used to debounce searches: searchRunnable is posted here and removed again on
	 * each keystroke.
	 */
	Handler handler = new Handler();
	/**
	 * Latest text from the search box, read by searchRunnable and by both load methods when they
	 * build their LIKE clause.
	 */
	String searchText="";
	
	
	public CitySelectionFragment() {
		Bundle bundle = getArguments();
        if(bundle !=null){
        	action = bundle.getString("action");
        	cityFetchType = bundle.getString("cityFetchType");
        }
	}

    /**
     * Any "action" argument still replaces this value in onActivityCreated, because the value is
     * passed there as the default.
     */
    public CitySelectionFragment(String action) {
		this.action = action;
		setAnimationType(TransitionAnimation.UP_DOWN);
	}

   
	/**
	 * Takes effect only if called before onActivityCreated, which picks the mode, and a
	 * "cityFetchType" argument overrides it.
	 */
	public void setCityFetchType(String cityFetchType) {
        this.cityFetchType = cityFetchType;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_city_selection, container, false);
		headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);
		cityListView = (ListView) rootView.findViewById(R.id.listViewCity);
		searchEditText = (XtrClearableEditText) rootView.findViewById(R.id.edtClrSearch);
		helpView = rootView.findViewById(R.id.lnrHelpViewTop);	
		progressBar = (ProgressBar)rootView.findViewById(R.id.pbEdtLoading);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		if(arguments != null){
			// Bundle.getString with a default returns the current field value when the key is
			// missing or mapped to null, so values set through the constructor or setter survive.
			action = arguments.getString("action", action);
			cityFetchType = arguments.getString("cityFetchType", cityFetchType);
		}
		// The application context serves the database, preferences and toasts, while the progress
		// dialog below needs the activity itself.
		context = getActivity().getApplicationContext();
		dbHandler = ((CoreSystemContext)context).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		locationRequest = UserLocationUtil.getLocationRequest();
		labOrderCities = new ArrayList<LabOrderCity>();
		cityNames = new ArrayList<String>();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.please_wait));
		progressDialog.setMessage(getString(R.string.fetching_current_location));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);	
		headerView.setBackEnable(false);
		headerView.setActionListener(this);
		cityListView.setOnItemClickListener(this);
		// Debounce: each change cancels the pending search and reposts it 500 ms later. Typing
		// "del" quickly therefore runs one search for "del" about 500 ms after the last key, while
		// the spinner shows straight away until searchRunnable hides it.
		searchEditText.getEditText().addTextChangedListener(new TextWatcher(){
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	searchText = s.toString();
				handler.removeCallbacks(searchRunnable);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);				
					}

					
				});
				handler.postDelayed(searchRunnable, 500);
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s) {}
		}); 
		helpView.setBackgroundColor(getResources().getColor(R.color.xtr_white));
		// The lab mode shows cached rows at once, then asks the server only for newer rows and
		// reloads the list when they arrive.
		if(cityFetchType.equals("API_CITY_FETCH")){
			cityAdapter = new ListCityAdapter(getActivity(), R.layout.layout_list_item_city ,cityNames);
			setInstructionCards(helpView,Constants.csRoleCode,preferenceManager.getStringValue("FIRSTNAME"));
			progressDialog.setTitle(getString(R.string.please_wait));
			progressDialog.setMessage(getString(R.string.loading_cities));
			
			loadLabOrderCities();
			showProgress();
			// Makes the request incremental: if the stored maximum is "1500", the query string
			// becomes "lastTimestamp=1500", and a null or blank result sends no parameters.
			final String maxTimeStamp = dbHandler.getMaxTimeStampFor(0L, 0L, "LabOrderCity");
			String labQueryPrms = null;
			if(maxTimeStamp != null  && maxTimeStamp.trim().length()>0) {
				labQueryPrms = "lastTimestamp="+maxTimeStamp;
			}
			XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
			xtrAPIRequestHandler.GET(appContext,"account","praxified_labs", "cities",labQueryPrms, new XtrAPIRequestHandler.XtrAPIResponseListener() {
				
				@Override
				public void onResponse(String response,String responseCode) {
					// The dialog is dismissed whatever the response holds, and the list is
					// reloaded from the table even when the body is empty.
					hideProgress();
					if(!TextUtils.isEmpty(response)){
						LabOrderCity labOrderCityObj = new LabOrderCity();
						// parse all lab order cities from the response
						List<LabOrderCity> labOrderCityObjs = labOrderCityObj.parseJSONResponse(response);
						for (LabOrderCity labOrderCity : labOrderCityObjs) {
							// convert the city back to json and store it
							String jsonTsObj = "" + XtrJsonBuilder.buildJSON(labOrderCity);	
							String jsonStrings[] = new String[]{"[" + jsonTsObj + "]"};				
							labOrderCity.parseJSONForAdd(jsonStrings);
						}
					}
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadLabOrderCities();
						}
					});
				}
				
				@Override
				public void onError(VolleyError error) {
					// On a network error the cached list already shown stays as it is.
					hideProgress();
				}
			});

		}else if(cityFetchType.equals("GOOGLE_CITY_FETCH")){
			// No rows are loaded here; the list fills only when typing runs the adapter's filter.
			searchAdapter=new SearchLocationAdapter(getActivity(), R.layout.layout_list_item_location, true);
		}else{
			// locations is still empty at this point, so the adapter starts with only the
			// current-location entry until loadLocationCities fills it.
			cityAdapter = new ListCityAdapter(getActivity(), R.layout.layout_list_item_city ,buildCityNames(locations));
			loadLocationCities();
		}
		
		if(cityFetchType.equalsIgnoreCase("GOOGLE_CITY_FETCH")){
			cityListView.setAdapter(searchAdapter);
		}else{
			cityListView.setAdapter(cityAdapter);
		}
		
       	// Registers this fragment for results forwarded by CitySelectionActivity; other hosts do
       	// not call it.
       	if(getActivity() instanceof CitySelectionActivity){
       		
       		((CitySelectionActivity)getActivity()).setXtrFragmentOnResultListener(this);
       	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// resp is used only in the error toast below.
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// When services are unavailable no new client is built, and the current-location row then
		// does nothing (see onItemClick).
		if (userLocationUtil.servicesConnected(getActivity())) {
			googleApiClient = new GoogleApiClient.Builder(context)
			        .addApi(LocationServices.API)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .build();
			googleApiClient.connect();
		} else {
			Toast.makeText(context, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStop() {
		// Updates are removed while the client is still connected, because stopLocationUpdates
		// does nothing once it is disconnected.
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				stopLocationUpdates();
			}
			googleApiClient.disconnect();
		}
		super.onStop();
	}
	
	/**
	 * Rebuilds the Location-mode rows from the table. With searchText "Pu" the query ends in "and
	 * city like 'Pu%' order by city asc", and an empty search lists every non-deleted city. The
	 * leading entry is then added again by buildCityNames.
	 */
	private void loadLocationCities() {
		locations.clear();
		
		String searchQuery="";
		if((searchText != null) && (searchText.trim().length() > 0)) {
			// escape quotes so the search text cannot break the query
			searchQuery += " and city like '"+searchText.replace("'", "''")+"%'";
		}	
		searchQuery+=" order by city asc";
		String query = "select DISTINCT city, city_id from Location where isDeleted=0 and city != \"\""+searchQuery;
		Iterator iterator = new Location().getAll(query, true).iterator();
		while (iterator.hasNext()) {
			Location location =Location.class.cast(iterator.next());
			locations.add(location);
		}
		cityAdapter.setCityList(buildCityNames(locations));
		cityAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Replaces labOrderCities and refills cityNames from it in the same order, which keeps row
	 * positions and list indices aligned for onItemClick.
	 */
	final void loadLabOrderCities() {
		labOrderCities.clear();
		cityNames.clear();
		
		String searchQuery="";
		if((searchText != null) && (searchText.trim().length() > 0)) {
			// escape quotes so the search text cannot break the query
			searchQuery += " and cityName like '"+searchText.replace("'", "''")+"%'";
		}	
		searchQuery+=" order by cityName asc";
		String query = "select cityId, cityName from LabOrderCity where isDeleted=0"+searchQuery;
		LabOrderCity labOrderCity = new LabOrderCity();
		labOrderCities = labOrderCity.getAllLabOrderCityList(query, true);
		populateLabCityNames(labOrderCities);
	}
	
	/**
	 * Builds the list of city names shown in the list.
	 *
	 * @param locList the locations to take the city names from
	 * @return the "Use my Current Location" entry followed by the non-null city names
	 */
	private static ArrayList<String> buildCityNames(ArrayList<Location> locList) {
		ArrayList<String> cityNames = new ArrayList<String>();
		// This fixed first entry is the one-row offset that onItemClick undoes with position - 1.
		cityNames.add("Use my Current Location");
		for (Location location : locList) {
			String city = location.getCity();
			if(city != null) {
				cityNames.add(city);
			}
		}
		return cityNames;
	}
	
	/**
	 * Posts to the UI thread so it can be called from network and timer callbacks.
	 */
	private void showProgress() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.show();
				}
			}
		});
	}
	
	/**
	 * Posts to the UI thread so it can be called from network and timer callbacks.
	 */
	final void hideProgress() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Appends to cityNames rather than replacing it, so callers clear cityNames first, as
	 * loadLabOrderCities does.
	 */
	private void populateLabCityNames(ArrayList<LabOrderCity> locList) {
		
		for (LabOrderCity locationName : locList) {
			cityNames.add(locationName.getCityName());
		}
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The lab mode is tested first, so its row 0 is a real city; in every other mode row 0
		// means current location before the place or Location branches are reached.
		if(cityFetchType.equals("API_CITY_FETCH")){
			// Stores the chosen city's id and name and commits them before navigating.
			preferenceManager.addIntValue("LAB_CITY_ID", labOrderCities.get(position).getCityId());
			preferenceManager.addStringValue("CITY_NAME", labOrderCities.get(position).getCityName());
			preferenceManager.commitChanges();	
			redirectToNextScreen();
		}else if(position == 0){
			// With location services off, only the dialog is shown. Without the fine-location
			// permission, or without Play services (no client, see onStart), nothing further
			// happens on this tap.
			if(!DeviceUtilities.isNetLocEnabled(context)){
				userLocationUtil.showLocationServiceOffDialog(getActivity().getSupportFragmentManager(), getActivity());
			}else{
				boolean isGranted = DeviceUtilities.checkIsPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 100);
				if(isGranted && googleApiClient != null){
					// Not yet connected: it connects and checks once, 30 s later. If the client is
					// still unconnected it hides the dialog; otherwise it reads the last known fix
					// and geocodes it, and a null fix just hides the dialog.
					if (!googleApiClient.isConnected()) {    	
				    	googleApiClient.connect();
				    	showProgress();
				    	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (!googleApiClient.isConnected()) {
									hideProgress();
									return;
								}
								stopLocationUpdates();
								android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
								if (location != null) {
									PrxLogger.i("Tag", "LOCATION, in onLocationChanged, latitude  = " + location.getLatitude());
									PrxLogger.i("Tag", "LOCATION, in onLocationChanged, longitude = " + location.getLongitude());
									UserLocationUtil obj = new UserLocationUtil();
									obj.new AsyncTaskUserLocation(CitySelectionFragment.this, context, location, true).execute();
								} else {
									hideProgress();
								}
							}
						}, 30000);
				    }else{
						showProgress();
						// Already connected: it asks for updates, and onLocationChanged takes the
						// first fix, stops the updates and geocodes it.
						LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
					}		
				}
			}
		}else if(cityFetchType.equals("GOOGLE_CITY_FETCH")){
			LocationName locObj =(LocationName) parent.getItemAtPosition(position);
			// Resolves the tapped suggestion through its reference, with this fragment as the
			// callback target.
			userLocationUtil.new AsyncTaskUserLocation(CitySelectionFragment.this, activity, locObj.getReference(), true).execute();
		}else{
			// Row 3, for example, selects locations.get(2) because of the leading current-location
			// row.
			Location location = locations.get(position-1); 
			preferenceManager.setBooleanValue("IS_CITY_SELECTED", true);
			// Stores "0.0" coordinates for a manual pick; ClinicLocationFragment treats a LATITUDE
			// of "0.0" as no stored position and then sets no clinic distances.
			preferenceManager.addStringValue("LATITUDE", "0.0");
			preferenceManager.addStringValue("CITY", location.getCity());
			preferenceManager.addStringValue("LONGITUDE", "0.0");
			// AREA and STATE are cleared so values from an earlier current-location pick do not
			// remain next to the new city.
			preferenceManager.addStringValue("AREA", null);
			preferenceManager.addStringValue("STATE", null);
			preferenceManager.addStringValue("ADDRESS", "");
			preferenceManager.addIntValue("CITY_ID", location.getCity_id());
			preferenceManager.commitChanges();
			preferenceManager.notifyListeners(null, "city", "", location.getCity());
			// refresh the hospital list
			((CoreSystemContext)context).setHospitalList();
			XtrGoogleAnalytics.setEvent(context,getString(R.string.cat_City_Selected), getString(R.string.event_City_pickup_), location.getCity());
			
			redirectToNextScreen();
		}
	}
	
	GoogleApiClient googleApiClient;

	/**
	 * Hides the keyboard, then picks a destination from the host. Under CitySelectionActivity it
	 * relaunches SplashScreenActivity with "from"="CitySelection" and CLEAR_TOP|NEW_TASK, then
	 * finishes. Under XtrMasterScreen or a HomeContainerFragment parent it sends RESULT_OK with no
	 * data to the target fragment, which the caller must have set, and goes back. Otherwise it
	 * asks the host, which must implement IActivityFragmentController, to show a new
	 * DoctorSearchFragment.
	 */
	public void redirectToNextScreen() {
		hideKeyboard();
		if(getActivity() instanceof CitySelectionActivity){
			Intent homeScreenIntent = new Intent();
			homeScreenIntent.setClassName(context,context.getPackageName()+ ".SplashScreenActivity");
			homeScreenIntent.putExtra("from", "CitySelection");
			homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeScreenIntent);
			getActivity().finish();
		}else if(getActivity() instanceof XtrMasterScreen){ 
			if(action != null && action.equalsIgnoreCase(DoctorSearchFragment.class.getSimpleName())){
				 getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			}else{
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			}
			getActivity().onBackPressed();
		}else if(getParentFragment() !=null && getParentFragment() instanceof HomeContainerFragment){
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			getActivity().onBackPressed();
		}else{
			DoctorSearchFragment df = new DoctorSearchFragment();
			((IActivityFragmentController)getActivity()).switchFragment(df);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	@Override
	public void onConnected(Bundle connectionHint) {}

	@Override
	public void onLocationChanged(android.location.Location location) {
		// A null fix is ignored and updates keep running; a real fix stops them, so only one
		// geocode runs per request.
		if(location != null) {
			PrxLogger.i("Tag", "LOCATION, in onLocationChanged, latitude  = " + location.getLatitude());
			PrxLogger.i("Tag", "LOCATION, in onLocationChanged, longitude = " + location.getLongitude());
			stopLocationUpdates();
			hideProgress();
			UserLocationUtil obj = new UserLocationUtil();
			obj.new AsyncTaskUserLocation(this, context, location, true).execute();
		}
	}
	
	/**
	 * Expects googleApiClient to be non-null; onStop checks this, while the two onItemClick paths
	 * reach it only after their own null check.
	 */
	final void stopLocationUpdates(){
	    if (googleApiClient.isConnected()) {
	        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}

	@Override
	public void callback(String completeAddress) {}
	@Override
	public void callback(String completeAddress, String area, String city, String state, String latitude, String longtude,boolean isAccurate) {
		preferenceManager.addStringValue("AREA", area);
		preferenceManager.addStringValue("CITY", city);
		preferenceManager.addStringValue("STATE", state);
		preferenceManager.addStringValue("LATITUDE", latitude);
		preferenceManager.addStringValue("LONGITUDE", longtude);
		preferenceManager.addStringValue("ADDRESS", completeAddress);
		preferenceManager.addStringValue("CITY_ID",null);
		preferenceManager.commitChanges();	
		
		XtrGoogleAnalytics.setEvent(context,getString(R.string.cat_City_Selected), getString(R.string.event_City_CurrentLocation_), city);
		
		// The dialog and the navigation are posted to the UI thread because this callback may
		// arrive on another thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				redirectToNextScreen();
				
			}
		});
		
	}
	/**
	 * Runs the search for the current mode on handler. In place-search mode with no network, it
	 * hides the spinner and skips the filter.
	 */
	Runnable searchRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if(cityFetchType.equals("API_CITY_FETCH")){
				loadLabOrderCities();
			}else if(cityFetchType.equals("GOOGLE_CITY_FETCH")){
				
				boolean networkAvailable = DeviceUtilities.isNetworkAvailable(appContext);
				if(!networkAvailable) {
					Toast.makeText(appContext, appContext.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							progressBar.setVisibility(View.GONE);				
						}

						
					});
					return;
				}
				
				// Filter.filter runs in the background, so the spinner below is hidden when
				// filtering starts, not when the suggestions arrive.
				searchAdapter.getFilter().filter(searchText);
			}else{
				loadLocationCities();
			}
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);				
				}

				
			});
			
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnRight){
			// The keyboard is closed before going back so it does not stay open over the previous
			// screen.
			DeviceUtilities.closeSoftKeyBoard(getView(), activity);
			getActivity().onBackPressed();
		}
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode,Intent data) {
		
		
	}

	protected void hideKeyboard() {
		// Closes the keyboard only when it is showing.
		if(DeviceUtilities.isSoftKeyboardShowing(activity)) {
			DeviceUtilities.closeSoftKeyBoard(getView(), activity);
		}
		
	}

	@Override
	public void onBack() {
		
		
	}

	@Override
	public void onLeftButtonActionClick() {
		
		
	}

	@Override
	public void onRightButtonActionClick() {
		// Same effect as the header's right button in onClick: close the keyboard, then go back.
		DeviceUtilities.closeSoftKeyBoard(getView(), activity);
		getActivity().onBackPressed();
	}

	@Override
	public void onProfileImageClick() {
		
		
	}

	@Override
	public void onAddressLabelClick() {
		
	}

	@Override
	public void onRightImageActionClick() {
		
		
	}

	@Override
	public void onRightImageExtraActionClick() {
		
		
	}
	

}
