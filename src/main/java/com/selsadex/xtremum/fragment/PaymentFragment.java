/*
 * Lets the user choose a family member and one of that member's MRNs, then loads the hospital bill
 * for that pair and opens HospitalBillDetailFragment in the parent fragment. Members come from the
 * master screen's family list and MRNs from storage. While the family list is still loading, or a
 * member's MRN list is empty, the fragment subscribes as an observer and updateOnChangeInList
 * appends items as they arrive. mrns is a single list shared with the adapter and refilled in
 * place, and every change goes through refreshMrnList, which also sizes the list view to fit
 * inside the scroll view. Choosing a member or resuming clears the MRN choice, and the header's
 * Next action needs one to be chosen.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.MrnListAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment implements View.OnClickListener, Spinner.OnItemSelectedListener, XtrListObserver, XtrHeaderView.HeaderViewActionListener {

    private LinearLayout helpViewLayout;
    private LinearLayout helpLayout;
    private XtrHeaderView headerView;
    private Context context;
    private XtrTextView helpInstructionText;

    private XtrListView mrnListView;
    /**
     * Holds the same mrns list this fragment edits; refreshMrnList hands it over again and
     * notifies the adapter.
     */
    MrnListAdapter mrnAdapter;
    /**
     * The row currently marked as selected; its selected state and that of its imgSelect child are
     * cleared when another row is tapped.
     */
    View selectedView;

    private RelativeLayout familyMemberLayout;
    private Spinner familySpinner;
    private SpinnerAdapter<Member> familyAdapter;
    private XtrTextView familyMemberLabel;

    private ArrayList<PatientMRN> mrns;
    private ArrayList<Member> familyMembers;
    private Member selectedMember;
    /**
     * Null means no MRN is chosen, which Next refuses; it is reset whenever the member changes or
     * the screen resumes.
     */
    PatientMRN selectedMrn;

    private ProgressBar progressBar;
    private ScrollView scrollContainer;
    private XtrTextView noMrnText;

    public PaymentFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_payment, container, false);
        headerView = (XtrHeaderView)contentView.findViewById(R.id.inHeader);
        progressBar = (ProgressBar)contentView.findViewById(R.id.pbLoading);
        familyMemberLayout = (RelativeLayout)contentView.findViewById(R.id.rltFamilyMember);
        familySpinner = (Spinner)familyMemberLayout.findViewById(R.id.spinner);
        familyMemberLabel = (XtrTextView)familyMemberLayout.findViewById(R.id.txtLeft);
        noMrnText = (XtrTextView)contentView.findViewById(R.id.txtNoMrn);
        mrnListView = (XtrListView)contentView.findViewById(R.id.lstMRN);
        familySpinner.setVisibility(View.VISIBLE);
        scrollContainer = (ScrollView)contentView.findViewById(R.id.svContainer);
        helpLayout = (LinearLayout) contentView.findViewById(R.id.lnrHelp);
        helpViewLayout = (LinearLayout) contentView.findViewById(R.id.lnrHelpView);
        helpInstructionText = (XtrTextView) helpViewLayout.findViewById(R.id.txtInstructionAbovebtnHelp);
        View helpViewTop = contentView.findViewById(R.id.lnrHelpViewTop);
        helpViewTop.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Both lists exist from here on, before onResume checks familyMembers and before any
        // observer callback adds to them.
        familyMembers = new ArrayList<>();
        mrns = new ArrayList<>();
        headerView.setHeaderTitle(getString(R.string.pay_hopital_bills));
        familyMemberLabel.setText(getString(R.string.FamilyMember));

        // The activity must be an XtrMasterScreen. With members present the spinner is built at
        // once. While the list is loading, this fragment subscribes and receives members through
        // updateOnChangeInList. If the list is empty and not loading, no spinner adapter is set.
        FamilyMemberList familyList = ((XtrMasterScreen)getActivity()).getFamilyList();
        if(familyList.size() > 0)
        {
            familyMembers = familyList.getMemberList();
            setupFamilySpinner();
        }
        else if(familyList.getState() == State.DATA_LOADING)
        {
            familyList.subscribe(this);
        }

        // The adapter is created here, before onResume calls refreshMrnList, which needs it.
        mrnAdapter = new MrnListAdapter(context, mrns);
        mrnListView.setAdapter(mrnAdapter);
        mrnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one row stays marked: the previous row and its imgSelect child are
                // unselected before the tapped row and its child are selected.
                if(selectedView != null)
                {
                    selectedView.setSelected(false);
                    View  imgSelect  = selectedView.findViewById(R.id.imgSelect);
                    imgSelect.setSelected(false);
                }

                view.setSelected(true);
                View  imgSelect  = view.findViewById(R.id.imgSelect);
                imgSelect.setSelected(true);
                selectedView=view;
                // The MRN is read from the adapter by position, so it matches the data behind the
                // tapped row.
                selectedMrn=mrnAdapter.getItem(position);
            }
        });

        familyMemberLayout.setOnClickListener(this);
        headerView.setActionListener(this);
        // The top help section stays hidden; the help view shows cards for the role code, with the
        // bill-viewing heading above them.
        helpLayout.setVisibility(View.GONE);
        helpViewLayout.setVisibility(View.VISIBLE);
        setHelpCards(helpViewLayout,Constants.prRoleCode,scrollContainer);
        helpInstructionText.setText(getString(R.string.view_hospital_bills_heading));
        helpInstructionText.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes a list that sits inside a scroll view without measuring rows: each item counts as
     * 90dp, one divider is added between each pair of items and 25dp is taken off.
     */
    public void customListViewHeightForScrollView(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight+=DeviceUtilities.convertDpToPx(90, getActivity());
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, if 90dp converts to 270px and 25dp to 75px, three items with 3px dividers
        // give 810 + 3*2 - 75 = 741px.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1) - DeviceUtilities.convertDpToPx(25, getActivity()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Email text for a missing hospital ID. selectedMember must already be set, which onResume
     * or the spinner selection does.
     */
    @Override
    public String getEmailBody()
    {

        // The body is a fixed sentence followed by the member's full name and phone number, each
        // on its own line.
        String emailBody = "";
        String name = selectedMember.getFullName();
        emailBody += "I am unable to find the associated Hospital ID with following details:\n\n";
        emailBody += "Patient Name  : "+name+"\n";
        emailBody += "Contact Number: " + selectedMember.getCellPhoneNo()+"\n";

        return emailBody;
    }

    private void setupFamilySpinner()
    {
        // A new adapter is built on every call, so members appended in updateOnChangeInList show
        // up once this runs again.
        familyAdapter = new SpinnerAdapter<>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, familyMembers);
        familySpinner.setAdapter(familyAdapter);
        // Android's Spinner reports an initial selection after an adapter is set, so
        // onItemSelected loads the first member's MRNs even when members arrive late.
        familySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

        // A tap anywhere on the family row opens the spinner's dropdown.
        if(view == familyMemberLayout)
            familySpinner.performClick();

    }

    public void showSuccessToast()
    {
        DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.RequestSent));
    }

    /**
     * On every resume the screen resets to the first member, drops the MRN selection and reloads
     * MRNs from storage. While familyMembers is still empty nothing is reset here, and the
     * spinner selection does it once members arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrxLogger.d("onResume called", "of Payment Fragment");
        if(familyMembers.isEmpty())
            return;
        selectedMember = familyMembers.get(0);
        selectedMrn = null;
        mrns.clear();
        PatientMRNList mrnList = ((CoreSystemContext)context).getPatientMrnsFromStorage(selectedMember.getPatientId());
        mrns.addAll(mrnList.getMrnList());
        if(mrns.size() == 0)
            mrnList.subscribe(this);
        refreshMrnList();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent == familySpinner)
        {
            // The position indexes familyMembers, the same list that backs the spinner adapter, so
            // both share one order.
            selectedMember = familyMembers.get(position);
            selectedMrn = null;
            mrns.clear();
            // Stored MRNs are shown at once; if there are none, the fragment subscribes to that
            // list and this patient's MRNs come later through updateOnChangeInList.
            PatientMRNList mrnList = ((CoreSystemContext)context).getPatientMrnsFromStorage(selectedMember.getPatientId());
            mrns.addAll(mrnList.getMrnList());
            if(mrns.size() == 0)
                mrnList.subscribe(this);
            refreshMrnList();
        }
    }

    private void refreshMrnList()
    {
        // The no-MRN message shows whenever the list is empty, including while MRNs are still on
        // their way.
        if(mrns.size() > 0)
            noMrnText.setVisibility(View.GONE);
        else
            noMrnText.setVisibility(View.VISIBLE);
        mrnAdapter.setMrnList(mrns);
        mrnAdapter.notifyDataSetChanged();
        // The height is recalculated on every refresh because the row count may have changed.
        customListViewHeightForScrollView(mrnListView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posted to the UI thread; while loading, the header's right button text is cleared and the
     * progress bar shown, and afterwards the Next label is restored.
     */
    private void setLoading(final boolean isLoading)
    {
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoading) {
                        headerView.setRightButtonAction("");
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setRightButtonAction(getString(R.string.Next));
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> changedItems, Action action, final long patientId) {

        // The update is posted to the UI thread so it can touch views whatever thread the callback
        // runs on; an empty change list or a detached fragment is ignored.
        if(getActivity() != null && changedItems.size() > 0)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The kind of change is judged from the first item only. MRNs are appended
                    // only when patientId matches the member now selected, so if the user moved
                    // from patient 7 to patient 9, late MRNs for patient 7 are dropped.
                    if(changedItems.get(0) instanceof PatientMRN && selectedMember.getPatientId() == patientId) {
                        mrns.addAll((ArrayList<PatientMRN>) changedItems);
                        refreshMrnList();
                    }
                    else if(!(changedItems.get(0) instanceof PatientMRN)) {
                        // Any change whose first item is not an MRN is taken as a list of members,
                        // which are appended before the spinner is rebuilt.
                        familyMembers.addAll((ArrayList<Member>) changedItems);
                        setupFamilySpinner();
                    }
                }
            });
    }

    @Override
    public void onBack() {
        // The header's back action leaves through the activity's back handling.
        getActivity().onBackPressed();
    }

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

        // Next only warns until a row has been tapped.
        if(selectedMrn == null)
            DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectMrn));
        else {
            setLoading(true);
            final Member requestMember = selectedMember;
            final PatientMRN requestMrn = selectedMrn;
            // The request uses the MRN's identifier value and assigning authority; success opens
            // the detail screen, while an error only restores the Next label.
            selectedMember.getHospitalBillDetails(context,selectedMrn.getIdentifierValue(),selectedMrn.getAssigningAuthority(), new XtrObjectNotifyListener() {
                @Override
                public void notifyObjectOnSucess(Action action) {
                    setLoading(false);
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The member and MRN are those captured when the request was
                                // sent. The parent fragment must
                                // implement IParentFragmentController.
                                HospitalBillDetailFragment hospitalBillDetailFragment = new HospitalBillDetailFragment(requestMember.getPersonId(), requestMrn.getIdentifierValue());
                                ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(hospitalBillDetailFragment);
                            }
                        });
                    }
                }

                @Override
                public void notifyObjectOnError(Action action) {

                    // No message is shown on error here; only the loading state ends.
                    setLoading(false);
                }
            });
        }
    }
}
