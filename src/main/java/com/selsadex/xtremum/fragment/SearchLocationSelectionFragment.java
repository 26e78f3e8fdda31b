/*
 * Lets the user search for a place, filters a location list while they type, and turns a tapped
 * entry into a stored address. Each keystroke saves the text in searchText and reschedules
 * filterRunnable on a shared Handler, so the adapter filters only once typing has paused for 500
 * ms. Tapping a row starts an AsyncTaskUserLocation with that row's reference, and the result
 * comes back in the seven-argument callback. On success the callback writes the fields to shared
 * preferences, then either restarts the splash screen or returns to the calling fragment. Views
 * are found in onCreateView and wired up in onActivityCreated, so that order is required.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.LocationName;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SplashScreenActivity;
import com.selsadex.xtremum.adapters.SearchLocationAdapter;

public class SearchLocationSelectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,UserLocationUtilCallback{

	private static final String TAG = SearchLocationSelectionFragment.class.getName();
	
	private String argument;
	private Button closeButton;
	private TextView headerText;
	private Context context;
	private SearchLocationAdapter adapter;
	private ListView cityListView;
	private EditText searchEditText;
	private SharedPreferenceManager preferenceManager;
	
	/**
	 * Both constructors set the up-down transition animation.
	 */
	public SearchLocationSelectionFragment() {
		setAnimationType(TransitionAnimation.UP_DOWN);
	}
	
	public SearchLocationSelectionFragment(String argument) {
		this.argument = argument;
		setAnimationType(TransitionAnimation.UP_DOWN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_location_selection, container, false);
		View inView = view.findViewById(R.id.inHeader);
		closeButton = (Button) inView.findViewById(R.id.btnRight);
		headerText = (TextView) inView.findViewById(R.id.txtHeader);
		cityListView = (ListView) view.findViewById(R.id.listViewCity);
		searchEditText =(EditText) view.findViewById(R.id.edtSearch);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is kept for the preference manager, the toasts, the analytics
		// event and the splash intent.
		context =getActivity().getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		headerText.setText(getString(R.string.city_selection_screen_header));
		headerText.setTextColor(getResources().getColor(R.color.city_selection_header));
		cityListView.setOnItemClickListener(this);
		adapter=new SearchLocationAdapter(getActivity(), R.layout.layout_list_item_location,true);
		cityListView.setAdapter(adapter);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setText(getString(R.string.Close));
		closeButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			// This debounces the filter: each change cancels the pending run and posts it again
			// 500 ms later. Typing "Pune" quickly therefore filters once, for "Pune", and not four
			// times.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText=s.toString();
				handler.removeCallbacks(filterRunnable);
				handler.postDelayed(filterRunnable, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * This text is shared between the watcher and filterRunnable, and it holds the latest input
	 * when the runnable fires.
	 */
	String searchText="";
	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, and filterRunnable
	 * runs on that thread.
	 */
	Handler handler=new Handler();
	private UserLocationUtil locationUtil=new UserLocationUtil();
	
	/**
	 * The runnable reads searchText when it runs, not when it was posted, so it always filters by
	 * the newest text.
	 */
	Runnable filterRunnable=new Runnable() {
		@Override
		public void run() {
			adapter.getFilter().filter(searchText);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are LocationName objects, and only their reference is passed to the lookup task,
		// with this fragment as its callback.
		LocationName name=(LocationName) parent.getItemAtPosition(position);
		locationUtil.new AsyncTaskUserLocation(this,activity,name.getReference(),true).execute();
	}

	/**
	 * The reference-only callback does nothing here.
	 */
	@Override
	public void callback(String reference) {

	}

	@Override
	public void callback(final String address, final String strArea, final String city,
			final String strState, final String latitude, final String longitude, final boolean fromService) {
		// A null or empty city counts as a failed lookup: the user sees a retry toast, and no
		// preferences are written.
		if (DeviceUtilities.isNullOrEmpty(city)) {
			// The toast and the navigation are posted with runOnUiThread, so this callback may be
			// invoked from a background thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
				}
			});
		}else {
			// All six fields, plus a null CITY_ID, are written first and then committed together
			// by a single commitChanges call.
			preferenceManager.addStringValue("AREA", strArea);
			preferenceManager.addStringValue("CITY", city);
			preferenceManager.addStringValue("STATE", strState);
			preferenceManager.addStringValue("LATITUDE", latitude);
			preferenceManager.addStringValue("LONGITUDE", longitude);
			preferenceManager.addStringValue("ADDRESS", address);
			preferenceManager.addStringValue("CITY_ID", null);
			preferenceManager.commitChanges();
			XtrGoogleAnalytics.setEvent(context, getString(R.string.cat_City_Selected), getString(R.string.event_City_CurrentLocation_), city);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// There are two exits. Inside CitySelectionActivity, the splash screen is
					// relaunched with from=CitySelection and this activity finishes. Anywhere
					// else, the fragment pops back and reports RESULT_OK with null data to its
					// target fragment, so whoever opens it there must set a target fragment.
					if (getActivity() instanceof CitySelectionActivity) {
						Intent intent = new Intent(context, SplashScreenActivity.class);
						intent.putExtra("from", "CitySelection");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						getActivity().finish();
					}else{
						getActivity().onBackPressed();
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					}
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header's right button (Close) is handled: it goes back and hides the soft
		// keyboard.
		if(v.getId()==R.id.btnRight)
		{
			getActivity().onBackPressed();
			DeviceUtilities.closeSoftKeyBoard(getView(), getActivity());
		}
	}
	
}
