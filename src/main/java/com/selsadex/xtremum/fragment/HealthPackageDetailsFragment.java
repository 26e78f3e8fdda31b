/*
 * Shows one health package's details. The name, price and about text come from setters called
 * before the view is built, while the test list and instructions arrive later from a
 * PatientLabOrderController fetch keyed by the package code. onCreateView only binds views.
 * onActivityCreated fills the fixed fields, registers the fragment as list observer and error
 * listener, shows the spinner and starts the fetch. The controller answers through
 * updateOnChangeInList, which handles either test details or instructions, or through
 * notifyObjectOnError; the book button hands control to the parent container's next step.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.model.HealthPackageInstructions;
import com.selsadex.model.HealthPackageTestDetails;
import com.selsadex.model.PatientLabOrderController;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.view.custom.XtrLinearLayout;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class HealthPackageDetailsFragment extends BaseFragment implements View.OnClickListener,
        XtrListObserver,XtrObjectNotifyListener{

    private String packageName;
    private String description;
    private Float price;
    private String code;
    /**
     * Defaults to 1, so without a call to setTestCount the price line still carries a count of
     * one; 0 or a negative value drops the count prefix entirely.
     */
    private int testCount=1;
    private ProgressBar progressBar;
    private XtrTextView packageNameView, descriptionView, priceView,noDataView,aboutView;
    private XtrLinearLayout shareButton, bookButton;
    private LinearLayout aboutContainer,instructionsContainer, instructionsList, testDetailsContainer, testDetailsList;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private PatientLabOrderController patientLabOrderController;
    private ArrayList<HealthPackageTestDetails> testDetails;
    private ArrayList<HealthPackageInstructions> instructions;

    /**
     * All setters only store values that onActivityCreated reads, so they must be called before
     * then; packageName in particular must be non-null because it is split without a check.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_package_details, container, false);
        progressBar=(ProgressBar)v.findViewById(R.id.pbLoading);
        noDataView = (XtrTextView) v.findViewById(R.id.txtNoData);
        packageNameView = (XtrTextView) v.findViewById(R.id.txtHealthPackageName);
        descriptionView = (XtrTextView) v.findViewById(R.id.txtHealthPackageDescription);
        priceView = (XtrTextView) v.findViewById(R.id.txtHealthPackagePrice);
        aboutView = (XtrTextView) v.findViewById(R.id.txtAboutThePackage);
        shareButton = (XtrLinearLayout) v.findViewById(R.id.lnrShare);
        bookButton = (XtrLinearLayout) v.findViewById(R.id.lnrBook);
        aboutContainer=(LinearLayout) v.findViewById(R.id.lnrContainerAboutThePackage);
        instructionsContainer = (LinearLayout) v.findViewById(R.id.lnrContainerInstructions);
        instructionsList = (LinearLayout) v.findViewById(R.id.lnrContainerInstructionsList);
        testDetailsContainer = (LinearLayout) v.findViewById(R.id.lnrContainerTestDetails);
        testDetailsList = (LinearLayout) v.findViewById(R.id.lnrContainerTestDetailsList);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        patientLabOrderController = new PatientLabOrderController(activity);
        testDetails = new ArrayList<>(); instructions = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // For example, "Basic Check - Fasting" shows "Basic Check" as the name and "Fasting" as the
        // description; a name without "-" has no description. Text after a second "-" is dropped.
        String[] str = packageName.split("-");
        packageNameView.setText(str[0].trim());
        descriptionView.setText(str.length > 1 ? str[1].trim() : "");
        // For example, testCount 3 and price 499.0 give "3 <tests> - <rs> 499.0", where the
        // bracketed parts are the string resources; a count of 0 gives just "<rs> 499.0".
        if(testCount>0){
            priceView.setText(testCount+" "+ getString(R.string.tests) + " - " + getString(R.string.rs) + " " + price);
        }else {
            priceView.setText(getString(R.string.rs) + " " + price);
        }
        // The about section is shown only for a non-empty description, otherwise it keeps its
        // layout visibility; this description comes from setDescription and is separate from the
        // text split out of the package name.
        if(!TextUtils.isEmpty(description)){
            aboutContainer.setVisibility(LinearLayout.VISIBLE);
            aboutView.setText(description);
        }
        shareButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        // The spinner stays up until updateOnChangeInList or notifyObjectOnError hides it.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // Observer and error listener are registered before the fetch starts so both callbacks are
        // in place when its result comes back.
        patientLabOrderController.subscribed(this);
        patientLabOrderController.setXtrObjectNotifyListener(this);
        patientLabOrderController.fetchHealthPackageDetails(code);
    }


    /**
     * Add Test Detail rows
     * @param testDetailsList
     */
    private void addTestDetailRows(ArrayList<HealthPackageTestDetails> testDetailsList){
        // Renders one group of test details: a parentServiceFeatureId of 0 makes a header row, any
        // other value a content row. Only the last row of the group shows its divider, so a group
        // of three gets a divider under the third row only, which separates consecutive groups.
        for(int i=0;i<testDetailsList.size();i++){
            View row = inflater.inflate(R.layout.include_test_details_row, null, false);
            LinearLayout header=(LinearLayout) row.findViewById(R.id.lnrHeader);
            LinearLayout content=(LinearLayout) row.findViewById(R.id.lnrContent);
            XtrTextView txtHeader = (XtrTextView) row.findViewById(R.id.txtHeader);
            XtrTextView txtContent = (XtrTextView) row.findViewById(R.id.txtContent);
            View divider = row.findViewById(R.id.horizontalDivider);
            HealthPackageTestDetails service = testDetailsList.get(i);
            if(service.getParentServiceFeatureId()==0){
                header.setVisibility(LinearLayout.VISIBLE);
                content.setVisibility(LinearLayout.GONE);
                txtHeader.setText(service.getKeyfeature());
            }else{
                header.setVisibility(LinearLayout.GONE);
                content.setVisibility(LinearLayout.VISIBLE);
                txtContent.setText(service.getKeyfeature());
            }
            if(i == testDetailsList.size()-1){
                divider.setVisibility(View.VISIBLE);
            }else{
                divider.setVisibility(View.GONE);
            }
            // "this." is needed because the parameter shares the name; rows go into the layout
            // field, after any rows already there.
            this.testDetailsList.addView(row);
        }
    }


    @Override
    public void addPlaceHolderView() {
        super.addPlaceHolderView();
        // The placeholder view comes from BaseFragment; INVISIBLE hides the start text but keeps
        // the space it takes.
        XtrTextView txtStart = (XtrTextView) placeHolderView.findViewById(R.id.txtStart);
        txtStart.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button has a listener but no action yet.
            case R.id.lnrShare:

                break;
            case R.id.lnrBook:
                ((LabOrderFragmentContainer)getParentFragment()).setNextThirdStep();
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A fetch that answers after the screen is gone reaches no view.
        patientLabOrderController.unSubscribed();
        super.onDestroyView();
    }

    @Override
    public void notifyObjectOnSucess(Action action) {

    }




    @Override
    public void notifyObjectOnError(final Action action) {
        // runOnUiThread lets the callback change views whichever thread it arrives on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noDataView.setText(activity.getString(R.string.netWorkProblem));
                if (progressBar != null && progressBar.isShown()) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        // Unsubscribing here means no later list update reaches this fragment after an error.
        patientLabOrderController.unSubscribed();
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, final Action action, final long count) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on every update, so after an empty result the no-data view shows the
                // package-details placeholder text instead of any error text.
                noDataView.setText(getString(R.string.place_holde_data_health_package_details));
                // A null or empty list changes only the text above and the spinner; neither
                // section is shown.
                if(list!=null && list.size()>0){
                    // The kind of list is decided by its first element: test details go to the
                    // test section, anything else is treated as instructions.
                    if(list.get(0) instanceof HealthPackageTestDetails){
                        testDetails.clear();
                        testDetails.addAll((ArrayList<HealthPackageTestDetails>) list);
                        if(testDetails.size()>0){
                            testDetailsContainer.setVisibility(LinearLayout.VISIBLE);
                        }else {
                            testDetailsContainer.setVisibility(LinearLayout.GONE);
                        }
                        ArrayList<HealthPackageTestDetails> testDetailsList = testDetails;
                        // Groups test details by serviceFeatureId; LinkedHashMap keeps groups in
                        // order of first appearance, so ids 5, 7, 5 yield group 5 with two items,
                        // then group 7.
                        LinkedHashMap<Long, ArrayList<HealthPackageTestDetails>> tests=new LinkedHashMap<>();
                        for(int i=0;i<testDetailsList.size();i++){
                            HealthPackageTestDetails test = testDetailsList.get(i);
                            ArrayList<HealthPackageTestDetails> testDetails = tests.get(test.getServiceFeatureId());
                            if(testDetails!=null){
                                testDetails.add(test);
                            }else {
                                testDetails =  new ArrayList<>();
                                testDetails.add(test);
                            }
                            tests.put(test.getServiceFeatureId(), testDetails);
                        }
                        // Each group is sorted on its own and appended as a block, so sorting
                        // never moves a row into another group.
                        for(Long key: tests.keySet()){
                            ArrayList<HealthPackageTestDetails> tests1 = tests.get(key);
                            Collections.sort(tests1, new TestDetailsComparator());
                            addTestDetailRows(tests1);
                        }
                    }else{
                        instructions.clear();
                        instructions.addAll((ArrayList<HealthPackageInstructions>) list);
                        if(instructions.size()>0){
                            instructionsContainer.setVisibility(LinearLayout.VISIBLE);
                        }else {
                            instructionsContainer.setVisibility(LinearLayout.GONE);
                        }
                        // This is the same list object as the field, so the sort also reorders the
                        // stored instructions, alphabetically by key feature.
                        ArrayList<HealthPackageInstructions> instruction = instructions;
                        Collections.sort(instruction, new InstructionComparator());
                        for(int i=0;i<instruction.size();i++){
                            View row = inflater.inflate(R.layout.include_test_details_row, null, false);
                            XtrTextView instruName = (XtrTextView) row.findViewById(R.id.txtHeader);
                            XtrTextView instruDescription = (XtrTextView) row.findViewById(R.id.txtContent);
                            View divider = row.findViewById(R.id.horizontalDivider);
                            HealthPackageInstructions ins = instruction.get(i);
                            instruName.setText(ins.getKeyfeature());
                            instruDescription.setText(ins.getNotes());
                            // Here the last row hides its divider, the opposite of the test rows;
                            // earlier rows keep the divider from the layout.
                            if(i == instruction.size()-1){
                                divider.setVisibility(View.GONE);
                            }
                            instructionsList.addView(row);
                        }
                    }
                }
                // Runs after either branch and for empty lists, so the spinner always goes away
                // once an update arrives.
                if(progressBar!=null && progressBar.isShown()){
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
    }

    /**
     * Returns 1 when o1 has the lower sequence number, which places higher numbers first: 3, 1, 2
     * sorts to 3, 2, 1.
     */
    private final class TestDetailsComparator implements Comparator<HealthPackageTestDetails> {
        @Override
        public int compare(HealthPackageTestDetails o1, HealthPackageTestDetails o2) {
           return o1.getSequenceNumber() < o2.getSequenceNumber()?1:-1;
        }
    }



    private final class InstructionComparator implements Comparator<HealthPackageInstructions> {
        @Override
        public int compare(HealthPackageInstructions o1, HealthPackageInstructions o2) {
            // Uses String.compareTo, so the order is case-sensitive and lexicographic: uppercase
            // letters sort before lowercase.
            return (o1.getKeyfeature().compareTo(o2.getKeyfeature()));
        }
    }

}
