/*
 * Inflates the pharmacy care-team layout with no further view binding. Once the activity is
 * created, it caches the application context, that context's database handler and the shared
 * preference manager instance for this fragment.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.xtremum.R;

public class HospitalCareTeamFragment extends BaseFragment {

	private Context appContext;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;

	public HospitalCareTeamFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_pharmacy_care_team, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		// The application object must be a CoreSystemContext for the database handler to be
		// obtained.
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
	}

}
