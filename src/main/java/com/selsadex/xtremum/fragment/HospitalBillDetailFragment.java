/*
 * Read-only screen for one family member's hospital bill, showing the total, the amount paid and
 * the outstanding amount, each in a row whose edit field is disabled. onCreateView finds the three
 * rows and the label and field inside each one. onActivityCreated finds the member by id through
 * the application's family member list and fills the fields with amounts followed by the currency
 * string. The member id is saved in onSaveInstanceState so a recreated fragment finds the same
 * member. Back in the header goes through the activity's back handling, and the other header
 * actions do nothing.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.HospitalBillDetails;
import com.selsadex.model.Member;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.math.BigDecimal;

public class HospitalBillDetailFragment extends BaseFragment implements XtrHeaderView.HeaderViewActionListener {
    private Context appContext;
    private XtrTextView totalBillLabel, amountPaidLabel, outstandingLabel;
    private XtrEditText totalBillField, amountPaidField, outstandingField;
    private XtrHeaderView headerView;
    private RelativeLayout totalBillRow, amountPaidRow, outstandingRow;
    /**
     * Set by the two-argument constructor or restored from saved state; it stays 0 if neither
     * happens.
     */
    private long memberId;
    private HospitalBillDetails billDetails;
    private Member member;
    private ScrollView scrollView;

    public HospitalBillDetailFragment() {
    }

    public HospitalBillDetailFragment(long memberId, String location) {
        this.memberId = memberId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_hospital_bill_detail, container, false);
        contentView = v;
        headerView = (XtrHeaderView) v.findViewById(R.id.inHeader);

        // All three rows share one row layout, so the same child ids are looked up inside each row
        // to reach that row's own views.
        totalBillRow = (RelativeLayout) v.findViewById(R.id.rltTotalBill);
        amountPaidRow = (RelativeLayout) v.findViewById(R.id.rltAmountPaid);
        outstandingRow = (RelativeLayout) v.findViewById(R.id.rltOutstanding);

        totalBillRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        amountPaidRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        outstandingRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);

        totalBillRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        amountPaidRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        outstandingRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);

        totalBillLabel = (XtrTextView) totalBillRow.findViewById(R.id.txtLabel);
        totalBillLabel.setVisibility(View.VISIBLE);
        amountPaidLabel = (XtrTextView) amountPaidRow.findViewById(R.id.txtLabel);
        amountPaidLabel.setVisibility(View.VISIBLE);
        outstandingLabel = (XtrTextView) outstandingRow.findViewById(R.id.txtLabel);
        outstandingLabel.setVisibility(View.VISIBLE);

        amountPaidField = (XtrEditText) amountPaidRow.findViewById(R.id.edtData);
        outstandingField = (XtrEditText) outstandingRow.findViewById(R.id.edtData);
        totalBillField = (XtrEditText) totalBillRow.findViewById(R.id.edtData);


        totalBillField.setVisibility(View.VISIBLE);
        outstandingField.setVisibility(View.VISIBLE);
        totalBillField.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) v.findViewById(R.id.svContainer);

        // The fields are disabled so the amounts can be read but not edited.
        totalBillField.setEnabled(false);
        amountPaidField.setEnabled(false);
        outstandingField.setEnabled(false);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The system recreates fragments through the no-argument constructor, so the saved id is
        // what restores the member after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("memberId")) {
            memberId = savedInstanceState.getLong("memberId");
        }

        appContext = getActivity().getApplicationContext();

        // The application object must be a CoreSystemContext for this cast to succeed.
        FamilyMemberList familyMemberList = ((CoreSystemContext) appContext).getFamilyMemberList();

        // With no family list, member and billDetails stay null and only the labels are filled in.
        if (familyMemberList != null) {
            member = familyMemberList.getFamilyMemberById(memberId);
            billDetails = member.getHospitalBillDetails();
        }

        totalBillLabel.setText(getString(R.string.TotalBill));
        amountPaidLabel.setText(getString(R.string.AmountPaid));
        outstandingLabel.setText(getString(R.string.OutstandingAmount));

        headerView.setActionListener(this);


        // When there are no bill details, the fields keep whatever text the layout gives them.
        if (billDetails != null) {
            // The deposited amount becomes a double and prints through Double.toString, so an
            // amount of 1500 shows as "1500.0" followed by the currency string.
            java.math.BigDecimal bd = new java.math.BigDecimal(billDetails.getTotalDepositedAmount());
            double rounded = bd.doubleValue();
            amountPaidField.setText(rounded + " " + getString(R.string.IndiaCurrency));
            // The total and outstanding amounts are concatenated exactly as their getters return
            // them.
            totalBillField.setText(billDetails.getTotalAmount() + " " + getString(R.string.IndiaCurrency));
            outstandingField.setText(billDetails.getOutstanding() + " " + getString(R.string.IndiaCurrency));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated after recreation.
        outState.putLong("memberId", memberId);
    }

    /**
     * The empty handlers satisfy the header listener interface; these actions have no effect on
     * this screen.
     */
    @Override
    public void onRightImageActionClick() {
    }

    @Override
    public void onRightImageExtraActionClick() {
    }

    @Override
    public void onProfileImageClick() {
    }

    @Override
    public void onBack() {
        // Back is handed to the activity, which pops this screen the same way as the system Back
        // key.
        getActivity().onBackPressed();
    }

    @Override
    public void onAddressLabelClick() {

    }

    @Override
    public void onLeftButtonActionClick() {

    }

    @Override
    public void onRightButtonActionClick() {

    }

}
