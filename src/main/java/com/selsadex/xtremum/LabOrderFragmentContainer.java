/*
 * Runs a lab order wizard inside a parent fragment. It moves from a basic-details screen through a
 * city check, test or health-package selection and laboratory search to contact and address entry.
 * Each screen after the first is stacked as a hidden-over-shown child fragment, except the city
 * picker, which the host activity opens. Child screens and callbacks fill the public fields, and
 * the container reads them when it builds the order. The header's right button advances the wizard
 * through goToStep and stepIndex. Back presses pop the child stack, step stepIndex down and clear
 * the fields of the step being left. On the last screen the right button totals prices, checks the
 * address and opens a confirmation dialog whose Yes button sends the order. The success or error
 * callback then closes that dialog on the UI thread.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.HealthPackages;
import com.selsadex.model.Member;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientLabOrder;
import com.selsadex.model.PatientLabOrderController;
import com.selsadex.model.PatientLabtest;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.fragment.BasicDetailsLabOrderFragment;
import com.selsadex.xtremum.fragment.CitySelectionFragment;
import com.selsadex.xtremum.fragment.ContactInformationLabOrderFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.HealthPackageDetailsFragment;
import com.selsadex.xtremum.fragment.SelectHealthPackageLabOrderFragment;
import com.selsadex.xtremum.fragment.SelectTestsLabOrderFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import org.json.JSONArray;

/**
 * Acts as the header's action listener to drive navigation, and as the object-notify listener that
 * receives the outcome of sending the order.
 */
public class LabOrderFragmentContainer extends BaseFragment implements XtrObjectNotifyListener, XtrHeaderView.HeaderViewActionListener {

    private final String tag = LabOrderFragmentContainer.class.getSimpleName();

    /**
     * Set in onActivityCreated; used for toasts, dialogs and the casts to XtrMasterScreen when
     * leaving the wizard.
     */
    Activity activity;
    private Context appContext;
    private View rootView;

    /**
     * Built from the application context in onActivityCreated and used only to inflate the rows of
     * the confirmation dialog.
     */
    private LayoutInflater rowInflater;
    /**
     * The inflater passed to onCreateView, kept to inflate the confirmation dialog's layout.
     */
    private LayoutInflater dialogInflater;

    /**
     * For lab test orders, a non-empty list lets step three open even with no tests selected, and
     * the list is attached to the order on Yes. It is cleared when backing out to step one.
     */
    public ArrayList<ObjectAttachment> attachments;

    /**
     * Set when the city picker is opened; the next back press only clears it and returns true,
     * leaving the child stack alone.
     */
    private boolean citySelectionShown;
    /**
     * Records whether a city was already known when step zero ran. onActivityResult uses it to
     * choose between refreshing step two and advancing the wizard.
     */
    private boolean hasCity;

    /**
     * Index of the step that the next right-button press will open through goToStep. Each step
     * increments it once its screen is shown, and a back press decrements it. The value 4 (5 when a
     * package's details were shown) means the last screen is up and the next press confirms the order.
     */
    private int stepIndex = 0;
    /**
     * Set when a package's details screen is pushed. It makes backPressedLabOrder map stepIndex
     * one lower, and is cleared once stepIndex falls to 2 or below.
     */
    private boolean packageDetailsShown;

    /**
     * Mirrors the child back stack: each tag is the fragment's toString and is also its back stack
     * entry name, and the top is the screen currently shown.
     */
    private Stack<String> fragmentTags;

    /**
     * Kept so a later city change can push the new city id into the package list and refresh its
     * adapter.
     */
    private SelectHealthPackageLabOrderFragment healthPackageFragment;

    /**
     * Created once in onActivityCreated and refilled on each Yes press before it is sent.
     */
    private PatientLabOrder labOrder;
    private PatientLabOrderController labOrderController;
    private RelativeLayout confirmationLayout;
    private XtrCustomViewDialog confirmationDialog;
    private ProgressBar loadingBar;

    /**
     * The order of these five labels fixes the row order in the confirmation dialog; index 4, the
     * address, is removed for lab visits.
     */
    private String[] confirmationLabels = new String[5];

    /**
     * Progress bar values for the four stages: 25 on step one, 50 on step two, 75 on the
     * laboratory search and 100 on the contact screen.
     */
    private final int progressQuarter = 25;
    private final int progressHalf = 50;
    private final int progressThreeQuarter = 75;
    private final int progressFull = 100;

    private SharedPreferenceManager preferenceManager;

    public String orderType;
    public String appointmentType;

    public Member selectedMember;
    public ArrayList<PatientLabtest> selectedLabTests;

    public ProgressBar stepProgressBar;
    public XtrHeaderView headerView;

    /**
     * Comes from the chosen package, or is recomputed from the selected tests' prices at the last
     * step. It is both shown in the dialog and sent with the order.
     */
    private double price;
    public String preferredDate;
    public String cityName;
    public long locationId;

    public int cityId;

    public int testPackageId;
    public int testCount;
    public String packageName;
    public String accountCode;

    public String addressLine;
    public String building;
    public String area;
    public int addressCityId;
    public int stateId;
    public int zipcodeId;
    public String district;
    public String landmark;

    public Date orderDate;

    /**
     * Compared with "LAB_TEST" and "HEALTH_PACKAGE" through equals on this value, so it must be
     * set before the wizard advances past step zero; any other value takes the package branches.
     */
    public String getOrder_type() {
        return orderType;
    }

    public void setOrder_type(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Compared with "HOME_VISIT" and "LAB_VISIT" at the last step and in the dialog, so it must be
     * set by then.
     */
    public String getAppointment_type() {
        return  appointmentType;
    }

    public void setAppointment_type(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public Member getSelectedMember() {
        return selectedMember;
    }

    public void setSelectedMember(Member selectedMember) {
        this.selectedMember = selectedMember;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    /**
     * Only inflates the layout and finds the header and progress bar. The rest waits for
     * onActivityCreated, which needs the activity and sets the header's listener on the view found
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dialogInflater = inflater;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_lab_order_base, container, false);

        headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);

        stepProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLabOrderSteps);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        appContext = activity.getApplicationContext();

        // Supplies the city id and name that goToStep and onActivityResult read.
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);

        selectedLabTests = new ArrayList<>();
        labOrderController = new PatientLabOrderController(activity);
        labOrder = new PatientLabOrder();
        attachments = new ArrayList<>();
        headerView.setActionListener(this);

        rowInflater = LayoutInflater.from(appContext);

        // Resolved once here so the confirmation dialog can label its rows without extra lookups.
        confirmationLabels[0] = getString(R.string.no_of_tests);
        confirmationLabels[1] = getString(R.string.approximate_price);
        confirmationLabels[2] = getString(R.string.booked_for_family_member);
        confirmationLabels[3] = getString(R.string.checkup_date_and_time);
        confirmationLabels[4] = getString(R.string.your_residential_address);

        // The first child and the tag stack are only set up on a fresh start. On a saved-state
        // start the child manager restores its own fragments and the tag stack is rebuilt from its
        // back stack.
        if(savedInstanceState == null) {

            // The first screen is added directly rather than through switchBetweenNestedFragment,
            // which peeks at fragmentTags and would throw on the still-empty stack.
            BasicDetailsLabOrderFragment labOrderFragment = new BasicDetailsLabOrderFragment();
            String fragTag = labOrderFragment.toString();
            fragmentTags = new Stack<>();
            fragmentTags.add(fragTag);
            // Putting the first screen on the back stack makes the entry count start at 1.
            // backPressedLabOrder treats a count of 1 as the first screen and asks before
            // cancelling the order.
            getChildFragmentManager().beginTransaction().add(R.id.frmLabOrderContainer, labOrderFragment, fragTag).addToBackStack(fragTag).commit();
            showStepOneHeader();

            stepProgressBar.setProgress(progressQuarter);
        } else {
            // Rebuilds the tags bottom-first from the back stack entry names, which works because
            // every transaction used the fragment's tag as its entry name.
            fragmentTags = new Stack<>();
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                fragmentTags.add(getChildFragmentManager().getBackStackEntryAt(i).getName());
            }
        }
    }

    /**
     * Handles the step given by the argument, not the field. Steps 1, 2 and 3 raise stepIndex only
     * when their screen is actually shown, so a refused step is retried by the next press.
     */
    private void goToStep(int stepIndex) {

        if(stepIndex == 0) {
            showStepOneHeader();

            // Step zero only checks for a saved city; an empty city name opens the picker, and
            // stepIndex stays 0 until onActivityResult moves on.
            cityId = preferenceManager.getIntValue("LAB_CITY_ID");
            cityName = preferenceManager.getStringValue("CITY_NAME");

            if (TextUtils.isEmpty(cityName)) {
                showCitySelection();
                hasCity = false;
            } else {

                // With a saved city the step is skipped at once. For example stepIndex 0 becomes
                // 1, and the recursive call shows the selection screen and leaves it at 2.
                this.stepIndex++;
                goToStep(this.stepIndex);
                hasCity = true;
                stepProgressBar.setProgress(progressHalf);
            }
        } else if(stepIndex == 1) {

            if(getOrder_type().equals("LAB_TEST")) {
                switchBetweenNestedFragment(new SelectTestsLabOrderFragment());
            } else {
                healthPackageFragment = new SelectHealthPackageLabOrderFragment();
                // The package list gets the current city id up front; onActivityResult updates it
                // again if the city changes later.
                healthPackageFragment.setCityId(cityId);
                switchBetweenNestedFragment(healthPackageFragment);
            }
            showStepTwoHeader();
            this.stepIndex++;
        } else if(stepIndex == 2) {

            // Step two validates inside setNextThirdStep, which advances stepIndex only when it
            // opens the laboratory search.
            setNextThirdStep();

        } else if(stepIndex == 3) {

            setNextFourthStep();
        }

    }

    /**
     * Lab test orders need at least one selected test or one attachment before the laboratory
     * search opens; otherwise a toast is shown and stepIndex stays put. Package orders go straight
     * on.
     */
    public void setNextThirdStep() {

        if(getOrder_type().equals("LAB_TEST")) {

            if(selectedLabTests.size()>0 || attachments.size() > 0) {
                showDoctorSearch();
            } else {
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.toast_msg_either_select_labtest_or_attach_prescription));
            }
        } else {
            showDoctorSearch();
        }
    }

    /**
     * Opens the laboratory search, passing the search type and a lab flag in its arguments. It
     * sets progress to three quarters, switches the header and advances stepIndex.
     */
    private void showDoctorSearch() {

        stepProgressBar.setProgress(progressThreeQuarter);

        DoctorSearchFragment orderDoctorSearch = new DoctorSearchFragment(LabOrderFragmentContainer.class.getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putString("searchType",
                XtrSearchController.SEARCH_ITEMS_TYPE.LABORATORY.toString());
        bundle.putBoolean("isPraxifiedLab",true);
        orderDoctorSearch.setArguments(bundle);
        switchBetweenNestedFragment(orderDoctorSearch);

        showStepThreeHeader();

        this.stepIndex++;
    }

    /**
     * Shows the contact screen and sets full progress. After its increment stepIndex is 4, or 5
     * when package details were shown, so the next right press takes the confirmation branch in
     * onRightButtonActionClick.
     */
    public void setNextFourthStep() {
        switchBetweenNestedFragment(new ContactInformationLabOrderFragment());

        headerView.setHeaderTitle(getString(R.string.step_four_header));
        headerView.setLeftButtonAction("");
        headerView.setRightButtonAction(getString(R.string.next));

        // The right button text ends as Done on this last screen.
        headerView.setRightButtonAction(getString(R.string.Done));
        headerView.setSubHeaderTitle("");
        headerView.setAddress("");

        stepIndex++;
        stepProgressBar.setProgress(progressFull);
    }

    /**
     * Header for the first screen: back enabled, Next on the right, no sub-title or address label.
     */
    private void showStepOneHeader() {
        headerView.setHeaderTitle(getString(R.string.step_one_header));

        headerView.setBackEnable(true);
        headerView.setLeftButtonAction("");
        headerView.setRightButtonAction(getString(R.string.next));

        headerView.setSubHeaderTitle("");
        headerView.setAddress("");
    }

    /**
     * The address label shows the chosen city, and tapping it reopens the picker through
     * onAddressLabelClick. Package orders get a blank right button text, unlike lab test orders.
     */
    private void showStepTwoHeader() {
        headerView.setHeaderTitle(getString(R.string.step_two_header_lab_test));
        headerView.setLeftButtonAction("");
        headerView.setRightButtonAction(getString(R.string.next));
        headerView.setAddress(cityName);

        if(getOrder_type().equals("LAB_TEST")) {
            headerView.setHeaderTitle(getString(R.string.step_two_header_lab_test));
            headerView.setRightButtonAction(getString(R.string.next));
        } else {
            headerView.setHeaderTitle(getString(R.string.step_two_header_health_package));
            headerView.setRightButtonAction("");
        }
    }

    /**
     * Header for the laboratory search, ending with a blank right button text and no address
     * label.
     */
    private void showStepThreeHeader() {

        headerView.setHeaderTitle(getString(R.string.step_three_header));
        headerView.setLeftButtonAction("");
        headerView.setRightButtonAction(getString(R.string.next));

        headerView.setRightButtonAction("");
        headerView.setSubHeaderTitle("");
        headerView.setAddress("");
    }

    /**
     * The picker opens on the host activity rather than the child stack, with this fragment as
     * target and request code 128, so its result arrives in onActivityResult.
     */
    private void showCitySelection() {

        CitySelectionFragment f = new CitySelectionFragment("");
        f.setCityFetchType("API_CITY_FETCH");
        f.setTargetFragment(this, 128);
        citySelectionShown = true;
        ((XtrMasterScreen) getActivity()).switchFragment(f);

    }

    /**
     * Records the chosen package for the dialog and the order, and pushes its details screen.
     * Because stepIndex is also raised, packageDetailsShown makes later back presses map one step
     * lower.
     */
    public void redirectToHealthPackageDetailsFragment(HealthPackages healthPackage) {

        stepIndex++;
        packageDetailsShown = true;
        testPackageId = healthPackage.getTestPackageId();
        testCount = healthPackage.getTestCount();
        packageName = healthPackage.getPackageName();
        // The price passes through floatValue before being widened back to double.
        price = healthPackage.getPrice().floatValue();

        headerView.setAddress("");

        HealthPackageDetailsFragment healthPackageDetails = new HealthPackageDetailsFragment();
        healthPackageDetails.setCode(healthPackage.getCode());
        healthPackageDetails.setPackageName(healthPackage.getPackageName());
        healthPackageDetails.setDescription(healthPackage.getDescription());
        healthPackageDetails.setPrice(healthPackage.getPrice());
        healthPackageDetails.setTestCount(healthPackage.getTestCount());
        switchBetweenNestedFragment(healthPackageDetails);
    }

    /**
     * Adds the new screen over the current one and hides the old one instead of replacing it. The
     * argument must be a BaseFragment, because it is cast to read its animation type.
     */
    public void switchBetweenNestedFragment(Fragment fragment) {
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        if (((BaseFragment)fragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
            transaction.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
        } else {
            transaction.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);
        }
        // fragmentTags must not be empty here; peek on an empty Stack throws EmptyStackException.
        Fragment currentFrag = getChildFragmentManager().findFragmentByTag(fragmentTags.peek());
        if (currentFrag != null) {transaction.hide(currentFrag);}
        String fragTag = fragment.toString();
        fragmentTags.add(fragTag);
        transaction.add(R.id.frmLabOrderContainer, fragment, fragTag);
        // The tag doubles as the back stack entry name, which the saved-state rebuild in
        // onActivityCreated relies on.
        transaction.addToBackStack(fragTag);
        transaction.commit();
    }

    /**
     * Returns true only when it just cleared the city picker flag. Otherwise it either steps the
     * wizard back or, on the first screen, asks whether to cancel the order, and returns false.
     */
    public boolean backPressedLabOrder() {

        boolean backValue = false;
        if(citySelectionShown) {
            citySelectionShown = false;
            backValue = true;

        } else if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            stepIndex--;

            if (fragmentTags != null && fragmentTags.size() > 0) {
                fragmentTags.pop();
                // The screen below was hidden when the current one was added, so it is shown again
                // in its own transaction, with the reverse animation pairs chosen from this
                // container's animation type.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                if (!fragmentTags.isEmpty()) {
                    Fragment prevFrag = getChildFragmentManager().findFragmentByTag(fragmentTags.peek());

                    if (getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
                        transaction.setCustomAnimations(R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right, R.anim.frag_enter_left_right, R.anim.frag_exit_left_right);
                    } else {
                        transaction.setCustomAnimations(R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down, R.anim.frag_enter_up_down, R.anim.frag_exit_up_down);
                    }
                    transaction.show(prevFrag);
                }
                transaction.commit();
            }

            // Removes the top child entry; FragmentManager runs the pop asynchronously.
            getChildFragmentManager().popBackStack();

            // A package order that opened the details screen counts it as an extra step, so from
            // there on its index is one higher than the screen it names.
            if(stepIndex <= 2) {
                packageDetailsShown = false;
            }
            // Maps stepIndex to the screen now on top. For a lab test order backing out of the
            // contact screen, stepIndex 4 becomes 3 and step 3 restores the search header. With
            // package details shown, 5 becomes 4 and maps to 3.
            int step = packageDetailsShown ? stepIndex - 1 : stepIndex;

            if(step == 1) {
                showStepOneHeader();

                // Returning to step one drops every selection and package choice, so a new order
                // type starts from empty.
                selectedLabTests.clear();
                attachments.clear();

                price = 0;
                testPackageId = 0;
                testCount = 0;
                packageName = null;

                stepProgressBar.setProgress(progressQuarter);

            } else if(step == 2) {

                showStepTwoHeader();

                // Returning to step two drops the chosen laboratory.
                locationId = 0;
                accountCode = null;

                stepProgressBar.setProgress(progressHalf);
            } else if(step == 3) {

                showStepThreeHeader();

                // Returning to the laboratory search drops all address fields entered on the
                // contact screen.
                addressLine = null;
                building = null;
                area = null;
                addressCityId = 0;
                stateId = 0;
                zipcodeId = 0;
                district = null;
                landmark = null;

                stepProgressBar.setProgress(progressThreeQuarter);
            }
        } else {

            // Yes clears the activity's direct fragment and runs its back handling, leaving the
            // wizard.
            DeviceUtilities.showConfirmationDialog(activity, null, getString(R.string.lab_order_cancel_msg), getString(R.string.Yes), getString(R.string.No), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((XtrMasterScreen)activity).setmActivityDirectFragment(null);
                    ((XtrMasterScreen)activity).backPressed();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }


        return backValue;
    }

    /**
     * Builds a confirmation dialog with one label and value row per entry in confirmationLabels.
     * Its Yes button copies the collected fields into labOrder and sends it, with this fragment as
     * the listener for the result.
     */
    private void showLabOrderConfirmation() {

        // Kept in a field so the success and error callbacks can dismiss it.
        final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance(null, true);
        confirmationDialog = dialog;
        View view = dialogInflater.inflate(R.layout.dialog_lab_order_confirmation, null);

        confirmationLayout = (RelativeLayout) view.findViewById(R.id.rltLabOrderConfirmationDialog);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        LinearLayout lnMiddleView = (LinearLayout) view.findViewById(R.id.lnrMiddleView);
        XtrButton btnYes = (XtrButton) view.findViewById(R.id.btnYes);
        XtrButton btnNo = (XtrButton) view.findViewById(R.id.btnNo);


        for (int i = 0; i < confirmationLabels.length; i++) {

            View v = rowInflater.inflate(R.layout.include_layout_lab_order_confirmation_row, null, false);
            XtrTextView labelText = (XtrTextView) v.findViewById(R.id.txtLabel);
            XtrTextView valueText = (XtrTextView) v.findViewById(R.id.txtValue);
            labelText.setText(confirmationLabels[i]);

            switch (i) {

                case 0:
                    if(getOrder_type().equals("LAB_TEST")) {
                        valueText.setText(selectedLabTests.size() + " " + getString(R.string.tests));
                    } else {
                        // Package orders show the package's test count instead of the size of the
                        // selected test list.
                        valueText.setText(testCount + " " + getString(R.string.tests));
                    }
                    break;
                case 1:
                    // The double is concatenated directly, so 450 shows as "450.0" before the
                    // currency text.
                    valueText.setText(price + " " + getString(R.string.rs));
                    break;
                case 2:
                    valueText.setText(selectedMember.getFname());
                    break;
                case 3:
                    valueText.setText(preferredDate);
                    break;
                case 4:
                    // Shows area, then a new line with district and zip id, such as area ",\n"
                    // district " " zipcodeId.
                    valueText.setText(area + ",\n" + district + " " + zipcodeId);
                    break;
                default:
                    break;
            }

            lnMiddleView.addView(v);
        }

        // a lab visit needs no residential address row
        if(getAppointment_type().equals("LAB_VISIT")) {
            // Removes the last row, which is the address at index 4.
            lnMiddleView.removeViewAt(confirmationLabels.length - 1);
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disables the dialog and the button while the request runs, so a second tap
                // cannot send the order again; the loading bar stays until a callback hides it.
                confirmationLayout.setClickable(false);
                confirmationLayout.setFocusable(false);
                confirmationLayout.setEnabled(false);
                view.setEnabled(false);

                loadingBar.setVisibility(View.VISIBLE);

                // labBasicOrder refers to the same object as labOrder, so every setter below
                // writes into the shared field.
                PatientLabOrder labBasicOrder = labOrder;
                labBasicOrder.setPatientId(selectedMember.getPatientId());
                labBasicOrder.setRequestType(getAppointment_type());
                labBasicOrder.setPrefferedDate(preferredDate);

                if(getOrder_type().equals("LAB_TEST")) {
                    // Sends the selected tests' code ids in selection order; package orders send
                    // only the package id.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < selectedLabTests.size(); i++) {

                        array.put(selectedLabTests.get(i).getCodeId());
                    }
                    labBasicOrder.setCodeIds(array);
                    labOrder.setLabOrderAttachmentList(attachments);
                } else {
                    labBasicOrder.setTestPackageId(testPackageId);
                }
                labBasicOrder.setPrice(price);
                labBasicOrder.setLocationId(getLocationId());
                labBasicOrder.setEmail(selectedMember.getEmail());
                labBasicOrder.setCellphone(selectedMember.getCellPhoneNo());
                labBasicOrder.setZipcodeId(zipcodeId);
                labBasicOrder.setCityId(addressCityId);
                labBasicOrder.setStateId(stateId);
                labBasicOrder.setArea(area);
                labBasicOrder.setPublishOrders(true);
                labBasicOrder.setAccountCode(accountCode);

                labOrderController.sendLabOrderRequest(appContext, labBasicOrder, LabOrderFragmentContainer.this);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCustomView(view);
        // Not cancelable, so only No or one of the order callbacks closes it.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(),"LabOrder");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Handles only a RESULT_OK from the city picker (code 128). It reads the city id and name
     * again from preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 128:

                    cityId = preferenceManager.getIntValue("LAB_CITY_ID");
                    cityName = preferenceManager.getStringValue("CITY_NAME");

                    // A city already existed, so the user changed it from step two: the header is
                    // refreshed and, for package orders, the list gets the new id.
                    if(hasCity) {
                        showStepTwoHeader();
                        if(getOrder_type().equals("HEALTH_PACKAGE")) {
                            healthPackageFragment.setCityId(cityId);
                            healthPackageFragment.getmAdapter().notifyDataSetChanged();
                        }
                    } else {

                        // First city picked during step zero, so the wizard advances. stepIndex 0
                        // becomes 1, and goToStep(1) shows the selection screen and leaves it at
                        // 2.
                        hasCity = true;
                        stepIndex++;
                        goToStep(stepIndex);
                    }
                    break;
            }
        }
    }


    @Override
    public void onBack() {
        backPressedLabOrder();
    }

    @Override
    public void onProfileImageClick() {

    }

    @Override
    public void onAddressLabelClick() {
        showCitySelection();
    }

    @Override
    public void onRightImageActionClick() {

    }

    /**
     * Passes the left button to the activity's own back handling.
     */
    @Override
    public void onLeftButtonActionClick() {
        getActivity().onBackPressed();
    }

    /**
     * Below index 4 a press runs the step for the current stepIndex; from 4 on, it prepares and
     * opens the confirmation.
     */
    @Override
    public void onRightButtonActionClick() {

        if(stepIndex >= 4) {

            // Lab test orders total the non-empty test price strings. For example "200" and
            // "150.5" with one empty price give 350.5. Package orders keep the package price.
            double price = 0;
            if(getOrder_type().equals("LAB_TEST")) {
                for (int i = 0; i < selectedLabTests.size(); i++) {

                    if(!TextUtils.isEmpty(selectedLabTests.get(i).getPrice())) {
                        price = price + Double.parseDouble(selectedLabTests.get(i).getPrice());
                    }
                }
                this.price = price;
            }

            // Home visits need non-zero zip, city and state ids and a non-empty area. Lab visits
            // open the dialog without address checks, and any other appointment type gets the
            // address toast.
            if(getAppointment_type().equals("HOME_VISIT") && zipcodeId != 0 && addressCityId != 0 && stateId != 0 && !TextUtils.isEmpty(area)) {
                showLabOrderConfirmation();
            } else if(getAppointment_type().equals("LAB_VISIT")) {
                showLabOrderConfirmation();
            } else {

                DeviceUtilities.showToastWithMessage(activity, getString(R.string.toast_msg_please_fill_in_your_address));
            }
        } else {
            // go to other step
            goToStep(this.stepIndex);
        }
    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void notifyObjectOnSucess(Action action) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                confirmationDialog.dismiss();
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.toast_msg_lab_order_confirmation));
                ((XtrMasterScreen)activity).setmActivityDirectFragment(null);
                ((XtrMasterScreen)activity).backPressed();
            }
        });
    }

    @Override
    public void notifyObjectOnError(Action action) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                confirmationDialog.dismiss();
                Toast.makeText(appContext,R.string.error_please_try_again,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
