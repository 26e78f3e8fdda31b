/*
 * Lists the clinic locations linked to one user through the UserLocation table and returns the
 * chosen clinic to the target fragment. onActivityCreated restores userId from saved state, loads
 * the rows with loadClinics and binds them to a ClinicAdapter. loadClinics adds a distance to each
 * row only when the LATITUDE and LONGITUDE preferences hold a real position. A tap sends
 * locationId and locationName with RESULT_OK to the target fragment and goes back, and the left
 * header button only goes back.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Location;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.ClinicAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

public class ClinicLocationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
		
	private LayoutInflater inflater;
	private ListView clinicListView;
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private String userId;
	private XtrTextView headerText;
	private ImageButton leftButton;
	private ArrayList<Location> clinics;
	private ClinicAdapter clinicAdapter;

	public ClinicLocationFragment() {
	}

	/**
	 * The id set here survives recreation through onSaveInstanceState; with the no-argument
	 * constructor it stays null until saved state restores it.
	 */
	public ClinicLocationFragment(String userId) {
		this.userId = userId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater=inflater;
		View view = inflater.inflate(R.layout.fragment_clinic_selection, container,false);
		clinicListView = (ListView) view.findViewById(R.id.lstClinic);
		headerText = (XtrTextView) view.findViewById(R.id.txtHeader);	
		leftButton = (ImageButton) view.findViewById(R.id.imgLeft);	
		leftButton.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userId", userId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the id saved in onSaveInstanceState when the fragment is recreated.
		if(savedInstanceState != null && savedInstanceState.containsKey("userId")) {
			userId = savedInstanceState.getString("userId");
		}
		context = getActivity().getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		headerText.setText(getString(R.string.ClinicLocation));
		clinics = new ArrayList<Location>();
		loadClinics();
		clinicAdapter = new ClinicAdapter(context, clinics);
		clinicListView.setAdapter(clinicAdapter);
		clinicListView.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
	}

	private void loadClinics() {
		Location location = new Location();
		// userId is placed straight into the SQL; if it is null the text reads "ul.user_id =
		// null", which in SQL matches no rows.
		String query = "select * from Location l join UserLocation ul on ul.location_id = l.location_id where l.isDeleted = 0 and ul.user_id = "+userId;
		LinkedList parsers = location.getAll(query, true);
		String latStr = preferenceManager.getStringValue("LATITUDE", "0.0");
		String lonStr = preferenceManager.getStringValue("LONGITUDE", "0.0");
		android.location.Location loc = new android.location.Location("");
		// "0.0" marks no stored position. Only the latitude is checked, so once it is set the
		// longitude string must also parse as a double, or parseDouble throws.
		boolean hasPosition = latStr != null && !latStr.equals("0.0");
		if(hasPosition) {
			loc.setLatitude(Double.parseDouble(latStr));
			loc.setLongitude(Double.parseDouble(lonStr));
		}
		android.location.Location temp;
		for (Location temploc : (LinkedList<Location>) parsers) {
			// Distance in metres is set only when a position is stored. For example,
			// with LATITUDE "18.52" every clinic gets a distance.
			if(hasPosition) {
				temp = new android.location.Location("");
				temp.setLatitude(temploc.getLatitude());
				temp.setLongitude(temploc.getLongitude());
				float distance = loc.distanceTo(temp);
				temploc.setDistance(distance);
			}
			// Every row is added whether or not it has a distance, in query order; nothing is
			// sorted here.
			clinics.add(temploc);
		}
	}
	
	/**
	 * Adds the fragment on top of the child container, not replacing it, and records a back-stack
	 * entry so Back removes it.
	 */
	public void switchBetweenNestedFragment(Fragment fragment){
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.frmChildContainer,fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Location location = clinicAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("locationId", location.getLocation_id());
		intent.putExtra("locationName", location.getLocation_name());
		// Requires a target fragment set by whoever opened this screen; it receives the clinic's
		// id and name as extras, and then this screen is popped.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgLeft) {
			getActivity().onBackPressed();
		}
	}
}
