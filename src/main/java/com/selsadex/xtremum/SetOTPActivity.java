/*
 * Runs the one-time-code step of phone verification and of the record import requests, with five
 * one-digit boxes. Each box's text watcher records its digit in enteredOtpDigits by position, and
 * the right button joins those digits and posts them as "verify_otp". The resend button starts a
 * 30-second countdown and posts "regenerate_otp". While the screen is in the foreground, an SMS
 * receiver can fill the boxes from an incoming message. stagingType, read from the launch extras
 * in onCreate, picks the request body, the endpoint suffix, what happens after a successful
 * verify, and the exit prompt.
 */
package com.selsadex.xtremum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOTPActivity extends BaseActivity implements View.OnClickListener, XtrAPIRequestHandler.XtrAPIResponseListener {

    protected Context appContext;
    protected Context activityContext;
    private Button rightButton;
    private EditText otpInput1, otpInput2, otpInput3, otpInput4, otpInput5;
    private TextView headerText, mainTitleText;
    private Button clearButton;
    Button resendButton;
    /**
     * Digits typed so far, keyed by each box's integer tag. A key is present only while its box
     * holds a digit, so size() counts the filled boxes.
     */
    private SparseArray<String> enteredOtpDigits;
    ProgressBar waitingProgress;
    private ImageButton leftImageButton;
    private Bundle intentExtras;
    protected String stagingType;
    protected SharedPreferenceManager preferenceManager;
    private SessionManager sessionManager;
    private String cellPhone;
    private ProgressBar loadingProgress;
    protected final String regenerateOtpAction = "regenerateOtp";
    protected final String verifyOtpAction = "verifyOtp";
    protected final String actMobStagingType = "ACT_MOB";
    protected final String logTag = SetOTPActivity.class.getSimpleName();
    protected String statusMessage = "Sending SMS";
    XtrTextView pleaseWaitText;
    XtrTextView progressText;
    XtrTextView helpText;
    FrameLayout resendProgressFrame;
    /**
     * Null until resend is first tapped. It is replaced on each tap, and the SMS receiver cancels
     * and finishes it early.
     */
    CountDownTimer resendTimer = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_setotp);
        activityContext = this;
        appContext = activityContext.getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        sessionManager = SessionManager.getSessionManagerInstance(appContext);
        enteredOtpDigits = new SparseArray<>();
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            stagingType = intentExtras.getString("stagingType");
            cellPhone = intentExtras.getString("cellPhone");
        }
        loadingProgress = (ProgressBar) findViewById(R.id.pbLoading);
        progressText = (XtrTextView) findViewById(R.id.txtProgress);
        pleaseWaitText = (XtrTextView) findViewById(R.id.txtPleaseWait);
        helpText = (XtrTextView) findViewById(R.id.txtHelp);
        waitingProgress = (ProgressBar) findViewById(R.id.pbWaiting);
        resendProgressFrame = (FrameLayout)findViewById(R.id.frmResendProgress);
        leftImageButton = (ImageButton)findViewById(R.id.imgLeft);
        leftImageButton.setVisibility(View.VISIBLE);
        headerText = (TextView)findViewById(R.id.txtHeader);
        mainTitleText = (TextView)findViewById(R.id.txtMainTitle);
        headerText.setText(getString(R.string.Verify));
        // An empty or missing cellPhone extra falls back to the number stored under USER_PHONE, so
        // the prompt still shows a number.
        if(DeviceUtilities.isNullOrEmpty(cellPhone))
        {
            cellPhone = preferenceManager.getStringValue("USER_PHONE");
        }
        String msg = getString(R.string.sent_otp_message)+" "+cellPhone+". "+getString(R.string.enter_otp_message);
        mainTitleText.setText(msg);
        otpInput1 = (EditText) findViewById(R.id.edtOtp1);
        otpInput2 = (EditText) findViewById(R.id.edtOtp2);
        otpInput3 = (EditText) findViewById(R.id.edtOtp3);
        otpInput4 = (EditText) findViewById(R.id.edtOtp4);
        otpInput5 = (EditText) findViewById(R.id.edtOtp5);
        rightButton = (Button)findViewById(R.id.btnRight);
        resendButton = (Button)findViewById(R.id.btnResend);
        clearButton = (Button)findViewById(R.id.btnClear);
        rightButton.setVisibility(View.VISIBLE);
        // onCreate dereferences stagingType here and in several other places, so the launching
        // intent must supply it.
        if(stagingType.equals("IMPORT_REQ_SELF"))
        {
            rightButton.setText(getString(R.string.Send));
        }
        else
        {rightButton.setText(getString(R.string.Next)); }
        rightButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        leftImageButton.setOnClickListener(this);
        attachOtpWatcher(otpInput1);
        attachOtpWatcher(otpInput2);
        attachOtpWatcher(otpInput3);
        attachOtpWatcher(otpInput4);
        attachOtpWatcher(otpInput5);
        helpText.setClickable(true);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.append(" ");
        // The helpline e-mail is appended to the help text as an underlined, colored span. Tapping
        // it opens a mail composer addressed to it.
        String emailStr = AccountConfiguration.getAcTableHandler().getPatientAppHelplineEmail();
        if(emailStr.isEmpty())
            emailStr = "";
        final String email = emailStr;
        String link = "<u> " + email + " </u>";
        SpannableString s = new SpannableString(Html.fromHtml(link));
        // Both spans cover 0 to email.length(). The link string pads the address with spaces, so
        // the span sits on the leading space and the address minus its last character.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hyper_link_text_color)), 0, email.length(), 0);
        ClickableSpan spannable = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                DeviceUtilities.sendMail(SetOTPActivity.this, email);
            }
        };
        s.setSpan(spannable, 0, email.length(), 0);
        helpText.append(s);
    }

    @Override
    public void onClick(View v) {
        // Concatenates values for keys 0 up to size()-1, which gives box order when the box tags
        // start at 0. Empty input and anything other than exactly five characters each get their
        // own toast, and only five characters reach handleActivate.
        if (v == rightButton) {
            String str = "";
            for (int i = 0; i < enteredOtpDigits.size(); i++) {
                str += enteredOtpDigits.get(i);
            }
            PrxLogger.i("TAG", "TEXT length = " + str.length());
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(SetOTPActivity.this, R.string.please_enter_otp_sent_on_your_mobile, Toast.LENGTH_SHORT).show();
            } else if (str.length() != 5) {
                Toast.makeText(SetOTPActivity.this, R.string.please_enter_correct_otp, Toast.LENGTH_SHORT).show();
            } else {
                handleActivate(str);
            }
        }
        else if(v == leftImageButton)
        {
            backPressed();
        }
        else if(v == resendButton)
        {
            // Hides resend and shows the countdown. Each tick writes whole seconds left: at 29500
            // ms the text reads 29 sec. onFinish brings resend back and hides the countdown views.
            // The request goes out right after the timer starts.
            pleaseWaitText.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            resendProgressFrame.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.INVISIBLE);
            resendTimer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    progressText.setText(getResources().getString(R.string.progress_waiting_message)+" "+(millisUntilFinished / 1000) + " sec.");
                }

                public void onFinish() {
                    resendButton.setVisibility(View.VISIBLE);
                    helpText.setVisibility(View.GONE);
                    resendProgressFrame.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
            }.start();
            handleResend();
        }
        else if(v == clearButton)
        {
            // Each setText("") fires that box's watcher. The digit is dropped from
            // enteredOtpDigits there, as on a backspace.
            otpInput1.setText("");
            otpInput2.setText("");
            otpInput3.setText("");
            otpInput4.setText("");
            otpInput5.setText("");
            otpInput1.requestFocus();
        }
    }
    protected void handleActivate(String otp)
    {
        // The progress bar replaces the right button until onResponse or onError hides it again.
        showProgress(true);
        try {
            JSONObject obj = getJSONObject();
            obj.put("otp", otp);
            // The "verify_otp" tag picks the "authorise" suffix in loadRequest and the success
            // branch in onResponse.
            loadRequest(obj, "verify_otp", "");
        } catch (Exception e) {

        }
    }

    /**
     * Builds the resend request in one of two ways. IMPORT_REQ_SELF sends no body and puts
     * enterpriseCode, stagingType, mrn and accountCode in the query string. Every other staging
     * type sends the common JSON body plus enterpriseCode, with an empty query.
     */
    protected void handleResend() {
        try {
            JSONObject obj = null;
            String queryParam = "";
            if(stagingType.equalsIgnoreCase("IMPORT_REQ_SELF")) {
                queryParam = "enterpriseCode=" + Constants.enterpriseCode + "&stagingType="+ stagingType+"&mrn="+intentExtras.getString("mrn")+ "&accountCode=" + intentExtras.getString("doctorAccountCode");
            }
            else {
                obj = getJSONObject();
                obj.put("enterpriseCode", Constants.enterpriseCode);
            }
            loadRequest(obj, "regenerate_otp", queryParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the body shared by verify and resend. stagingType is always included. IMPORT_REQ_SELF
     * and ACT_EX_MRN also add the mrn extra. ACT_EX_MRN then adds doctorAccountCode and the
     * patientId extra as fromPatientId, while IMPORT_REQ_SELF sends doctorAccountCode under the
     * key accountCode.
     */
    protected JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stagingType", stagingType);
            if(stagingType.equals("IMPORT_REQ_SELF") || stagingType.equals("ACT_EX_MRN"))
            {
                obj.put("mrn", intentExtras.getString("mrn"));
                if(stagingType.equals("ACT_EX_MRN"))
                {
                    obj.put("doctorAccountCode", intentExtras.getString("doctorAccountCode"));
                    obj.put("fromPatientId", intentExtras.getLong("patientId"));
                }
                else
                {
                    obj.put("accountCode", intentExtras.getString("doctorAccountCode"));
                }
            }
        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * Picks the last path part: "authorise" for verification, "patient" for resend under
     * IMPORT_REQ_SELF, and an empty string otherwise. The request tag is set on the handler and
     * passed to POST, and onResponse branches on the same "verify_otp" and "regenerate_otp"
     * strings.
     */
    protected void loadRequest(JSONObject obj, String reqTag, String urlParam)
    {
        String lastPart = "";
        if(reqTag.equals("verify_otp"))
            lastPart = "authorise";
        else if(stagingType.equalsIgnoreCase("IMPORT_REQ_SELF"))
        {
            lastPart = "patient";
        }
        XtrAPIRequestHandler reqHandler = new XtrAPIRequestHandler();
        reqHandler.setTag(reqTag);
        reqHandler.POST(appContext, obj, lastPart, null, reqTag, urlParam, this);
    }

    private void attachOtpWatcher(final EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each box's tag must parse as an integer. It is the key used in enteredOtpDigits.
                int position = Integer.parseInt((String) editText.getTag());
                PrxLogger.i("TAG", "SIZE = "+editText.getText().toString().length());
                // A single character stores the digit and moves focus to the next box on the
                // right. On the rightmost box focus stays put, and the keyboard is hidden after
                // 200 ms.
                if (s.length() == 1) {
                    enteredOtpDigits.put(position, s.toString());
                    editText.clearFocus();
                    EditText nextView = (EditText) editText.focusSearch(View.FOCUS_RIGHT);
                    if (nextView != null) {
                        nextView.requestFocus();
                    } else {
                        editText.requestFocus();
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                        }, 200);
                    }
                } else if (s.length() == 0) {
                    // An emptied box is removed when its key holds a digit. Focus
                    // then steps back one box.
                    if (enteredOtpDigits.indexOfKey(position) >= 0) {
                        enteredOtpDigits.remove(position);
                        EditText previousView = (EditText) editText.focusSearch(View.FOCUS_LEFT);
                        if (previousView != null) {
                            previousView.requestFocus();
                        }
                    }
                }
                // Runs on every change, so the clear button shows only while at least one digit is
                // held.
                if(enteredOtpDigits.size() >0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResponse(String success, String tagForBinding) {
        // Regenerate responses only restore the button. A verify response acts by staging type.
        // ACT_MOB marks the phone verified and opens the master screen, loaded by class name.
        // VERIFY_CONTACT marks it verified and closes. The two import types show their result on
        // the UI thread and close.
        showProgress(false);
        if(!tagForBinding.equalsIgnoreCase("regenerate_otp"))
        {
            if(tagForBinding.equalsIgnoreCase("verify_otp"))
            {
                if (stagingType.equals("ACT_MOB"))
                {
                    preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", true);
                    preferenceManager.commitChanges();
                    try {
                        Class c = Class.forName("com.selsadex.xtremum.XtrMasterScreen");
                        Intent intent = new Intent(appContext, c);
                        intent.setFlags(67108864);
                        intent.addFlags(268435456);
                        startActivity(intent);
                        finish();
                    }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e)
                { e.printStackTrace();}
                }
                // This is a separate if, not an else-if, so the ACT_MOB branch above also reaches
                // this test. That type matches none of these branches.
                if (stagingType.equals("VERIFY_CONTACT"))
                {
                    preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", true);
                    preferenceManager.commitChanges();
                    finish();
                }
                else if(stagingType.equals("IMPORT_REQ_SELF") || stagingType.equals("ACT_EX_MRN")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(stagingType.equals("ACT_EX_MRN"))
                            {
                                ((CoreSystemContext) getApplicationContext()).getFamilyMemberList().loadMemberDataByPatientId(intentExtras.getLong("patientId"), intentExtras.getLong("personId"));
                                Toast.makeText(SetOTPActivity.this, R.string.import_data_success, Toast.LENGTH_LONG).show();
                            }
                            else {
                                if(getPackageName().equalsIgnoreCase("com.selsadex.ruby"))
                                {
                                    long patientId = intentExtras.getLong("patientId");
                                    Member selectedMember = ((CoreSystemContext) getApplicationContext()).getFamilyMemberList().getLoggedInMember();
                                    long currentMemberPatientId = 0L;
                                    if(selectedMember != null)
                                    { currentMemberPatientId = selectedMember.getPatientId();}

                                    ((CoreSystemContext) getApplicationContext()).getPatientMRN(getApplicationContext(),  intentExtras.getLong("patientId"));
                                    Toast.makeText(SetOTPActivity.this, R.string.MRNLinkedMsgForMember, Toast.LENGTH_LONG).show();
                                }
                                else
                                    Toast.makeText(SetOTPActivity.this, R.string.import_mrn_request_sent, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Runs right after the toast Runnable is posted, so the toast and the member
                    // reload are queued before the screen closes.
                    finish();
                }
            }
        }
    }

    /**
     * Posts to the UI thread so that it can be called from response callbacks. Showing the
     * progress bar hides the right button, which keeps a second submit from being tapped during
     * the request.
     */
    private void showProgress(final boolean visible)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if(visible)
                {
                    loadingProgress.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                }
                else
                {
                    rightButton.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Listens only between onResume and onPause. Each PDU is decoded with the extras' "format"
     * string on M and above, and without it below M.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
                SmsMessage[] msgs = null;
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    try {
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i=0; i<msgs.length; i++){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String format = bundle.getString("format");
                                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i], format);
                            }
                            else{
                                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                            }
                            String msg_from = msgs[i].getOriginatingAddress();
                            String msgBody = msgs[i].getMessageBody();
                            // Takes the five characters that end two before the first "-". With
                            // "-" at index 20, that is characters 13 to 17. Setting each box fires
                            // its watcher, which fills enteredOtpDigits just as typing would. If
                            // there is no "-", indexOf returns -1, substring throws, and the catch
                            // below handles it.
                            if(!TextUtils.isEmpty(msgBody) && msgBody.contains("verification code")) {
                                int ix = msgBody.indexOf("-");
                                String otpStr = msgBody.substring(ix-7, ix-2);
                                if(otpStr.length() >= 5) {
                                    otpInput1.setText(otpStr.charAt(0)+"");
                                    otpInput2.setText(otpStr.charAt(1)+"");
                                    otpInput3.setText(otpStr.charAt(2)+"");
                                    otpInput4.setText(otpStr.charAt(3)+"");
                                    otpInput5.setText(otpStr.charAt(4)+"");
                                    // A successful auto-fill stops the countdown and calls
                                    // onFinish directly, so the resend button reappears at once.
                                    resendTimer.cancel();
                                    resendTimer.onFinish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        PrxLogger.i("TAG", "PROGRESS, onResume()");
        // Paired with the unregister in onPause, so the receiver is registered only once per
        // resume.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        PrxLogger.i("TAG", "PROGRESS, onPause()");
        unregisterReceiver(smsReceiver);
    }
    @Override
    public void onStart() {
        super.onStart();
        PrxLogger.i("TAG", "PROGRESS, onStart()");
    }
    @Override
    public void onStop() {
        super.onStop();
        PrxLogger.i("TAG", "PROGRESS, onStop()");
    }

    @Override
    public void onError(VolleyError error) {
        showProgress(false);
        // A missing message hides progress and shows nothing. A message equal to the OTP-mismatch
        // code gets the OTP error text, and every other message goes through XtrErrorHelper.
        if (error.getMessage() == null)
            return;
        String errorMessage = error.getMessage();
        String errorMsg = "";

        if(errorMessage.equalsIgnoreCase(getResources().getString(R.string.otp_doesNot_Match_Errorcode))) {

            errorMsg=getResources().getString(R.string.otp_errorMSG);
        }else{
            errorMsg=XtrErrorHelper.getMessage(errorMessage);
        }
        final String message = errorMsg;
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(appContext, "" + message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void doBackPress(View view)
    {
        backPressed();
    }

    public void backPressed()
    {
        // Import requests get the import exit text. Every other staging type gets the registration
        // exit text.
        if(stagingType.equals("IMPORT_REQ_SELF")) {
            showExitDialog(getString(R.string.import_exit_message));
        }
        else {
            stagingType.equals("VERIFY_CONTACT");
            showExitDialog(getString(R.string.registration_exit_message));
        }
    }

    private void showExitDialog(String msg)
    {
        // Closing the dialog by its confirm action finishes the screen. For ACT_MOB and
        // VERIFY_CONTACT it first stores null under TOKEN, so the session token does not outlive
        // an abandoned verification.
        DeviceUtilities.showConfirmationDialog(SetOTPActivity.this, getString(R.string.exit_title), msg, getString(R.string.donot_exit), getString(R.string.exit), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leave this screen
                if(stagingType.equals("ACT_MOB") || stagingType.equals("VERIFY_CONTACT")) {
                    preferenceManager.addStringValue("TOKEN", null);
                    preferenceManager.commitChanges();
                }
                finish();

            }
        });
    }
}
