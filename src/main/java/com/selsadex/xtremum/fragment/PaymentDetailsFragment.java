/*
 * Shows a family member's hospital deposit and estimated charges and lets the user start an
 * advance payment. The member and its bill details come from the application's shared family list,
 * found by memberId. memberId and mrnValue are kept across recreation through the saved-state
 * bundle. Pressing Pay checks the entered amount, asks the member object for a transaction number
 * and reads "txnid" from the reply. It then switches the master screen to an XtrPayUMoney fragment
 * that has this fragment as its target, and a result sent back here updates the deposit shown and
 * goes back.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.HospitalBillDetails;
import com.selsadex.model.Member;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailsFragment extends BaseFragment implements View.OnClickListener {

    XtrEditText amountToPayEdit;
    private XtrTextView headerText;
    private Context context;
    /**
     * Stays null when no family list is available or the member has no bill details;
     * onActivityCreated then shows placeholder hints instead of amounts.
     */
    private HospitalBillDetails billDetails;
    private Button rightButton;
    private RelativeLayout estimatedChargesLayout;
    private RelativeLayout depositPaidLayout;
    private XtrTextView estimatedChargesLabel;
    private XtrEditText estimatedChargesEdit;

    private Member member;

    /**
     * Set only by the two-argument constructor or restored from saved state; with the no-argument
     * constructor it stays 0 and mrnValue null unless the bundle holds them.
     */
    long memberId;
    String mrnValue;

    private ProgressBar progressBar;
    private ScrollView scrollContainer;
    private ImageButton backButton;
    private XtrTextView depositPaidLabel;
    private XtrEditText depositPaidEdit;
    private XtrTextView lastDateText;

    /**
     * The arguments go into plain fields, not fragment arguments, so after Android recreates the
     * fragment through the no-argument constructor they come back only through
     * onSaveInstanceState.
     */
    public PaymentDetailsFragment(long memberId, String mrnValue){
        this.memberId = memberId;
        this.mrnValue = mrnValue;
    }

    public PaymentDetailsFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_payment_details, container, false);
        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        headerText = (XtrTextView)contentView.findViewById(R.id.txtHeader);
        lastDateText = (XtrTextView)contentView.findViewById(R.id.txtLastDate);
        amountToPayEdit = (XtrEditText)contentView.findViewById(R.id.edtAmountToPay);
        progressBar = (ProgressBar)contentView.findViewById(R.id.pbLoading);
        estimatedChargesLayout = (RelativeLayout)contentView.findViewById(R.id.rltEstimatedCharges);
        depositPaidLayout = (RelativeLayout)contentView.findViewById(R.id.rltDepositPaid);
        // Both rows are the same included layout with repeated ids, so each lookup is scoped to
        // its own RelativeLayout to reach that row's views; in each row lnrLeft is shown and
        // txtLeft hidden.
        estimatedChargesLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        depositPaidLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        estimatedChargesLayout.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        depositPaidLayout.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        backButton = (ImageButton)contentView.findViewById(R.id.imgLeft);
        estimatedChargesLabel = (XtrTextView) estimatedChargesLayout.findViewById(R.id.txtLabel);
        estimatedChargesLabel.setVisibility(View.VISIBLE);
        estimatedChargesEdit = (XtrEditText)estimatedChargesLayout.findViewById(R.id.edtData);
        estimatedChargesEdit.setVisibility(View.VISIBLE);
        depositPaidLabel = (XtrTextView) depositPaidLayout.findViewById(R.id.txtLabel);
        depositPaidLabel.setVisibility(View.VISIBLE);
        depositPaidEdit = (XtrEditText)depositPaidLayout.findViewById(R.id.edtData);
        depositPaidEdit.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        scrollContainer = (ScrollView)contentView.findViewById(R.id.svContainer);
        // Fills the help card area through the base class, passing the role code constant and the
        // scroll view.
        setHelpCards(contentView.findViewById(R.id.lnrHelpView), Constants.phbRoleCode,scrollContainer);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Callers include network callbacks, so the swap between the Pay button and the progress bar
     * is posted to the UI thread; with no activity attached the call does nothing.
     */
    private void setLoading(final boolean isLoading)
    {
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoading) {
                        rightButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // The constructor values act as defaults, so a bundle without these keys keeps them.
            memberId = savedInstanceState.getLong("memberId", memberId);
            mrnValue = savedInstanceState.getString("mrnValue", mrnValue);
        }
        // The application object must be a CoreSystemContext, or the cast on the next line throws.
        context = getActivity().getApplicationContext();

        FamilyMemberList familyList = ((CoreSystemContext)context).getFamilyMemberList();
        if(familyList != null)
        {
            // billDetails is taken from the member found for memberId.
            member = familyList.getFamilyMemberById(memberId);
            billDetails = member.getHospitalBillDetails();
        }

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.Pay));
        headerText.setText(getString(R.string.SelectMRNScreenTitle));
        estimatedChargesLabel.setText(getString(R.string.EstimatedTreatmentCharges));
        depositPaidLabel.setText(getString(R.string.DepositAlreadyPaid));
        // Both amount rows only display values; only amountToPayEdit takes input.
        depositPaidEdit.setEnabled(false);
        estimatedChargesEdit.setEnabled(false);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        estimatedChargesLayout.setOnClickListener(this);

        if(billDetails != null)
        {
            // The stored total passes through BigDecimal to double, so a total of 1500 displays as
            // "1500.0", unlike the BigDecimal sum shown after a payment.
            BigDecimal bigDepositAmount = new BigDecimal(billDetails.getTotalDepositedAmount());
            double dDepositAmount = bigDepositAmount.doubleValue();
            depositPaidEdit.setText(dDepositAmount + " " + getString(R.string.IndiaCurrency));
            // The estimated charges are shown as the bill details return them, with the currency
            // label appended.
            estimatedChargesEdit.setText(billDetails.getTotalAmount() + " " + getString(R.string.IndiaCurrency));
        }
        else{
            depositPaidEdit.setHint(getString(R.string.DefaultAmount));
            estimatedChargesEdit.setHint(getString(R.string.DefaultAmount));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onActivityCreated, or the values are lost after
        // recreation.
        outState.putLong("memberId", memberId);
        outState.putString("mrnValue", mrnValue);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId())
        {
            case R.id.btnRight:
                String amountString = amountToPayEdit.getText().toString().trim();
                // Checks run in order: empty text first, then a whole-number amount below 100, so
                // "99" is rejected and "100" passes; a request is made only when a member was
                // found.
                if(TextUtils.isEmpty(amountString))
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterAmount));
                else if(Integer.parseInt(amountString) < 100)
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterValidAmount));
                else if(member != null){
                    // The Pay button is gone until a reply or an error arrives, so it cannot be
                    // pressed again while waiting.
                    setLoading(true);
                    // Sends the entered amount text with the "IP_ADV_PAY" tag; the listener below
                    // handles both the reply and a failure.
                    member.getTransactionNumber(context, amountToPayEdit.getText().toString(), "IP_ADV_PAY", new XtrAPIRequestHandler.XtrAPIResponseListener() {
                        @Override
                        public void onResponse(final String response, String tag) {
                            // Loading is cleared first, so the Pay button comes back for every
                            // reply, including one that fails to parse.
                            setLoading(false);
                            // If the response is not JSON or has no "txnid", the payment screen
                            // is not opened.
                            String transactionId = "";
                            if(response != null) {
                                try{
                                    transactionId = new JSONObject(response).getString("txnid");
                                }
                                catch(JSONException jsonException)
                                {
                                    jsonException.printStackTrace();
                                    return;
                                }
                                // If the fragment has been detached by the time the reply arrives,
                                // the payment screen is not opened.
                                if(getActivity() != null) {
                                    final String transactionIdValue = transactionId;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceUtilities.closeSoftKeyBoard(amountToPayEdit, getActivity());
                                            // The payment fragment receives the member id, the
                                            // parsed transaction id, the whole raw reply and the
                                            // MRN.
                                            XtrPayUMoney payUMoney = new XtrPayUMoney(memberId, transactionIdValue, response, mrnValue);
                                            // Making this fragment the target gives the payment
                                            // fragment a way to call onActivityResult here; that
                                            // method checks only resultCode, not the request code
                                            // 136.
                                            payUMoney.setTargetFragment(PaymentDetailsFragment.this, 136);
                                            ((XtrMasterScreen) getActivity()).switchMenuFragment(payUMoney);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // On failure the Pay button returns and the error text, mapped through
                            // XtrErrorHelper, is shown; context is null only before
                            // onActivityCreated has run.
                            setLoading(false);
                            if(context != null)
                                DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
                        }
                    });
                }
                break;
            case R.id.imgLeft:
                // The back arrow leaves the screen through the activity's own back handling.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Adds the entered amount to the previous deposit total, shows the sum, clears the field and
     * goes back. For example, a total of 1500 plus an entry of 500 shows "2000". Only a paid
     * result (RESULT_OK) is added; any other result only goes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes for every result, paid or not.
        PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch requestCode = " + requestCode + " resultCode = " + resultCode);
        // billDetails must be non-null here. A fraction in the stored total is kept in the
        // sum.
        if (resultCode == Activity.RESULT_OK) {
            BigDecimal previousDepositAmount = new BigDecimal(billDetails.getTotalDepositedAmount());
            // The sum uses the field's current text, so the field must still hold the paid amount
            // when the result arrives.
            BigDecimal amountDeposited = previousDepositAmount.add(new BigDecimal(amountToPayEdit.getText().toString()));
            depositPaidEdit.setText(amountDeposited + " " + getString(R.string.IndiaCurrency));
            amountToPayEdit.setText("");
        }

        if(getActivity() != null)
            getActivity().onBackPressed();
        // The base class is called after going back, for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the request-sent toast; getString needs the fragment to be attached.
     */
    public void showSuccessToast()
    {
        DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.RequestSent));
    }
}
