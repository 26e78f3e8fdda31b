/*
 * Collects an email address, and for one package a user name as well, and sends a password reset
 * request through SessionManager. onCreate wires up the header, the fields and the listeners. The
 * send button and the keyboard Done action on the email field both lead to sendResetRequest, which
 * validates the input and then calls resetPassword with a callback that moves its work back to the
 * UI thread. While the agree box is checked, the user name field is a copy of the email and is
 * refreshed on every email edit. Every back action leaves through finishScreen.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;

/**
 * Screen for requesting a password reset by email. Only when the package name is
 * "com.selsadex.ruby" does it also ask for a user name and show the same-as-email row.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, XtrHeaderView.HeaderViewActionListener {

    /**
     * Used for the package name checks and to get the SessionManager instance.
     */
    private Context applicationContext;
    private Activity activityContext;

    XtrButton sendButton;

    XtrClearableEditText emailField, userNameField;

    /**
     * Fetched once in onCreate; sendResetRequest calls resetPassword on it.
     */
    private SessionManager sessionManager;
    /**
     * When checked, the user name field mirrors the email field through the listeners set in
     * onCreate.
     */
    CheckBox agreeCheckBox;
    private View viewLine1, viewLine2,viewLine3;
    private LinearLayout sameAsEmailLayout;

    private XtrHeaderView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.forgot_password_layout);

        applicationContext = getApplicationContext();
        activityContext = ForgotPasswordActivity.this;
        sessionManager = SessionManager.getSessionManagerInstance(applicationContext);
        sendButton = (XtrButton) findViewById(R.id.btnSend);
        headerView = (XtrHeaderView) findViewById(R.id.inHeader);
        headerView.setHeaderTitle(getString(R.string.ForgotPassword));
        headerView.setBackButtonIcon(R.drawable.ic_back_white);
        headerView.setBackground(getResources().getDrawable(R.drawable.transparent_header_view_bg));
        headerView.setHeaderTitleColor(getResources().getColor(R.color.xtr_white));
        headerView.setActionListener(ForgotPasswordActivity.this);
        // The button starts with the disabled look. Only its background follows the email text;
        // the button itself stays enabled.
        sendButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
        emailField = (XtrClearableEditText) findViewById(R.id.edtClrEmail);
        userNameField = (XtrClearableEditText) findViewById(R.id.edtClrUserName);
        sameAsEmailLayout = (LinearLayout) findViewById(R.id.lnrSameAsEmail);
        agreeCheckBox = (CheckBox) findViewById(R.id.chkAgree);
        viewLine1 = findViewById(R.id.viewLine1);
        viewLine2 = findViewById(R.id.viewLine2);
        viewLine3 = findViewById(R.id.viewLine3);

        // The package name decides the form. The user name field, its divider viewLine2 and the
        // same-as-email row are hidden unless the package is "com.selsadex.ruby".
        if (applicationContext.getPackageName().equalsIgnoreCase("com.selsadex.ruby")) {
            userNameField.setVisibility(View.VISIBLE);
        } else {
            userNameField.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            sameAsEmailLayout.setVisibility(View.GONE);
        }

        emailField.getEditText().setOnEditorActionListener(this);
        emailField.getEditText().addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs before the edit and sees the old text, so afterTextChanged overrides its choice
            // at once. The background that stays reflects the text after the edit.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() != 0) {
                    sendButton.setBackground(getResources().getDrawable(R.drawable.bottom_submit_button_bg));
                } else {

                    sendButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
                }
            }

            // Example: typing the first character into an empty field switches to the active
            // background, and deleting the last character switches back.
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    sendButton.setBackground(getResources().getDrawable(R.drawable.bottom_submit_button_bg));
                } else {
                    sendButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
                }
                // Copies the whole email on every edit, so the user name never lags behind while
                // the box is checked.
                if(agreeCheckBox.isChecked()){
                    userNameField.setText(emailField.getText().toString());
                }
            }
        });

        userNameField.getEditText().addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The button is always enabled. Tapping it with an empty email still reaches
        // sendResetRequest, which shows the validation toast.
        sendButton.setEnabled(true);

        sendButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking the box copies the current email once, and afterTextChanged keeps the
                // two in step after that. Unchecking clears the user name; it does not restore
                // what was typed before.
                if (isChecked) {
                    userNameField.setText(emailField.getText().toString());
                } else {
                    userNameField.setText("");
                }
            }
        });
    }

    /**
     * Shared exit for onBackPressed, doBackPress and the header's onBack: finish first, then play
     * backPressAnim.
     */
    private void finishScreen() {
        finish();
        backPressAnim();
    }

    public void onBackPressed() {
        finishScreen();
    }

    public void doBackPress(View v) {
        finishScreen();
    }

    /**
     * Checks the input in order and stops at the first failure with a toast. Otherwise it starts
     * the reset call with the trimmed email; userName is passed on as received, and both callers
     * trim it already.
     */
    private void sendResetRequest(String email, String userName) {

        // The email toast shows only when the trimmed email is empty, because an empty string
        // cannot match the pattern and both sides then hold. Example: "  " gives the toast, while
        // "abc" goes on to the next check.
        if ((email.trim().length() == 0
                && !email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"))) {
            DeviceUtilities.showToastWithMessage(
                    ForgotPasswordActivity.this, getString(R.string.EnterValidEmail)
            );
        }
        else if((applicationContext.getPackageName().equalsIgnoreCase("com.selsadex.ruby") &&
                userNameField.getText().toString().length()==0)){

            // The user name is required only for the ruby package. It is read from the field
            // itself, not from the userName argument.
            DeviceUtilities.showToastWithMessage(
                    ForgotPasswordActivity.this, getString(R.string.EnterUserName)
            );
        } else {
            // The header spinner stays on until one of the two callbacks turns it off.
            headerView.showProgressBar(true);
            sessionManager.resetPassword(email.trim(), userName,
                    new XtrAPIRequestHandler.XtrAPIResponseListener() {

                        @Override
                        public void onResponse(String response, String log) {
                            // The callback may run off the main thread, so all view work is posted
                            // with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headerView.showProgressBar(false);
                                    headerView.setRightButtonAction("");

                                    String message = getString(R.string.LinkSentToEmail);
                                    DeviceUtilities.showToastWithMessage(
                                            ForgotPasswordActivity.this, message
                                    );

                                    // Success leaves with a plain finish, without the
                                    // backPressAnim that finishScreen adds.
                                    finish();
                                }
                            });

                        }

                        @Override
                        public void onError(final VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PrxLogger.i("TAG", "ERROR, message = " + error.getMessage());

                                    headerView.showProgressBar(false);
                                    headerView.setRightButtonAction("");
                                    // An error whose message is exactly "1401" keeps the screen
                                    // open with the unregistered-email toast so the user can
                                    // correct the address. Any other error closes the screen
                                    // without a message.
                                    if ("1401".equals(error.getMessage())) {
                                        DeviceUtilities.showToastWithMessage(
                                                ForgotPasswordActivity.this,
                                                getString(R.string.UnregisteredEmail)
                                        );

                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }

                    }
            );
        }
        if (email.length() > 0) {
            email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action from the email field's inner EditText is handled. Returning true
        // consumes it; anything else returns false and gets the default IME handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v.getId() == emailField.getEditText().getId()) {
                sendResetRequest(emailField.getText().toString(), userNameField.
                        getText().toString().trim());
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onBack() {
        finishScreen();
    }

    /**
     * Header actions other than back have no effect on this screen.
     */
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
    public void onLeftButtonActionClick() {

    }

    @Override
    public void onRightButtonActionClick() {

    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void onClick(View v) {
        // Reads both fields the same way as onEditorAction, so the button and the keyboard Done
        // key send identical requests.
        if(v == sendButton) {
            sendResetRequest(emailField.getText().toString(), userNameField.getText()
                    .toString().trim());
        }
    }

}
