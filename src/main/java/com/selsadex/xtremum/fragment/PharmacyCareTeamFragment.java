/*
 * Shows a fixed pharmacy care team layout and, once the activity exists, stores the application's
 * database handler and shared preference manager in fields.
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

public class PharmacyCareTeamFragment extends BaseFragment {

    private Context context;

    private DatabaseHandler dbHandler;
    private SharedPreferenceManager preferenceManager;


    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_pharmacy_care_team, container, false);
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        // The application object must be a CoreSystemContext, or this cast throws.
        dbHandler = ((CoreSystemContext) context).getDbHandler();
        // The preference manager comes from a shared accessor given the application context.
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
    }
}
