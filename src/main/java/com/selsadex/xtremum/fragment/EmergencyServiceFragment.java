/*
 * Lists emergency contact locations under a header button that filters them by hospital. The list
 * starts from Location.getEmergencyContacts(null). The button opens HospitalSelectionFragment with
 * this fragment as target and request code 129. onActivityResult then fetches contacts for the
 * returned account id, hands them to the adapter, and relabels the button with the chosen hospital
 * or the all-hospitals text.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.LocationEmergencyServicesAdapter;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class EmergencyServiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The adapter gets this map's values copied into a LinkedList, in the map's insertion order.
     */
    private LinkedHashMap<Integer, Location> emergencyContacts;
    private LayoutInflater                  inflater;
    private TextView                        headerText;
    private TextView                        subHeaderText;
    private XtrListView                       resultList;
    private LocationEmergencyServicesAdapter emergencyAdapter;
    private Button                          allHospitalButton;
    private ImageButton                     backButton;
    private SharedPreferenceManager         preferenceManager;
    /**
     * Header row holding the hospital button. It is inflated without a parent in onCreateView and
     * attached to the list in onActivityCreated.
     */
    private View headerView;

    public EmergencyServiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_get_direction, container, false);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        subHeaderText = (TextView) view.findViewById(R.id.txtSubHeader);
        resultList = (XtrListView) view.findViewById(R.id.lstSearchResult);
        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setVisibility(View.VISIBLE);
        subHeaderText.setVisibility(View.VISIBLE);
        headerView = this.inflater.inflate(R.layout.header_fragment_emergency_service, null);
        allHospitalButton = (Button) headerView.findViewById(R.id.btnSelectManipalHosiptal);
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is kept because onActivityResult casts it to CoreSystemContext
        // to reach the hospital list.
        appContext = getActivity().getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
        subHeaderText.setVisibility(View.GONE);
        headerText.setText(getString(R.string.EmergencyContact));
        // The header is added before setAdapter is called.
        resultList.addHeaderView(headerView);
        emergencyContacts = new Location().getEmergencyContacts(null);
        emergencyAdapter = new LocationEmergencyServicesAdapter(getActivity(), new LinkedList<Location>(
                emergencyContacts.values()));
        resultList.setAdapter(emergencyAdapter);
        allHospitalButton.setText(getString(R.string.AllHospital));
        allHospitalButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSelectManipalHosiptal:
            HospitalSelectionFragment fragment = new HospitalSelectionFragment();
            // Request code 129 is the value onActivityResult checks to recognise this selection.
            fragment.setTargetFragment(this, 129);
            ((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
            break;
        case R.id.imgLeft:
            getActivity().onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 129) {
                // -1, which is also the default when the extra is missing, means no single
                // hospital. Any other value indexes the application's hospital list; for example,
                // 2 gives the third hospital's display name.
                int indexOfHospital = data.getIntExtra("indexOfHospital", -1);
                if (indexOfHospital == -1) {
                    allHospitalButton.setText(getString(R.string.AllHospital));
                } else {
                    Hospital hospital = ((CoreSystemContext) appContext).getHospitalList().get(indexOfHospital);
                    allHospitalButton.setText(hospital.getDisplayName());

                }
                // The account id is null when the extra is absent, and the contacts are then
                // fetched with the same null argument as at start-up.
                String accountId = data.getStringExtra("accountId");
                data.getIntExtra("cityId", 0);
                emergencyContacts.clear();
                emergencyContacts = new Location().getEmergencyContacts(accountId);
                // emergencyContacts now refers to a new map, so the adapter is handed a fresh list
                // and notified.
                emergencyAdapter.setLocationList(new LinkedList<Location>(emergencyContacts.values()));
                emergencyAdapter.notifyDataSetChanged();
            }
        }
        // Results with other request codes, or without RESULT_OK, still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
