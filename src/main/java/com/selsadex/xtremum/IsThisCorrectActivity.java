/*
 * Shows a registration candidate's name, masked phone and masked email, read from the transient
 * member held by the application context, and lets the user either set a password and register or
 * go on to enter details by hand. onCreate wires the views and the terms and privacy links, then
 * loadContactDetails fills the fields and picks the mode from the phone length. The signup button
 * works only while the agree box is checked. It either submits through Member.registerUser, saving
 * the returned values to preferences and opening SetOTPActivity, or opens SetDetailsActivity. The
 * header's right button starts a QR scan whose result can reload the details, and every back path
 * leads to the splash screen.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Member;
import com.selsadex.model.PersonContact;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;

import org.json.JSONObject;

import java.util.List;

/**
 * Acts as its own click, editor-action and header listener: onClick handles the show/hide toggle
 * and the signup button, onEditorAction handles the Done key on the password field, and the header
 * callbacks handle back and the QR scanner.
 */
public class IsThisCorrectActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, XtrHeaderView.HeaderViewActionListener
{
    final String logTag = IsThisCorrectActivity.class.getSimpleName();

    Context             applicationContext;
    private Context     activityContext;
    SharedPreferenceManager preferenceManager;
    private SessionManager  sessionManager;
    private DatabaseHandler dbHandler;

    /**
     * Stays null until loadContactDetails finds intent extras and a transient member;
     * submitRegistration calls registerUser on it.
     */
    private Member member             = null;

    private XtrHeaderView           headerView;
    private XtrClearableEditText    fullNameEditText;
    private XtrClearableEditText    phoneEditText;
    private XtrClearableEditText    emailEditText;
    private XtrClearableEditText    passwordEditText;
    private RelativeLayout          setPasswordLayout;
    private LinearLayout            showHidePasswordLayout;
    private LinearLayout            registerNormalLayout;
    private LinearLayout            registerManuallyLayout;
    private ImageView               showHidePasswordIcon;

    private TextView                hidePasswordText;
    private TextView                showPasswordText;
    private TextView                termsTextView;
    private CheckBox                agreeCheckBox;

    protected Button  signupButton;

    /**
     * 0 means the password is masked and 1 means it is shown as plain text; only the show/hide
     * branch of onClick flips it.
     */
    private int passwordVisible = 0;

    /**
     * encounterId comes from the intent extras and is passed to registerUser. phone and email hold
     * the trimmed primary contacts, and phone decides the screen mode. password is set on submit
     * and saved to preferences on success.
     */
    private String encounterId;
    private String phone;
    String email;
    String password;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_is_this_correct);

        activityContext = this;
        applicationContext = getApplicationContext();

        // Both are per-application singletons, and the cast on the next line requires the
        // Application object to be a CoreSystemContext.
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(applicationContext);
        sessionManager = SessionManager.getSessionManagerInstance(applicationContext);
        dbHandler = ((CoreSystemContext)applicationContext).getDbHandler();
        headerView = (XtrHeaderView)findViewById(R.id.inHeader);

        headerView.setBackButtonIcon(R.drawable.ic_back_white);
        headerView.setBackground(ContextCompat.getDrawable(applicationContext,R.drawable.transparent_header_view_bg));
        headerView.setHeaderTitleColor(ContextCompat.getColor(applicationContext,R.color.xtr_white));

        headerView.setActionListener(this);

        fullNameEditText    = (XtrClearableEditText) findViewById(R.id.edtClrUserFullName);
        phoneEditText   = (XtrClearableEditText) findViewById(R.id.edtClrUserPhone);
        emailEditText   = (XtrClearableEditText) findViewById(R.id.edtClrUserEmailId);
        passwordEditText    = (XtrClearableEditText) findViewById(R.id.edtClrSetPassword);
        setPasswordLayout   = (RelativeLayout) findViewById(R.id.rltUserSetPassword);
        showHidePasswordLayout  = (LinearLayout) findViewById(R.id.lnr_show_hide_password) ;
        showHidePasswordIcon    = (ImageView)findViewById(R.id.img_show_hide_password);
        showPasswordText        = (TextView)findViewById(R.id.txt_show_password);

        hidePasswordText        = (TextView)findViewById(R.id.txt_hide_password);
        agreeCheckBox   = (CheckBox)findViewById(R.id.chkAgree);
        termsTextView   = (TextView)findViewById(R.id.txtTermsConditions);
        signupButton    = (Button)findViewById(R.id.btnSignup);

        registerNormalLayout    = (LinearLayout)findViewById(R.id.lnrRegisterNormal);
        registerManuallyLayout  = (LinearLayout)findViewById(R.id.lnrRegisterManually);

        // The button starts disabled, and only the agree-box listener below enables it.
        signupButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
        signupButton.setEnabled(false);

        showHidePasswordLayout.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        termsTextView.setClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The leading space keeps the link text apart from any text already in the view.
        termsTextView.append(" ");

        //Terms and Conditions
        String terms = getString(R.string.TermsAndCondition);
        // The terms text is underlined with Html.fromHtml and followed by " and ", so the privacy
        // link appended later reads after it. The color and click spans run from offset 0 to
        // terms.length().
        SpannableString termsAndCondition = new SpannableString(TextUtils.concat(Html.fromHtml("<u> " + terms + " </u>"), " and "));
        int start = 0;
        int end = terms.length();
        int color = getResources().getColor(R.color.hyper_link_text_color);

        termsAndCondition.setSpan(new ForegroundColorSpan(color), start, end, 0);
        // Tapping the terms span opens WebViewActivity with action LoadEULA and the terms header
        // title. CLEAR_TOP reuses an existing instance in the stack.
        ClickableSpan termsAndContionClick = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent startIntent = new Intent(IsThisCorrectActivity.this,WebViewActivity.class);
                startIntent.putExtra("action","LoadEULA");
                startIntent.putExtra("title",getString(R.string.HeaderTermsAndCondition));
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            }
        };
        termsAndCondition.setSpan(termsAndContionClick, start, end, 0);
        termsTextView.append(termsAndCondition);

        //Privacy Policy
        SpannableString privacyPolicy = new SpannableString(Html.fromHtml("<u> " + getString(R.string.PrivacyPolicy) + " </u>"));

        // The span end is the privacy string's length, or 0 when that string is empty, so no span
        // is applied.
        end = TextUtils.isEmpty(getString(R.string.PrivacyPolicy)) ? 0 : getString(R.string.PrivacyPolicy).length();

        privacyPolicy.setSpan(new ForegroundColorSpan(color), start, end, 0);
        // Like the terms span, but sends action LoadPrivacyPolicy with the privacy header title.
        ClickableSpan privacyPolicyClick = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent startIntent = new Intent(IsThisCorrectActivity.this,WebViewActivity.class);
                startIntent.putExtra("action","LoadPrivacyPolicy");
                startIntent.putExtra("title",getString(R.string.HeaderPrivacyPolicy));
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            }
        };
        privacyPolicy.setSpan(privacyPolicyClick, start, end, 0);
        termsTextView.append(privacyPolicy);

        // Pressing Done on the password keyboard is routed to onEditorAction.
        passwordEditText.getEditText().setOnEditorActionListener(this);
        agreeCheckBox.setVisibility(View.VISIBLE);
        // Mirrors the check state onto the signup button, swapping both its background and its
        // enabled flag, so the button cannot be pressed until the terms are accepted.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signupButton.setBackground(getResources().getDrawable(R.drawable.submit_button_bg));
                    signupButton.setEnabled(true);
                }
                else {
                    signupButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
                    signupButton.setEnabled(false);
                }
            }
        });

        // Runs last because it writes into the views found above.
        loadContactDetails();
    }
    //Masks all but the last four digits of the phone number
    private void maskPhoneNumber(String phoneNUmber)
    {
        // Numbers shorter than four characters are left as they are, so the full number already
        // set in the field stays visible.
        if (phoneNUmber.length() >= 4) {
            StringBuilder  stringBuilder = new StringBuilder(phoneNUmber);

            int i = 0;
            // Every character before the last four becomes '*'. For example, "9876543210" has
            // length 10, so indexes 0 to 5 are replaced and the result is "******3210".
            while (i < (stringBuilder.length() - 4)) {
                stringBuilder = stringBuilder.replace(i, i + 1, "*");
                i++;
            }
            phoneEditText.setText(stringBuilder.toString());
        }
    }

    //Masks the local part of the email id after its first two characters
    private void maskEmail(String emailId) {
        // Text without "@" splits into one part, and the method returns with the field unmasked.
        // With more than one "@", only the first two parts are used, so anything after the second
        // "@" is dropped.
        String[] emailSplit = emailId.split("@");
        if (emailSplit.length < 2) {
            return;
        }
        String emailLine = emailSplit[0];
        String aboutMail = emailSplit[1];

        if (emailLine.length() >= 2) {
            StringBuilder  stringBuilder = new StringBuilder(emailLine);

            int i = 2;
            while (i < (stringBuilder.length())) {
                stringBuilder = stringBuilder.replace(i, i + 1, "*");
                i++;
            }
            emailLine = stringBuilder.toString();
            stringBuilder = new StringBuilder();
            stringBuilder.append(emailLine).append("@").append(aboutMail);
            emailEditText.setText(stringBuilder.toString());
        }
    }

    ///Loads the contact details of Member
    private void loadContactDetails()
    {
        // Without extras nothing is loaded: the fields stay empty, member stays null, and phone
        // stays null, so the button leads to manual registration.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            encounterId = bundle.getString("encounterId");
            member = new Member();
            // The new Member() above is replaced at once by the transient member held by the
            // application context, which may be null.
            member = ((CoreSystemContext)applicationContext).getTransientMemberObjectForRegistration();

            if (member != null)
            {
                List<PersonContact> contacts = member.getPersonContacts();
                // Only primary contacts count. Code "X_400" fills email and "CP" fills phone, and
                // a later primary contact with the same code overwrites an earlier one.
                for (PersonContact personContact : contacts) {
                    if (personContact.isPrimary()) {
                        if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400"))
                        {
                            email = personContact.getContact().trim();
                        }
                        else if (personContact.getTelecomEquipmentTypeMlovCode().equals("CP"))
                        {
                            phone = personContact.getContact().trim();
                        }
                    }
                }

                StringBuilder name = new StringBuilder();
                name.append(member.getFname()).append(" ").append(member.getLname());
                fullNameEditText.setText(name.toString());
                // The raw values go into the fields first, and the mask methods read them back
                // from the fields and overwrite them with masked text.
                phoneEditText.setText(phone);
                emailEditText.setText(email);
                ///Mask the phone number
                maskPhoneNumber(phoneEditText.getText().toString());
                //Mask the email
                maskEmail(emailEditText.getText().toString());

                // Exactly ten characters selects password registration with the normal layout.
                // Anything else, including null, hides the password section and shows the manual
                // layout with the register-manually label.
                if (phone != null && phone.length() == 10) {
                    signupButton.setText(getString(R.string.Signup));
                    setPasswordLayout.setVisibility(View.VISIBLE);
                    registerNormalLayout.setVisibility(View.VISIBLE);
                    registerManuallyLayout.setVisibility(View.GONE);
                } else {
                    signupButton.setText(getString(R.string.register_manually));
                    setPasswordLayout.setVisibility(View.GONE);
                    registerNormalLayout.setVisibility(View.GONE);
                    registerManuallyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void submitRegistration() {
         // The trimmed length is checked first for empty and then for fewer than six characters;
         // each case shows its own toast and makes no request.
         password = passwordEditText.getText().toString().trim();
        if (password.length() == 0) {
            Toast.makeText(applicationContext, getString(R.string.toast_please_enter_a_password), Toast.LENGTH_LONG).show();
        }
        else if (password.length() < 6) {
            Toast.makeText(applicationContext, getString(R.string.toast_please_enter_a_password_more_than_), Toast.LENGTH_LONG).show();
        }
        else {
            // Sends the unmasked email and the password, together with encounterId and the member,
            // and the outcome arrives in one of the two callbacks below.
            member.registerUser(applicationContext, email, password,encounterId,member, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                @Override
                public void onResponse(String response,String from) {
                    try
                    {
                        // A missing key or malformed JSON throws. The exception is only logged,
                        // the steps after the failing one never run, and the screen stays open.
                        JSONObject jsonObject1 = new JSONObject(response);

                        preferenceManager.addStringValue("TOKEN", jsonObject1.getString("token"));

                        preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", jsonObject1.getBoolean("isCellPhoneVerified"));
                        preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", jsonObject1.getBoolean("isEmailVerified"));
                        preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", jsonObject1.getBoolean("isRegistrationPartial"));
                        preferenceManager.addStringValue("USERID", jsonObject1.getString("userId").toString());
                        preferenceManager.addStringValue("PERSONID", jsonObject1.getString("personId").toString());

                        // The email is stored as both the user name and the user email.
                        preferenceManager.addStringValue("USER_NAME",email );
                        preferenceManager.addStringValue("USER_EMAIL", email);
                        preferenceManager.addStringValue("PASSWORD", password);

                        preferenceManager.addStringValue("USER_PHONE",jsonObject1.getString("personalCellPhone"));
                        preferenceManager.commitChanges();

                        // Closes this screen, then opens SetOTPActivity with from "Registration"
                        // and stagingType "ACT_MOB".
                        finish();
                        Intent registrationIntent = new Intent(IsThisCorrectActivity.this,SetOTPActivity.class);
                        //Action
                        registrationIntent.putExtra("from","Registration");
                        //Staging Type
                        registrationIntent.putExtra("stagingType","ACT_MOB");
                        startActivity(registrationIntent);

                    } catch (Exception e) {
                        PrxLogger.e(logTag, e.getMessage());
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A null error or an error without a message shows nothing.
                    if (error != null && error.getMessage() != null) {
                    // An error whose message is "1718" opens a dialog titled with
                    // UserAlreadyExistDialogTitle. Its click listener opens LoginActivity with the
                    // email as userName and closes this screen.
                    if (error.getMessage().equals("1718")) {
                        DeviceUtilities.showConfirmationDialog(IsThisCorrectActivity.this, getString(R.string.UserAlreadyExistDialogTitle),
                                XtrErrorHelper.getMessage(error, applicationContext), "Ok", "Login", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                        loginIntent.putExtra("userName",email);
                                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(loginIntent);
                                        finish();
                                    }
                                });

                    }

                    else {

                        // Any other error message is turned into text by XtrErrorHelper and shown
                        // as a short toast on the UI thread; the "" + guards against a null
                        // message.
                        final String message = XtrErrorHelper.getMessage(error, applicationContext);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(applicationContext, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                }
            });
        }

    }

    @Override
    public void onClick(View view)
    {
        //Show or hide the password
        if(view == showHidePasswordLayout)
        {
            // Flips between the password transformation and plain text, swapping the icon and the
            // show/hide labels to match.
            if (passwordVisible == 1)
            {
                showHidePasswordIcon.setImageResource(R.drawable.ic_show_password);
                hidePasswordText.setVisibility(View.INVISIBLE);
                showPasswordText.setVisibility(View.VISIBLE);
                passwordVisible = 0;
                passwordEditText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end of the text, because changing the transformation
                // method can reset the selection.
                passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
            }
            else
            {
                showHidePasswordIcon.setImageResource(R.drawable.ic_hide_password);
                hidePasswordText.setVisibility(View.VISIBLE);
                showPasswordText.setVisibility(View.INVISIBLE);
                passwordVisible = 1;
                passwordEditText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
            }
        }
        else if(view.getId() == R.id.btnSignup)
        {
            // Uses the same ten-character test as loadContactDetails, so the action matches the
            // button label set there. Other cases open SetDetailsActivity, passing this class's
            // simple name as "from".
            if (phone != null && phone.length() == 10) {
                submitRegistration();
            } else {
                    Intent registeIntent = new Intent(activityContext, SetDetailsActivity.class);
                    registeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    registeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //Puts the class name from which the user has come into the new activity
                    registeIntent.putExtra("from", getClass().getSimpleName());
                    startActivity(registeIntent);
            }
        }
    }

    /**
     * Shares navigateToSplash with the hardware back key and the header back button, so all three
     * leave this screen the same way.
     */
    public void doBackPress(View view)
    {
        navigateToSplash();
    }

    @Override
    public void onBackPressed()
    {
        navigateToSplash();
    }



    private void navigateToSplash()
    {
        Class calledActivity = null;

        try
        {
            // Builds the class name from the application package name and SplashScreenActivity's
            // simple name, so the lookup succeeds only when that package name matches the class's
            // Java package. On failure the stack trace is printed and calledActivity stays null.
            calledActivity =  Class.forName(applicationContext.getPackageName()+"." + SplashScreenActivity.class.getSimpleName());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Intent registerIntent = new Intent(IsThisCorrectActivity.this,calledActivity);
        registerIntent.putExtra("from", SplashScreenActivity.class.getSimpleName());
        // CLEAR_TOP with NEW_TASK clears the activities above the splash screen. This screen
        // finishes, and the back animation runs after.
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(registerIntent);
        finish();
        backPressAnim();
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        // Returns true only when the Done key on the password field triggered a submit; otherwise
        // the keyboard's default handling goes on.
        boolean isTriggerNeeded = false;
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            if(textView.getId() == passwordEditText.getEditText().getId())
            {
                // Mirrors the disabled signup button: Done submits only after the terms are
                // accepted.
                if (agreeCheckBox.isChecked()) {
                    submitRegistration();
                    isTriggerNeeded = true;
                }
            }
        }
        return isTriggerNeeded;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These locals shadow the phone and email fields. They are used only to check that the
        // scanned member has both contacts before the screen reloads.
        String phone = null;
        String Email = null;
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // 137 is the request code passed to startActivityForResult in
                    // onRightButtonActionClick.
                    case 137:
                        //load contact details again after scanning the QR code
                        Member member = new Member();
                        member = ((CoreSystemContext)applicationContext).getTransientMemberObjectForRegistration();
                        if (member != null) {
                            List<PersonContact> contacts = member.getPersonContacts();
                            for (PersonContact personContact : contacts) {
                                if (personContact.isPrimary()) {
                                    if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
                                        Email = personContact.getContact().trim();
                                    } else if (personContact.getTelecomEquipmentTypeMlovCode().equals("CP")) {
                                        phone = personContact.getContact().trim();
                                    }
                                }
                            }
                            // If either contact is null or empty, a toast names what the QR code
                            // lacked: both, the phone only, or the email only. Only when both are
                            // present does loadContactDetails rerun. That reload reads the
                            // original intent extras again, so it does nothing if the screen was
                            // opened without extras.
                            if (Email == null || phone == null || Email.length() <= 0 || phone.length() <= 0) {
                                if (TextUtils.isEmpty(Email) && TextUtils.isEmpty(phone)) {
                                    Toast.makeText(applicationContext, getString(R.string.toast_contact_number_and_email_id_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
                                } else if (TextUtils.isEmpty(phone)) {
                                    Toast.makeText(applicationContext, getString(R.string.toast_contact_number_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
                                } else if (TextUtils.isEmpty(Email)) {
                                    Toast.makeText(applicationContext, getString(R.string.toast_email_id_is_not_available_in_QR_code), Toast.LENGTH_LONG).show();
                                }
                            }else{
                                loadContactDetails();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The superclass is always called, including for cancelled results and other request
        // codes.
        super.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void onBack() {
        navigateToSplash();
    }
    /**
     * Profile, address, right-image and left-button header actions are left empty on this screen.
     */
    @Override
    public void onProfileImageClick()
    {

    }
    @Override
    public void onAddressLabelClick()
    {

    }

    @Override
    public void onRightImageActionClick()
    {

    }

    @Override
    public void onRightImageExtraActionClick()
    {

    }

    @Override
    public void onLeftButtonActionClick()
    {

    }

    @Override
    public void onRightButtonActionClick()
    {
        //Opens the QR code scanner
        Intent qrScanner = new Intent(activity, XtrQRCodeScannerActivity.class);
        qrScanner.putExtra("action", UserDefinedActions.REGISTER_BY_QR_CODE.toString());
        qrScanner.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(qrScanner, 137);
    }
}
