/*
 * Lists visit history with IPD, OPD and combined filters, and opens a VisitHistoryDetailFragment
 * inside the parent fragment. onActivityCreated always starts in the combined mode, connects the
 * master screen's visit history list as the data source and builds a VisitHistoryAdapter given the
 * OPD id. Details open in two ways. Tapping a row passes that row's encounter id. The master
 * screen's add button opens a detail with id 0 whose selected visit id is the OPD or IPD id,
 * chosen by the current mode. Both paths hide the master screen's buttons afterwards.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.VisitHistoryAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VisitHistoryDetailFragment;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class VisitHistoryFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Uses the shared family list layout; the placeholder text is set before
        // setListOnCreateView.
        contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);
        setPlaceHolderString(getActivity().getString(R.string.VisitHistory));
        setListOnCreateView();

        setPlaceHolderImage(R.drawable.ic_placeholder_visit_history_empty);

        return contentView;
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
    public void setOnClickListener(final Activity activity, final Fragment fragment) {
        super.setOnClickListener(activity, fragment);
        ((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
        ((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The detail fragment is created with 0L and gets its visit id through
                // SetselectedVisitId; this path requires the parent fragment to be a
                // MyFamilyFragment.
                VisitHistoryDetailFragment historyFragment = new VisitHistoryDetailFragment(0L);
                // Inactive maps to the OPD id, and every other mode, Both included, maps to the
                // IPD id; getFilterLabel uses the same pairing.
                if (selectedMode == DataListMode.Inactive) {
                    historyFragment.SetselectedVisitId(((XtrMasterScreen) activity).getVisitHistoryList().getOPDID());
                } else {
                    historyFragment.SetselectedVisitId(((XtrMasterScreen) activity).getVisitHistoryList().getIPDID());
                }
                ((MyFamilyFragment) getParentFragment()).switchBetweenNestedFragment(historyFragment);

                ((XtrMasterScreen) activity).setButtonVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset on each activity creation, so the list always opens on all visits whatever filter
        // was used before.
        selectedMode = DataListMode.Both;

        showOrHidePlaceHolder(items, listContainer);

        dataController = ((XtrMasterScreen) getActivity()).getVisitHistoryList();
        // The adapter gets the OPD id from the same visit history list that serves as
        // dataController.
        adapter = new VisitHistoryAdapter(hostActivity, items);
        ((VisitHistoryAdapter) adapter).setOPDID(((XtrMasterScreen) getActivity()).getVisitHistoryList().getOPDID());
        setPlaceHolderForSearch(getString(R.string.searchVisitHistoryByName));
        setController();
        refreshListByMode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public String[] getFilterLabel() {
        String[] labels;
        switch (selectedMode) {
            // Each mode gives a title and a short label; modes other than these three fall back to
            // the inherited labels.
            case Both:
                labels = new String[2];
                labels[0] = getString(R.string.Allvisits);
                labels[1] = getString(R.string.both);
                break;
            case Active:
                labels = new String[2];
                labels[0] = getString(R.string.IPDVisit);
                labels[1] = getString(R.string.IPD);
                break;

            case Inactive:
                labels = new String[2];
                labels[0] = getString(R.string.OPDVisit);
                labels[1] = getString(R.string.OPD);
                break;

            default:
                labels = super.getFilterLabel();
                break;

        }
        return labels;
    }

    @Override
    public String[] getListFilterLabel() {
        // Three choices: IPD, then OPD, then both.
        return new String[]{getString(R.string.IPDVisit), getString(R.string.OPDVisit), getString(R.string.both)};
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {

        ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);

        // The item is read from the AdapterView's adapter and cast to PatientVisitHistory, so
        // every row must hold one.
        PatientVisitHistory patientVisitHistory = (PatientVisitHistory) adapterView.getAdapter().getItem(position);

        // The encounter id selects the visit; here the parent only has to implement
        // IParentFragmentController.
        VisitHistoryDetailFragment historyFragment = new VisitHistoryDetailFragment(patientVisitHistory.getEncounterId());
        ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(historyFragment);

        ((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);

    }

}
