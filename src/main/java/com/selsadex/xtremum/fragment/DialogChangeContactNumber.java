/*
 * Lets the user enter a new phone number for a Member, either storing the digits at once or
 * confirming them with a one-time code. When callerName equals AddFamilyDetailsFragment's simple
 * name, Next validates the digits, writes them to the member, notifies the UpdateListener and
 * closes. Otherwise the country-code text plus the digits form phoneNumber, the server is asked
 * for a code, and a "generate_otp" reply opens a separate five-digit code dialog. A successful
 * verify there updates the member, notifies the listener and closes both dialogs. The activity
 * field, set in onCreateDialog, backs every later callback, and Yes/No alerts come back through
 * closeAlert by event code.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.Country;
import com.selsadex.model.Member;
import com.selsadex.observer.DialogCloseListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.CountrySelectionActivity;
import com.selsadex.xtremum.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangeContactNumber extends DialogFragment implements View.OnClickListener, DialogCloseListener {

    private static final String logTag = DialogChangeContactNumber.class.getSimpleName();
    /**
     * Points at this fragment itself once onCreateDialog runs, so it can be handed to the alert
     * helpers as their DialogCloseListener.
     */
    DialogChangeContactNumber dialogInstance;
    /**
     * Host activity captured in onCreateDialog and read by the network callbacks, the OTP dialog
     * builder, the keyboard hider and the countdown text.
     */
    FragmentActivity activity;
    private String callerName;
    private XtrButton countryCodeButton;
    private XtrClearableEditText phoneEditText;
    private XtrButton cancelButton;
    XtrButton nextButton;
    ProgressBar nextProgressBar;
    private XtrTextView contactInfoText;
    private AlertDialog alertDialog;
    /**
     * Number that is stored on the member. In the verified mode it is the country-code prefix plus
     * the digits, and it is set before the code is requested so that resend and verify reuse the
     * same value.
     */
    String phoneNumber;
    UpdateListener updateListener;
    Member member;
    /**
     * Separate AlertDialog holding the code fields. The fragment does not own it, so it has to be
     * dismissed explicitly on success or on a confirmed cancel.
     */
    AlertDialog otpDialog;

    /**
     * No-argument constructor used when the system re-creates the fragment; member and callerName
     * then come back from the saved state in onCreate.
     */
    public DialogChangeContactNumber() {
    }

    /**
     * Values passed here live only in fields, which is why onSaveInstanceState writes both of them
     * out.
     */
    public DialogChangeContactNumber(Member member, String callerName) {
        this.member = member;
        this.callerName = callerName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the values written by onSaveInstanceState under the same keys. On a fresh start
        // the bundle is null and the constructor's values stay in place.
        if (savedInstanceState != null) {
            member = (Member) savedInstanceState.getSerializable("member");
            callerName = savedInstanceState.getString("callerName");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("member", member);
        outState.putString("callerName", callerName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;
        // The title feature must be requested before the layout is inflated into the dialog
        // window, because a window rejects feature requests once content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        v = inflater.inflate(R.layout.dialog_new_contact_no, container);

        countryCodeButton = (XtrButton) v.findViewById(R.id.btnCountryCode);
        cancelButton = (XtrButton) v.findViewById(R.id.btnContactCancel);
        nextButton = (XtrButton) v.findViewById(R.id.btnContactNext);
        nextProgressBar = (ProgressBar) v.findViewById(R.id.pbLoadingNext);
        phoneEditText = (XtrClearableEditText) v.findViewById(R.id.edtClrUserPhone);
        contactInfoText = (XtrTextView) v.findViewById(R.id.txtContactInfo);

        countryCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // In the direct mode the explanatory text is hidden and Next reads Done, since no code
        // step follows.
        if (callerName != null && callerName.equalsIgnoreCase(AddFamilyDetailsFragment.class.getSimpleName())) {
            contactInfoText.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.Done));
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The support DialogFragment builds the dialog before onCreateView runs, so activity and
        // dialogInstance are already set by the time any button can be clicked.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        activity = getActivity();
        dialogInstance = this;
        // Touches outside the dialog do not close it, so the user leaves only through Cancel or a
        // completed flow.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCountryCode:
                // Request code 127 must match the check in onActivityResult, which fills the
                // country-code button from the picked country.
                startActivityForResult(new Intent(getActivity(), CountrySelectionActivity.class), 127);
                break;
            case R.id.btnContactNext:
                // Both branches validate the same typed digits, but only this one skips the server
                // and stores them without the country-code prefix.
                if (callerName != null && callerName.equalsIgnoreCase(AddFamilyDetailsFragment.class.getSimpleName())) {
                    if(!DeviceUtilities.isNumberValid(phoneEditText.getText().toString())) {
                        Toast.makeText(getActivity(), getString(R.string.EnterValidMobileNumber), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the digits are stored here. For example, typing 5551234 stores
                        // "5551234", while the other branch would send "+1" followed by 5551234
                        // when the button shows "+1".
                        phoneNumber = phoneEditText.getText().toString();
                        member.setCellPhoneNo(phoneNumber);
                        if (updateListener != null) {
                            updateListener.update(Action.SUCCESS);
                        }
                        dismiss();
                    }
                } else {
                    if(!DeviceUtilities.isNumberValid(phoneEditText.getText().toString())) {
                        Toast.makeText(getActivity(), getString(R.string.EnterValidMobileNumber), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button's current text is used as the prefix, so the country chosen
                        // through CountrySelectionActivity, shown as "+" plus its code, becomes
                        // part of the number.
                        phoneNumber = countryCodeButton.getText() + phoneEditText.getText().toString();
                        // The progress bar replaces Next while the request runs, so the request
                        // cannot be sent twice. Both callbacks restore Next.
                        nextProgressBar.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);

                        // The person id is sent as its decimal string together with the full
                        // number. The callbacks may arrive off the UI thread, so each one posts
                        // its view changes through runOnUiThread.
                        XtrAPIRequestHandler.generateOTPForPhoneUpdate(activity, "VERIFY_CONTACT", String.valueOf(member.getPersonId()), phoneNumber, new XtrAPIRequestHandler.XtrAPIResponseListener() {

                            @Override
                            public void onResponse(final String tag, final String response) {
                                Activity hostActivity = getActivity();
                                // A null activity means the fragment has been detached while the
                                // request was pending, so the reply is dropped and the views are
                                // left alone.
                                if (hostActivity == null) {
                                    return;
                                }
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                            nextProgressBar.setVisibility(View.GONE);
                                            nextButton.setVisibility(View.VISIBLE);

                                        // The OTP dialog opens only for this reply, compared
                                        // without regard to case. Any other reply just restores
                                        // the Next button.
                                        if (response.equalsIgnoreCase("generate_otp")) {
                                            showOtpDialog(DialogChangeContactNumber.this);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Activity hostActivity = getActivity();
                                if (hostActivity == null) {
                                    return;
                                }
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                            nextProgressBar.setVisibility(View.GONE);
                                            nextButton.setVisibility(View.VISIBLE);
                                        // The Toast uses the activity captured in onCreateDialog
                                        // rather than the one just checked; both refer to the host
                                        // while the fragment is attached.
                                        Toast.makeText(activity,
                                                R.string.error_please_try_again,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    }
                }
                break;
            case R.id.btnContactCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a completed selection from request 127 that carries data. A cancelled pick
        // leaves the previous prefix on the button.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 127) {
            countryCodeButton.setText("+" + ((Country) data.getParcelableExtra("country")).getCountry_code());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static so that every listener inside captures only the passed fragment, reaching activity,
     * member, phoneNumber and otpDialog through it. It must run after onCreateDialog, because the
     * builder uses fragment.activity.
     */
    static void showOtpDialog(final DialogChangeContactNumber fragment) {
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        LayoutInflater inflater = fragment.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_otp, null);
        builder.setView(view);
        builder.setCancelable(false);
        // The dialog is stored before any listener is attached, because the verify success path
        // and closeAlert dismiss it through this field.
        fragment.otpDialog = builder.create();

        final EditText otp1 = (EditText) view.findViewById(R.id.edtOtp1);
        final EditText otp2 = (EditText) view.findViewById(R.id.edtOtp2);
        final EditText otp3 = (EditText) view.findViewById(R.id.edtOtp3);
        final EditText otp4 = (EditText) view.findViewById(R.id.edtOtp4);
        final EditText otp5 = (EditText) view.findViewById(R.id.edtOtp5);
        final Button clearButton = (Button) view.findViewById(R.id.btnClear);
        final TextView counterText = (TextView) view.findViewById(R.id.textCounter);
        final ProgressBar verifyProgress = (ProgressBar) view.findViewById(R.id.pbLoadingVerify);
        final ProgressBar resendProgress = (ProgressBar) view.findViewById(R.id.pbLoadingResend);
        final Button resendButton = (Button) view.findViewById(R.id.btnContactResend);
        final Button cancelButton = (Button) view.findViewById(R.id.btnContactCancel);
        final Button verifyButton = (Button) view.findViewById(R.id.btnContactVerify);
        
        // Resend and Verify stay disabled and Clear stays hidden until the first countdown
        // finishes, which gives the SMS time to arrive.
        resendButton.setEnabled(false);
        counterText.setVisibility(View.VISIBLE);
        verifyButton.setEnabled(false);
        clearButton.setVisibility(View.GONE);

        // Maps each field's slot number, read from its tag, to the single character typed there.
        // The Verify handler reads it back by key from zero upward.
        final SparseArray<String> otpValues = new SparseArray<String>();
        fragment.attachOtpWatcher(otp1, otpValues);
        fragment.attachOtpWatcher(otp2, otpValues);
        fragment.attachOtpWatcher(otp3, otpValues);
        fragment.attachOtpWatcher(otp4, otpValues);
        fragment.attachOtpWatcher(otp5, otpValues);

        String sendingText = fragment.getString(R.string.sending_sms);
        // The first countdown shows the sending-SMS prefix and, when it ends, enables Resend and
        // Verify and reveals Clear.
        fragment.new CountDownUpdate(counterText, sendingText, Constants.timeoutMillis, Constants.oneSecondMillis) {

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                counterText.setVisibility(View.GONE);
                verifyButton.setEnabled(true);
                clearButton.setVisibility(View.VISIBLE);
            }
        }.start();

        // Clear button to clear entered OTP code
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setText("") also fires that field's watcher with an empty string. The clear
                // that follows empties the map whatever those watchers removed.
                otp1.setText("");
                otp2.setText("");
                otp3.setText("");
                otp4.setText("");
                otp5.setText("");
                // Focus goes back to the first field so typing restarts at slot 0.
                otp1.requestFocus();
                otpValues.clear();
            }
        });

        // Resend button to resend the OTP again
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendProgress.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                // Verify is disabled together with Resend while a new code is on its way. Both are
                // enabled again by the restarted countdown or by the error path.
                resendButton.setEnabled(false);
                verifyButton.setEnabled(false);
                // Resend reuses the stored phoneNumber and person id, so it always targets the
                // number entered before the dialog opened.
                XtrAPIRequestHandler.generateOTP(fragment.activity, "VERIFY_CONTACT", String.valueOf(fragment.member.getPersonId()), fragment.phoneNumber, new XtrAPIRequestHandler.XtrAPIResponseListener() {

                    @Override
                    public void onResponse(final String tag, final String response) {
                        fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resendButton.setVisibility(View.VISIBLE);
                                resendProgress.setVisibility(View.GONE);
                                counterText.setVisibility(View.VISIBLE);

                                // This countdown uses an empty prefix, and its onFinish does not
                                // touch Clear, which the first countdown already made visible.
                                fragment.new CountDownUpdate(counterText, "", Constants.timeoutMillis, Constants.oneSecondMillis) {

                                    @Override
                                    public void onFinish() {
                                        resendButton.setEnabled(true);
                                        verifyButton.setEnabled(true);
                                        counterText.setVisibility(View.GONE);
                                    }
                                }.start();
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure both buttons are enabled at once without a new
                                // countdown, so the user can retry straight away.
                                verifyButton.setEnabled(true);
                                resendButton.setEnabled(true);
                                resendProgress.setVisibility(View.GONE);
                                resendButton.setVisibility(View.VISIBLE);
                                Toast.makeText(fragment.activity,
                                        R.string.error_please_try_again,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });

        // Cancel button to cancel the verification dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation with event code 1. A Yes arrives in this fragment's
                // closeAlert and dismisses only the OTP dialog, which leaves the number dialog
                // open.
                fragment.showAlertDialog(fragment.activity,
                        fragment.getResources().getString(R.string.verification_abort_alert), 1,
                        fragment.dialogInstance);
            }
        });

        // Verify button to verify the OTP with the server
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Concatenates the stored digits by key from 0 to size minus 1, so the code
                // depends on the fields being tagged 0 through 4. For example, typing 4, 8, 1, 5,
                // 9 into slots 0 to 4 gives "48159".
                String enteredOtpCode = "";
                for (int i = 0; i < otpValues.size(); i++) {
                    enteredOtpCode += otpValues.get(i);
                }

                PrxLogger.i("TAG", "TEXT LENGTH = " + enteredOtpCode.length());
                // Fewer than five stored characters skip the request and only show a prompt to
                // enter the code.
                if (!TextUtils.isEmpty(enteredOtpCode) && enteredOtpCode.length() == 5) {
                    JSONObject jsonObject = fragment.getJSONObject(fragment.member);
                    try {
                        jsonObject.put("otp", enteredOtpCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The progress bar replaces Verify until a callback restores it, so only one
                    // verify request is in flight at a time.
                    verifyProgress.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.GONE);
                    // The entered code, the staging type and the person id are sent as separate
                    // arguments.
                    XtrAPIRequestHandler.verifyOTP(fragment.activity,
                            enteredOtpCode,"VERIFY_CONTACT", String.valueOf(fragment.member.getPersonId()),
                            new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                @Override
                                public void onResponse(String tag, String xtremumCloudResponse) {
                                    fragment.activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            verifyProgress.setVisibility(View.GONE);
                                            verifyButton.setVisibility(View.VISIBLE);
                                            // The member is changed only after the server accepts
                                            // the code, so a failed verify leaves the old number
                                            // in place.
                                            DeviceUtilities.showToastWithMessage(fragment.activity, fragment.activity.getString(R.string.phone_number_update_success));
                                            fragment.member.setCellPhoneNo(fragment.phoneNumber);
                                            if (fragment.updateListener != null) {
                                                fragment.updateListener.update(Action.SUCCESS);
                                            }
                                            // Cancel the OTP dialog and the new contact number dialog
                                            fragment.otpDialog.dismiss();
                                            // This closes the number dialog itself once the
                                            // separate OTP dialog has been closed.
                                            fragment.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final VolleyError error) {
                                    fragment.activity
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    verifyProgress.setVisibility(View.GONE);
                                                    verifyButton.setVisibility(View.VISIBLE);

                                                    // A null error only restores the Verify button and
                                                    // shows no message.
                                                    if (null != error) {
                                                        String s1 = error.getMessage();
                                                        String s = "";

                                                        // An error message equal to the resource's mismatch
                                                        // code is shown as the friendlier wrong-code text.
                                                        // Any other message is translated by XtrErrorHelper.
                                                        if (s1 != null && s1
                                                                .equalsIgnoreCase(fragment.activity
                                                                        .getResources()
                                                                        .getString(
                                                                                R.string.otp_doesNot_Match_Errorcode))) {

                                                            s = fragment.activity
                                                                    .getResources()
                                                                    .getString(
                                                                            R.string.otp_errorMSG);
                                                        } else {
                                                            s = XtrErrorHelper
                                                                    .getMessage(error.getMessage(),fragment.activity);
                                                        }

                                                        Toast.makeText(fragment.activity,
                                                                s,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                            });
                } else {
                    Toast.makeText(fragment.activity,
                            R.string.please_enter_otp_sent_on_your_mobile,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The back key is routed to a confirmation with event code 1 instead of closing the OTP
        // dialog directly; setCancelable(false) above stops other cancels.
        fragment.otpDialog.setOnKeyListener(fragment.new DialogBackListenr(fragment.getResources().getString(
                R.string.verification_abort_alert),
                true, 1, fragment.dialogInstance));
        fragment.otpDialog.show();
    }

    /**
     * Each field must carry a tag holding its slot number as an integer string, because parseInt
     * throws on a missing or non-numeric tag.
     */
    final void attachOtpWatcher(final EditText input, final SparseArray<String> otpData) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int inputNumber = Integer.parseInt((String) input.getTag());
                PrxLogger.i("TAG","SIZE = "+ input.getText().toString().length());
                // A single character records the digit and moves focus to the field on the right.
                // That field is emptied first so the next key press replaces any old value.
                if (s.length() == 1) {
                    otpData.put(inputNumber, s.toString());
                    input.clearFocus();
                    EditText nextInput = (EditText) input.focusSearch(View.FOCUS_RIGHT);
                    if (nextInput != null) {
                        nextInput.setText("");
                        nextInput.requestFocus();
                    } else {
                        input.requestFocus();
                        // for hiding virtual keyboard
                        input.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.hideSoftInputFromWindow(
                                        input.getWindowToken(), 0);

                            }
                        }, 200);
                    }
                } else if (s.length() == 0 && inputNumber < otpData.size()) {
                    otpData.remove(inputNumber);
                    // After a digit is erased, focus moves to the field on the left so backspacing
                    // walks backwards through the code.
                    EditText previousInput = (EditText)input.focusSearch(View.FOCUS_LEFT);
                    if (previousInput != null) {
                        previousInput.requestFocus();
                    }
                }
            }
        });
    }

    // Display a custom alert dialog to show simple alerts to the user
    public void showAlertDialog(Context context, String message, int eventCode, DialogCloseListener dialogCloseListener) {
        // Only one alert is kept at a time. The back-key listener calls this for both the key-down
        // and key-up events, and the second call replaces the first alert.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = showAlert(context, message, eventCode, dialogCloseListener);
    }

    // Display a custom alert dialog to show simple alerts to the user
    public AlertDialog showAlert(Context context, String message, final int eventCode, final DialogCloseListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The context must be an Activity, because it is cast to one to get the inflater.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View alertView = inflater.inflate(R.layout.dialog_alert_button, null);

        TextView alertMessage = (TextView) alertView.findViewById(R.id.txtMessage);
        Button noButton = (Button) alertView.findViewById(R.id.btnAction1);
        Button yesButton = (Button) alertView.findViewById(R.id.btnAction2);
        Button thirdButton = (Button) alertView.findViewById(R.id.btnAction3); // Not used, hidden below

        alertMessage.setText(message);
        noButton.setText(getResources().getString(R.string.No));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the alert before reporting, so the listener sees it already
                // gone. The event code passes through unchanged.
                dialog.dismiss();
                listener.closeAlert(DialogCloseListener.DialogEvent.NO, eventCode);
            }
        });

        yesButton.setText(getResources().getString(R.string.Yes));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.closeAlert(DialogCloseListener.DialogEvent.YES, eventCode);
            }
        });

        // The header image is shown while the second divider and the third button are hidden,
        // which leaves a two-button Yes/No layout.
        alertView.findViewById(R.id.imgDialogHeader).setVisibility(View.VISIBLE);
        alertView.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);

        dialog.setView(alertView);
        dialog.show();

        return dialog;
    }

    // eventCode = 1 , Close the OTP dialog
    // eventCode = 2 , Close this contact number dialog

    @Override
    public void closeAlert(DialogCloseListener.DialogEvent event, int eventCode) {
        // Only YES acts. Both calls in this class pass event code 1, which dismisses the OTP
        // dialog. Code 2 dismisses this fragment, and any other code does nothing.
        switch (event) {
            case YES:
                if (eventCode == 2) {
                    dismiss();
                } else if (eventCode == 1) {
                    otpDialog.dismiss();
                }
                break;

            case NO:
                // Do nothing!
                break;
            default:
                break;
        }
    }

    /**
     * Callback through which the owner learns that the member's number was changed. It receives
     * Action.SUCCESS on both the direct and the verified path.
     */
    interface UpdateListener {
        void update(Action action);
    }

    /**
     * Key listener that intercepts the back key on a dialog and asks for confirmation before
     * letting the chosen event code reach the listener.
     */
    public class DialogBackListenr implements DialogInterface.OnKeyListener {

        private String message;
        private boolean cancelable;
        private DialogCloseListener listener;
        private int eventCode;

        public DialogBackListenr(String msg, boolean cancelable,
                int eventCode, DialogCloseListener listener) {
            this.message = msg;
            this.cancelable = cancelable;
            this.listener = listener;
            this.eventCode = eventCode;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            boolean consumed = false;
            // Every back event is reported as consumed whether or not cancelable is set, so back
            // never closes the dialog by itself. Other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (cancelable) {
                    showAlertDialog(activity, message, eventCode, listener);
                }
                consumed = true;
            }

            return consumed;
        }

    }

    /**
     * Builds a body holding the staging type and the person id. Any exception is swallowed and the
     * object is returned with whatever was put before the failure.
     */
    protected JSONObject getJSONObject(Member member) {
        JSONObject json = new JSONObject();
        try {
            json.put("stagingType", "VERIFY_CONTACT");
            json.put("personId", member.getPersonId());
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Closes the fragment through DialogFragment's own dismiss, bypassing any dismiss defined in
     * this class.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    /**
     * Countdown that rewrites a text view once per interval. Callers subclass it to decide what
     * happens at the end.
     */
    public class CountDownUpdate extends CountDownTimer {
        private TextView counter;
        private String prefixText;

        public CountDownUpdate(TextView textView, String text, long startTime, long interval) {
            super(startTime, interval);
            counter = textView;
            prefixText = text;
        }

        /**
         * Left empty so each caller's anonymous subclass supplies the end behaviour.
         */
        @Override
        public void onFinish() {
            // NOT ACTIVE.
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (counter != null) {
                // Whole seconds come from integer division, so 29,500 ms left shows 29. The prefix
                // and the localized wait and seconds words are joined with spaces.
                counter.setText(prefixText + " " + activity.getString(R.string._wait_for_) + " " + millisUntilFinished / 1000 + " " + activity.getString(R.string._seconds));
            }
        }
    }
}
