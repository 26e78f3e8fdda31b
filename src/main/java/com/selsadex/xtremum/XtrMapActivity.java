/*
 * Shows a map screen whose drive button sends the destination coordinates from the launching
 * intent to the external maps app for directions. On start, if Play services are usable, it builds
 * and connects a new GoogleApiClient for the fused location provider. Once connected and
 * fine-location permission is granted (request code 100, checked on connect or granted later), it
 * requests updates, stores the first non-null fix in currentLatitude/currentLongitude and then
 * unregisters, so tracking is one-shot. onStop removes updates while still connected and then
 * disconnects. The GoogleMap reference arrives asynchronously and is only stored.
 */
package com.selsadex.xtremum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.utils.DeviceUtilities;

public class XtrMapActivity extends BaseActivity
		implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationUtilCallback{
	
	/**
	 * Null until the asynchronous onMapReady callback assigns it.
	 */
	GoogleMap map;
	/**
	 * Stays null when the activity starts without extras.
	 */
	LatLng destination = null;
	String address;
	
	/**
	 * latitude/longitude are the destination used by the drive button and stay 0 without extras,
	 * so the link then targets 0,0; the current pair is written only by onLocationChanged.
	 */
	private double latitude = 0, longitude = 0,currentLatitude = 0,currentLongitude = 0;
	
	private Context context;
	private Button driveButton;
	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	private final UserLocationUtil userLocationUtil = new UserLocationUtil();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.fragment_map);
		
		context = getApplicationContext();
		
		// getting latitude and longitude from intent extra
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Bundle.getDouble yields 0.0 for a missing key, so absent coordinates also fall back
			// to 0.
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
			address  = extras.getString("address");
			
			destination = new LatLng(latitude, longitude);
		}
		// Request parameters come from UserLocationUtil and are reused by every
		// requestLocationUpdates call.
		locationRequest = UserLocationUtil.getLocationRequest();
		
		try
		{
			
			// get map if not yet available
			if (map == null)
			{
				// A missing map fragment makes fm null, and the resulting exception is caught and
				// printed below.
				final SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
						fm.getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(final GoogleMap googleMap) {
								map = googleMap;
							}
						});
			}
			
		} catch (final Exception e)
		{
			e.printStackTrace();
		}
		
		driveButton = (Button)findViewById(R.id.btnDrive);
		driveButton.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Google Play Services Error
		final int queryGooglePlayService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// The availability code from the line above is used only in the error toast text.
		if(userLocationUtil.servicesConnected(this))
		{
			// create an instance of GoogleClient
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			
			// Connecting is asynchronous; onConnected or onConnectionFailed follows.
			googleApiClient.connect();
		}
		else
		{
			Toast.makeText(context, "Google Play Service Error " + queryGooglePlayService,	Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onStop() {
		if (googleApiClient != null) {
			/* Disconnect the connection if it is already connected (also remove
			 * location update request if case of it is being consumed by this 
			 * activity
			 */
			if (googleApiClient.isConnected()) {
				// Updates are removed only while connected, and before disconnect, because the
				// fused API needs a connected client.
				removeLocationUpdates();
			}
			
			googleApiClient.disconnect();
		}
		
		super.onStop();
	}
	
	/**
	 * Callable only on a connected client; both callers run after onConnected.
	 */
	private void requestLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}
	
	private void removeLocationUpdates() {
		if (googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}
	
	@Override
	public void onClick(final View v) {
		
		switch (v.getId())
		{
			case R.id.btnDrive:
				// Uses the latitude/longitude fields rather than the destination LatLng, putting
				// them into the daddr parameter as "lat,lng".
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
				// Pins the intent to the maps app's activity instead of letting the system choose
				// a handler.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
				
				break;
		}
		
	}
	
	@Override
	public void callback(final String result) {
	}
	
	@Override
	public void callback(final String accountCode, final String xtrNumber, final String mrn,
			final String colorCode, final String patientId, final String personId, final boolean isCrossDoctor) {
	}
	
	@Override
	public void onConnectionFailed(final ConnectionResult result) {
	}
	
	@Override
	public void onConnected(final Bundle dataBundle) {
		// Request code 100 must match the case in onRequestPermissionsResult; when permission is
		// missing, updates start from that callback instead.
		if (DeviceUtilities.checkIsPermissionGranted(XtrMapActivity.this, Manifest.permission
				.ACCESS_FINE_LOCATION,
				100)) {
			requestLocationUpdates();
		}
	}
	
	@Override
	public void onLocationChanged(final Location location) {
		if (location != null)
		{
			PrxLogger.i("Tag", "LOCATION, in onLocationChanged, latitude  = " + location.getLatitude());
			PrxLogger.i("Tag", "LOCATION, in onLocationChanged, longitude = " + location.getLongitude());
			
			// getting current location
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			
			// once we get the location details, get rid of the location update
			// request
			removeLocationUpdates();
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		backPressAnim();
	}
	
	@Override
	public void onConnectionSuspended(final int arg) {
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 100:
				// Android delivers an empty grantResults array when the request is interrupted, so
				// length is checked before indexing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestLocationUpdates();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
