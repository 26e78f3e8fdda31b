/*
 * Shows a swipeable gallery of the non-deleted rows of the Location table in sequence order, each
 * with an image and an address, plus buttons that open map directions or a contact form.
 * onCreateView binds the views and sends touches on the image to a GestureDetector.
 * onActivityCreated then loads the list and wires the listeners, so it depends on the views
 * already being inflated. The back and next buttons, the fling handler and showCurrentLocation all
 * share currentIndex. Once the location permission is granted in onStart, a GoogleApiClient
 * connects and streams fused location fixes into currentLocation, which becomes the start point of
 * the map link; onStop removes the updates and disconnects.
 */
package com.selsadex.ruby.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.fragment.AppPermissionHelperFragment;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Location;
import com.selsadex.ruby.R;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ContactUsLocationFragment extends BaseFragment implements GestureDetector.OnGestureListener,View.OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,XtrImageHandler.ImageLoaderListener ,XtrHeaderView.HeaderViewActionListener
{

    private ImageView imageView;
    private ProgressDialog progressDialog;
    private Button mapButton;
    private Button contactUsButton;
    protected LinkedList<Location> locations;
    /**
     * Position in locations of the entry on screen. It starts at 0 and moves one step at a time,
     * and only within 0 to size-1.
     */
    protected int currentIndex = 0;
    private DatabaseHandler databaseHandler;
    private ImageView backImageView;
    private ImageView nextImageView;
    /**
     * Stays null until the first fix arrives, and while it is null the map link has an empty start
     * address.
     */
    private android.location.Location currentLocation;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private TextView addressView;
    private String logTag = "LocationsActivity";
    private UserLocationUtil locationUtil = new UserLocationUtil();
    /**
     * Address of the entry on screen, split on commas later to build the map destination.
     */
    private String addressTokens="";
    private XtrHeaderView headerView;
    private Context context;
    private Activity hostActivity;

	  @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	hostActivity = getActivity();
    	// The application context, not the activity, is what the image loader, Geocoder and toasts
    	// use here.
    	context = getActivity().getApplicationContext();
    	locationRequest=UserLocationUtil.getLocationRequest();
    	databaseHandler = DatabaseHandler.getInstance(context);
    	// This loads and shows the first entry before the click listeners are attached below.
    	showCurrentLocation();
        mapButton.setOnClickListener(this);
        contactUsButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
        headerView.setActionListener(this);
        headerView.setHeaderTitle(getString(R.string.contact_us));
    	  
    }
    /**
     * Shows a progress dialog that imageLoaded dismisses, then asks the image handler for the
     * current entry's URL; the bytes come back through the imageLoaded callback on this fragment.
     */
    public void downloadImage() {
        progressDialog = DeviceUtilities.showProgressDialog( getActivity(), getResources().getString( R.string.please_wait ) );
        final String url = locations.get(currentIndex).getUrl();
        XtrImageHandler.getInstance(context).getImageByURL(context, url, imageView, this, "");
    }

    @Override
    public void onStart(){
    super.onStart();
    // Asks for fine location with request code 100. The client is built only on grant; on denial
    // nothing happens, so currentLocation stays null and directions start from an empty address.
    DeviceUtilities.launchPermissionHelperFragment(hostActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 100, new AppPermissionHelperFragment.PermissionCallback() {
    @Override
	public void onPermissionGranted(int requestCode) {
    	// resultCode only feeds the error toast shown when services are unavailable.
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (locationUtil.servicesConnected(getActivity())) {
			googleApiClient = new GoogleApiClient.Builder(context)
			 .addApi(LocationServices.API)
			 .addConnectionCallbacks(ContactUsLocationFragment.this)
			 .addOnConnectionFailedListener(ContactUsLocationFragment.this)
			 .build();
			 googleApiClient.connect();
			} else {
			 Toast.makeText(context, "Google Play Service Error " + resultCode, Toast.LENGTH_LONG).show();
			}
    }
    @Override
	public void onPermissionDenied(int requestCode) {
    // Deny Permission Case
    }
    });
  }

    @Override
    public void onStop() {
        if (googleApiClient != null) {
                // Updates are removed only while connected, but the client is disconnected in
                // either case.
                if (googleApiClient.isConnected() && googleApiClient.isConnected()) {
                      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, ContactUsLocationFragment.this);
                }
            googleApiClient.disconnect();
        }
        super.onStop();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_us_locations,null);
		imageView= (ImageView) view.findViewById(R.id.imageSwitcher);
		mapButton = (Button) view.findViewById(R.id.btnMap);
		contactUsButton = (Button) view.findViewById(R.id.btnContactUs);
		addressView = (TextView) view.findViewById(R.id.txtAddress_Location);
		backImageView = (ImageView) view.findViewById(R.id.imgBack);
		nextImageView = (ImageView) view.findViewById(R.id.imgNext);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), this);
		// Returning true makes the image take every touch event, from down to up, so the detector
		// sees whole gestures and can recognize flings.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

	return view;
    }
    @Override
        public void onClick(View v) {
        long locationId = 0 ;
        String accountId = "";
        // Builds a Google Maps directions URL. saddr is the current fix as "lat,lng" and daddr is
        // a fixed prefix followed by the address pieces, each prefixed with '+'.
        if (v==mapButton) {
			String UpdateLocation = UpdateLocation(currentLocation);
			String[] token = this.addressTokens.split(",");
			StringBuffer token1 = new StringBuffer();
			// For example, "12 Main St,,Springfield" splits into "12 Main St", "" and
			// "Springfield". The empty piece is skipped, giving "+12 Main St+Springfield".
			for (int i = 0; i < token.length; i++) {
				if (token != null && token[i].length() > 0) {
					token1 = token1.append("+" + token[i]);

				}
			}
			String format = "http://maps.google.co.in/maps?saddr="
					+ UpdateLocation + "&daddr= Example+Health+Center+"+token1;

			Intent i =new Intent(android.content.Intent.ACTION_VIEW,
							  Uri.parse(format+token1));
			final Intent intent = !UpdateLocation.isEmpty() ? new Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse(format))
					: new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(format));
			// The directions URL is handed to whatever app handles ACTION_VIEW for it.
			startActivity(intent);

		}
        else if(v==contactUsButton){
            // With an empty list, the defaults 0 and "" are what get passed to the contact form.
            if (locations.size() > 0) {
                locationId = locations.get(currentIndex).getLocation_id();
                accountId = locations.get(currentIndex).getAccount_id();
            }
            // The contact form gets the IDs as strings under "location_id" and "account_id". The
            // parent fragment must implement IParentFragmentController, because it is cast to that
            // type to swap in the form.
            ContactUsFragment cuf = new ContactUsFragment();
            Bundle b = new Bundle();
            b.putString( "location_id", String.valueOf( locationId ) );
            b.putString( "account_id", accountId );
            cuf.setArguments( b );
            ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(cuf);
        }
        else if(v==backImageView){
            // Already at the first entry, the back button does nothing.
            if(currentIndex > 0){
                currentIndex--;
                showCurrentLocation();
            }
        }
        else if(v==nextImageView){
            // Already at the last entry, the next button does nothing.
            if(currentIndex < locations.size()-1){
                currentIndex++;
                showCurrentLocation();
            }
        }
    }
    /**
     * BitmapFactory returns null for bytes it cannot decode, and in that case the image view is
     * cleared.
     */
    private void showImage(final byte[] urlByte) {
        Bitmap bm = BitmapFactory.decodeByteArray(urlByte, 0, urlByte.length);
        imageView.setImageBitmap(bm);
    }
    /**
     * Re-queries the table on every call. This lets bytes stored by imageLoaded be reused: cached
     * bytes are drawn at once, and otherwise a download starts. A null or empty result leaves the
     * views as they were.
     */
    private void showCurrentLocation() {
        locations =Location.getHandler().getAll("select * from Location where isDeleted = 0 "+ " order by sequence_number ",true);
        if(locations != null && !locations.isEmpty()){
            Location loc = locations.get(currentIndex);
            if(loc.getUrlByte() == null){
                downloadImage();
            }
            else{
                showImage(loc.getUrlByte());
            }
            addressView.setText(loc.getAddress());
            addressTokens = loc.getAddress();
        }
    }
    /**
     * Formats a fix as "latitude,longitude", e.g. 12.97 and 77.59 give "12.97,77.59". A null fix
     * gives "".
     */
    public String UpdateLocation(android.location.Location location) {
		String latLng = "";
		latLng = location != null ? location.getLatitude() + ","
				+ location.getLongitude() : "";
		return latLng;
	}

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * Only mostly horizontal flings count: vertical travel up to 250 px, horizontal travel over
     * 120 px and horizontal speed over 200. For example, moving from x=400 to x=250 at -900 px/s
     * is a 150 px leftward swipe and advances to the next entry. Any exception is swallowed, and
     * the method always returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // ignore mostly vertical gestures
            if (Math.abs(e1.getY() - e2.getY()) > 250){
                return false;
            }
            // right to left swipe
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                if(currentIndex < locations.size()-1){
                    currentIndex++;
                    this.showCurrentLocation();
                }
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                if(currentIndex >0 ){
                    currentIndex--;
                    this.showCurrentLocation();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Fixes requested with UserLocationUtil's request settings arrive in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle arg0) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // The fix is stored even when null, so a null fix also resets the map start address to
        // empty.
        currentLocation = location;
        if (location != null) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            getAddress(latitude,longitude);

        }

    }

    /**
     * Synchronous Geocoder lookup on the calling thread, asking for one result. It joins the first
     * address line, admin area, sub-admin area and locality with '+', e.g. "1
     * Road+State+District+City". It returns "" when nothing is found or the lookup throws
     * IOException.
     */
    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String address = "";
        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list!=null && !list.isEmpty()) {
                Address addr = list.get(0);
                address = addr.getAddressLine(0);
                address = address + "+";
                address = address+addr.getAdminArea();
                PrxLogger.i(logTag, "getAdminArea" + address);
                address =address+"+";
                address = address+addr.getSubAdminArea();
                PrxLogger.i(logTag, "getSubAdminArea" + address);
                address =address+"+";
                address = address+addr.getLocality();
                PrxLogger.v("IGA", "Address"+address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    @Override
    public void imageLoaded(final ImageView imageView, final byte[] uri,final Object obj)
    {
        // The loader may call back off the main thread, so the UI work is posted to the activity.
        // It is skipped entirely once the fragment is detached.
        final Activity activity = getActivity();
        if(activity != null){
            activity .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    showImage(uri);
                    // Stores the downloaded bytes in the urlByte column through the Location
                    // handler, so showCurrentLocation can draw them later without another
                    // download.
                    ContentValues cv = new ContentValues();
                    cv.put("urlByte", uri);
                    Location.getHandler().updateRecord(cv);
                }
            });

        }
    }
	 @Override
	public void onBack() {
		 // The header's back action is handed to the activity's own back handling.
		 getActivity().onBackPressed();

    }
	/**
	 * The remaining header callbacks have empty bodies, so those header actions do nothing on this
	 * screen.
	 */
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
	@Override
	public void onLeftButtonActionClick() {

	}
	@Override
	public void onRightButtonActionClick() {
		
	}

}
