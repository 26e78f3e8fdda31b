/*
 * Lists a patient's lab tests inside a parent family fragment and opens a detail fragment for a
 * tapped or newly added test. onCreateView inflates the list layout and sets up the place holder.
 * onActivityCreated then builds a LabTestAdapter over the inherited items, takes the lab-test
 * controller from the XtrMasterScreen activity and refreshes the list for the selected mode. The
 * activity's add button opens a detail whose starting status depends on the current mode.
 * getFilterLabel and getListFilterLabel supply the labels for each mode.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.selsadex.PrxLogger;
import com.selsadex.adapters.LabTestAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientLabtest;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class LabtestFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XtrListObserver {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The base call runs first for its setup; its view is then replaced below.
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaces whatever the base call stored in contentView with this fragment's own layout.
        contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);
        setPlaceHolderString(getActivity().getString(R.string.LabTest));
        // Called after contentView is set to this fragment's layout, so the list set-up works on
        // that layout.
        setListOnCreateView();
        setPlaceHolderImage(R.drawable.ic_placeholder_labtests_empty);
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
    public void setOnClickListener(final Activity activity, final Fragment context){
        // After the base wiring, attaches a listener to the activity's add button; the activity
        // must be an XtrMasterScreen.
        super.setOnClickListener(activity, context);
        ((XtrMasterScreen)activity).addImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail is created with id 0. In Inactive mode its status is COMPL, and in
                // any other mode it is PSCR.
                LabTestDetailFragment frag = new LabTestDetailFragment(0L);
                if(LabtestFragment.this.self.getSelectedMode() == DataListMode.Inactive)
                    frag.setStatus(PatientLabtest.LABTEST_STATUS.COMPL.toString());
                else
                    frag.setStatus(PatientLabtest.LABTEST_STATUS.PSCR.toString());

                ((MyFamilyFragment) getParentFragment()).switchBetweenNestedFragment(frag);
                ((XtrMasterScreen)activity).setButtonVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the adapter and controller are set, using items and listContainer as they
        // stand at this point.
        showOrHidePlaceHolder(items, listContainer);
        setPlaceHolderForSearch(getString(R.string.searchLabTestByName));
        adapter = new LabTestAdapter(getActivity(), items);
        // dataController is assigned before setController is called, and refreshListByMode comes
        // last so the list fills with both the adapter and the controller in place.
        dataController = ((XtrMasterScreen) getActivity()).getLabTestList();
        setController();
        refreshListByMode();

    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // While sharing is enabled, the tap goes to the base class handling; otherwise it opens
        // the tapped test's detail.
        if(isSharingEnabled()){
            super.onItemClick(arg0, arg1, arg2, arg3);
        }else{
            ((XtrMasterScreen)getActivity()).addImageButton.setVisibility(View.GONE);

            Adapter rep = arg0.getAdapter();
            // Reads the item from the AdapterView's own adapter at the tapped position, so that
            // adapter must hold PatientLabtest objects.
            PatientLabtest pv = (PatientLabtest) rep.getItem(arg2);
            PrxLogger.e("PatientDiagnosisId", pv.getPatientLabtestId()+"");

            // Here the parent only has to implement IParentFragmentController, whereas the add
            // button path casts it to MyFamilyFragment.
            LabTestDetailFragment frag = new LabTestDetailFragment(pv.getPatientLabtestId());
            ((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(frag);
            ((XtrMasterScreen)getActivity()).setButtonVisibility(View.GONE);
        }



    }

    @Override
    public String[] getFilterLabel(){
        String[] label ;
        // selectedMode is inherited. Each case returns [long title, short label], for example
        // [planned + " " + LabTest, planned] for Active.
        switch (selectedMode) {
            case Active:

                label = new String[] { getString(R.string.planned) + " " + getString(R.string.LabTest), getString(R.string.planned)};

                break;
            case Inactive:
                label = new String[] { getString(R.string.completed) + " " + getString(R.string.LabTest), getString(R.string.completed)};

                break;
            case Both:

                label = new String[] { getString(R.string.allLabTest), getString(R.string.all)};

                break;
            default:
                // Any mode other than Active, Inactive or Both falls back to the base labels.
                return super.getFilterLabel();
        }
        return label;
    }



    @Override
    public String[] getListFilterLabel() {
        // Three choices in the order planned, completed, both.
        return new String[] { getString(R.string.planned) + " " + getString(R.string.LabTest),
                getString(R.string.completed) + " " + getString(R.string.LabTest), getString(R.string.both) };
    }

}
