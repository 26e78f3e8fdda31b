/*
 * Lets a user replace their password using a current-password field and a new-password field, both
 * of which drop emoji-type input; the submit button is enabled only while both fields are
 * non-empty. On submit, onClick runs a fixed chain of checks: the current password must match the
 * stored one, and the new password must be non-empty, different from it and pass the rules in
 * checkPasswordValidation. The chain stops at the first failure with a field error or a toast. A
 * failed rule check leaves its findings in requirementMessage and missingRequirements, which
 * checkSecurityValidations then turns into one toast, so the two must run in that order. Only
 * after a confirmation dialog does it call SessionManager.setNewPassword, clearing session data on
 * success and restoring the button on error.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

/**
 * The fragment is its own click and editor-action listener, so every view registered in
 * onActivityCreated goes through the single onClick below, which tells them apart by view id.
 */
public class SetNewPasswordFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Shared by both password fields. An InputFilter that returns an empty string replaces the
     * whole inserted range, so a paste with one emoji anywhere in it is discarded entirely, not
     * just that character.
     */
    public static InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            /*Rejects input containing surrogate or other-symbol characters (e.g. emoji), allows the rest*/
            for (int index = start; index < end; index++) {
                // Characters outside the Basic Multilingual Plane reach Java as surrogate pairs,
                // so testing each char for SURROGATE catches those emoji even though OTHER_SYMBOL
                // alone would not.
                int type = Character.getType(source.charAt(index));
                if ((type == Character.SURROGATE) || (type == Character.OTHER_SYMBOL)) {
                    return "";
                }
            }
            // Returning null tells the framework to keep the inserted text unchanged.
            return null;
        }
    };

    private TextView txtHeader;
    private ImageButton imgLeft;
    XtrButton btnSetPassword;
    private LinearLayout lnrShowHidePassword, lnrShowHideCurrentPassword;
    private ImageView imgShowHidePassword, imgShowHideCurrentPassword;
    private TextView txtHidePassword, txtShowPassword, txtHideCurrentPassword, txtShowCurrentPassword;
    /**
     * pbLoading and progressBar are both looked up from R.id.pbLoading in onCreateView, so they
     * refer to the same spinner; showing or hiding either affects that one view.
     */
    private ProgressBar pbLoading;
    /**
     * 0 means the new-password text is masked and 1 means it is shown in plain text; each tap on
     * its toggle in onClick flips the value.
     */
    private int newPasswordVisibility = 0;
    /**
     * Same 0 masked / 1 shown convention as newPasswordVisibility, for the current-password field.
     */
    private int currentPasswordVisibility = 0;
    private XtrClearableEditText edtNewPassword, edtCurrentPassword;
    private SessionManager sessionManager;
    /**
     * Application context, set in onActivityCreated and used there to obtain the session and
     * preference singletons.
     */
    private Context context;
    ProgressBar progressBar;
    private SharedPreferenceManager preferenceManager;
    /**
     * Written by checkCurrentPassword and read immediately afterwards in onClick; it holds only
     * the result of the most recent check.
     */
    private Boolean isCurrentPasswordValid = false;
    /**
     * Filled by checkPasswordValidation with one entry per failed rule, in rule order. Entries
     * added after the first carry a leading space so they can be joined without extra spacing.
     */
    private ArrayList<String> missingRequirements = new ArrayList<String>();
    /**
     * requirementMessage collects failed rules other than maximum length, joined with " _ "
     * separators that checkSecurityValidations later rewrites into commas and an ampersand.
     * maxLengthMessage holds the over-length text.
     */
    private String requirementMessage = "", maxLengthMessage = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and binds views here; filters and listeners are attached in
        // onActivityCreated, once the activity is available.
        View view = inflater.inflate(R.layout.fragment_set_new_password, container, false);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        imgLeft = (ImageButton) view.findViewById(R.id.imgLeft);
        imgLeft.setVisibility(View.VISIBLE);
        btnSetPassword = (XtrButton) view.findViewById(R.id.btnSetPassword);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        edtNewPassword = (XtrClearableEditText) view.findViewById(R.id.edtNewPassword);
        lnrShowHidePassword = (LinearLayout) view.findViewById(R.id.lnr_show_hide_password);
        imgShowHidePassword = (ImageView) view.findViewById(R.id.img_show_hide_password);
        txtShowPassword = (TextView) view.findViewById(R.id.txt_show_password);
        txtHidePassword = (TextView) view.findViewById(R.id.txt_hide_password);
        edtCurrentPassword = (XtrClearableEditText) view.findViewById(R.id.edtCurrentPassword);
        lnrShowHideCurrentPassword = (LinearLayout) view.findViewById(R.id.lnr_showhide_password);
        imgShowHideCurrentPassword = (ImageView) view.findViewById(R.id.img_showhide_password);
        txtShowCurrentPassword = (TextView) view.findViewById(R.id.txt_showpassword);
        txtHideCurrentPassword = (TextView) view.findViewById(R.id.txt_hidepassword);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returning false reports the IME action as not consumed, so the field keeps its default
        // editor-action behaviour.
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setFilters replaces the field's whole filter array, so at this point each field carries
        // only the emoji filter.
        edtCurrentPassword.getEditText().setFilters(new InputFilter[]{emojiFilter});
        edtNewPassword.getEditText().setFilters(new InputFilter[]{emojiFilter});
        // getActivity() is attached at this lifecycle point; its application context is kept so
        // the singletons do not hold on to the activity.
        context = getActivity().getApplicationContext();
        sessionManager = SessionManager.getSessionManagerInstance(context);
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        txtHeader.setText(getString(R.string.set_password_screen_header));
        imgLeft.setOnClickListener(this);
        btnSetPassword.setOnClickListener(this);
        lnrShowHidePassword.setOnClickListener(this);
        lnrShowHideCurrentPassword.setOnClickListener(this);
        // Sets the new-password field's maximum length to 15, the same upper bound
        // checkPasswordValidation enforces.
        edtNewPassword.setEditTextMaxLength(15);
        edtCurrentPassword.getEditText().setOnEditorActionListener(this);
        edtCurrentPassword.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each field's watcher also checks the other field. As a result, the button is
                // enabled only when both are non-empty, whichever field is being typed in, and
                // clearing either one disables it again.
                if (s.length() > 0 && edtNewPassword.getEditText().getText().length()>0)
                {
                    // Skips the update when the fragment is no longer attached, since the drawable
                    // lookup needs the activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.submit_button_bg));
                                btnSetPassword.setEnabled(true);
                            }
                        });
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disable_submit_button_bg));
                                btnSetPassword.setEnabled(false);
                            }
                        });
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtNewPassword.getEditText().setOnEditorActionListener(this);
        edtNewPassword.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the current-password watcher: the button is enabled only if this field
                // and the current-password field both have text.
                if (s.length() > 0 && edtCurrentPassword.getEditText().getText().length()>0 )
                {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.submit_button_bg));
                                btnSetPassword.setEnabled(true);
                            }
                        });
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disable_submit_button_bg));
                                btnSetPassword.setEnabled(false);
                            }
                        });
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Compares the entered text as a plain string with the value from SharedPreferenceManager. The
     * outcome is stored in isCurrentPasswordValid instead of being returned.
     */
    public void checkCurrentPassword(String password)
    {
       if(password.equals(preferenceManager.getStoredPass()))
       {
           isCurrentPasswordValid=true;
       } else
           isCurrentPasswordValid=false;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Tests six rules in a fixed order: at least 8 characters, at most 15, a lowercase letter, an
     * uppercase letter, a digit and a special character. It records every failed rule instead of
     * stopping at the first. Example: "abcdefg1!" lacks only an uppercase letter, so
     * requirementMessage becomes "1 upper case letter (A-Z)", missingRequirements holds that
     * single entry, and the method returns false.
     */
    public boolean checkPasswordValidation(String password){

         boolean valid=false;
         // Clearing requirementMessage and the list at the start means each call reports only the
         // password passed in.
         requirementMessage="";
         boolean flag=true;
         missingRequirements.clear();
            // A password cannot be both under 8 and over 15 characters, so at most one length
            // entry is ever recorded.
            if(password.length() < 8)
            {
                if(requirementMessage.isEmpty()) {

                    requirementMessage = "8-15 characters";
                    missingRequirements.add(requirementMessage);
                    flag=false;
                }
                else {

                    requirementMessage= requirementMessage+" _ 8-15 characters";
                    missingRequirements.add(" 8-15 characters");
                    flag=false;
                }
            }

            // The over-length text goes into maxLengthMessage and the list but not into
            // requirementMessage. That is why checkSecurityValidations builds its over-length
            // toast from missingRequirements.
            if(password.length() > 15)
            {
                if(maxLengthMessage.isEmpty()) {

                    maxLengthMessage = "The password can have a maximum of 15 characters";
                    missingRequirements.add(maxLengthMessage);
                    flag=false;
                }
                else {

                    maxLengthMessage= "The password can have a maximum of 15 characters";
                    missingRequirements.add(maxLengthMessage);
                    flag=false;
                }
            }

            // matches() must match the whole string, hence the surrounding ".*"; the test passes
            // if any character is a to z.
            if(!password.matches(".*[a-z].*")) {

                if (requirementMessage.isEmpty()) {

                    requirementMessage = "1 lower case letter (a-z)";
                    missingRequirements.add(requirementMessage);
                    flag=false;

                } else {

                    requirementMessage = requirementMessage + " _ 1 lower case letter (a-z)";
                    missingRequirements.add(" 1 lower case letter (a-z)");
                    flag=false;
                }
            }
            if(!password.matches(".*[A-Z].*"))
            {
                if(requirementMessage.isEmpty()){

                    requirementMessage="1 upper case letter (A-Z)";
                    missingRequirements.add(requirementMessage);
                    flag=false;
                }
                else {
                    requirementMessage= requirementMessage+" _ 1 upper case letter (A-Z)";
                    missingRequirements.add(" 1 upper case letter (A-Z)");
                    flag=false;
                }

            }
            // \d matches any digit character; the same whole-string matches() pattern is used for
            // each rule.
            if(!password.matches(".*\\d.*"))
            {
                if (requirementMessage.isEmpty()) {

                    requirementMessage = "1 digit (0-9)";
                    missingRequirements.add(requirementMessage);
                    flag=false;
                } else {
                    requirementMessage = requirementMessage + " _ 1 digit (0-9)";
                    missingRequirements.add(" 1 digit (0-9)");
                    flag=false;
                }
            }
            // The class accepts ASCII punctuation plus whitespace (\s), so a space counts as a
            // special character; ",-." is a range covering comma, hyphen and period.
            if(!password.matches(".*[!\\s\"#$%&'()*+,-./:;<=>?@^_`{|}~\\[\\]].*")){
             if (requirementMessage.isEmpty()) {
                 requirementMessage = "1 special character e.g.( @, #, $, !)";
                 missingRequirements.add(requirementMessage);
                  }
         else {
		 requirementMessage = requirementMessage + " _ 1 special character e.g.( @, #, $, !)";
		 missingRequirements.add(" 1 special character e.g.( @, #, $, !)");
            }
    }
            else{
             // valid is set only on this path and takes the value of flag, which is false if any
             // earlier rule failed. The method therefore returns true only when all six rules
             // pass.
             valid=flag;
            }
            return valid;
    }

    /**
     * Shows the failures left by the most recent checkPasswordValidation call as one toast, so it
     * must run right after that check on the same password. The over-15 branch joins
     * missingRequirements; the other branch rewrites requirementMessage.
     */
    public void checkSecurityValidations(){

        if (edtNewPassword.getText().toString().length() > 15) {
            if (requirementMessage != null && !requirementMessage.isEmpty()) {
                maxLengthMessage = maxLengthMessage + "; Also it must contain " + requirementMessage;

            }

            // Example with three entries [max-length text, " 1 upper case letter (A-Z)", " 1 digit
            // (0-9)"] gives "The password can have a maximum of 15 characters ; Also it must
            // contain  1 upper case letter (A-Z) & 1 digit (0-9)" before the final period is
            // added. The max-length text is always first here because the under-8 rule cannot fail
            // alongside it.
            String out ="";
            for(int i=0; i<missingRequirements.size(); i++)
            {
                out+= missingRequirements.get(i);
                // The first entry is followed by " & must contain " when the list has exactly 2
                // entries, " ; Also it must contain " for 3 or more, and nothing for 1. After
                // that, " &" goes before the last entry, " , " between middle entries, and nothing
                // after the last.
                if(i==0)
                    if(missingRequirements.size()==2)
                        out+="" + " & must contain ";
                    else
                    if (missingRequirements.size()>=3)
                        out+="" + " ; Also it must contain ";
                    else
                    {}
                else
                { if(i!=(missingRequirements.size()-2))
                   if (i!=(missingRequirements.size()-1))
                       out += "" + " , ";
                    else
                       out+= "";
                else
                    out+="" + " &";
                }
            }

            DeviceUtilities.showToastWithMessage(getActivity(),out+".");
        } else {

            // Example: "8-15 characters _ 1 digit (0-9) _ 1 special character e.g.( @, #, $, !)".
            // Its last "_" becomes " & " and the remaining "_" becomes ",", giving "8-15
            // characters , 1 digit (0-9)  &  1 special character e.g.( @, #, $, !)". No rule text
            // contains "_", so only separators are changed.
            if(requirementMessage.contains("_")){
                   StringBuilder mr= new StringBuilder(requirementMessage);
                   mr.replace(requirementMessage.lastIndexOf("_"),requirementMessage.lastIndexOf("_")+1," & ");
                   requirementMessage=mr.toString();
                   requirementMessage=requirementMessage.replace("_",",");
            } else if(requirementMessage!= null && requirementMessage.equalsIgnoreCase("1 special character e.g.( @, #, $, !)"))
                   requirementMessage="atleast "+requirementMessage;

            String password_valid_string="The password must contain "+requirementMessage+".";
         DeviceUtilities.showToastWithMessage(getActivity(),password_valid_string);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was tapped: submit, either show/hide toggle, or
        // back.
        int id = v.getId();
        if (id == R.id.btnSetPassword) {
            // The checks run in order (current password present, current password matches, new
            // password present, new password differs, rules pass), and each failure stops the
            // chain with its own error.
            if (DeviceUtilities.isNullOrEmpty(edtCurrentPassword.getEditText().getText().toString())) {
                edtCurrentPassword.getEditText().setError(getString(R.string.PleaseEnterCorrectOldPassword));
                edtCurrentPassword.getEditText().requestFocus();
            } else {
                edtCurrentPassword.getEditText().setError(null);
                checkCurrentPassword(edtCurrentPassword.getEditText().getText().toString());
                if (isCurrentPasswordValid) {
                    edtCurrentPassword.getEditText().setError(null);
                    String password = edtNewPassword.getText().toString();
                    if (!DeviceUtilities.isNullOrEmpty(password)) {
                        // Comparing with the stored value rejects a new password identical to the
                        // current one before any rule is checked.
                        if (!password.equals(preferenceManager.getStoredPass())) {
                            //have to check the condition for new password
                            if (!checkPasswordValidation(edtNewPassword.getText().toString())) {
                                // checkPasswordValidation has just left its findings in the fields
                                // this method reads, so the call order here is what gives the
                                // toast its content.
                                checkSecurityValidations();
                            } else {
                                //set new password api calling after confirmation
                                DeviceUtilities.showConfirmationDialog(getActivity(), getString(R.string.alert), getString(R.string.pop_content), getString(R.string.cancel), getString(R.string.change_password), null,
                                        new View.OnClickListener() {
                                            // The request starts only from this listener, after
                                            // the user confirms in the dialog.
                                            @Override
                                            public void onClick(View v) {

                                                // The spinner is shown and the button disabled
                                                // before the request, so another tap cannot send a
                                                // second request while the first is pending.
                                                pbLoading.setVisibility(View.VISIBLE);
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            progressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.disable_submit_button_bg));
                                                            btnSetPassword.setEnabled(false);
                                                        }
                                                    });
                                                }
                                                // The new password is read from the field again at
                                                // confirmation time, so the text sent is whatever
                                                // the field holds when the user confirms.
                                                sessionManager.setNewPassword(edtNewPassword.getText().toString(), new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                                    @Override
                                                    public void onResponse(String response, String headerInfo) {
                                                        // The response may arrive after the fragment has
                                                        // been detached; each UI step is guarded by an
                                                        // attachment check.
                                                        if (getActivity() != null) {
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                            }
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.submit_button_bg));
                                                                        btnSetPassword.setEnabled(true);
                                                                    }
                                                                });
                                                            }
                                                            // Session data is cleared only after a successful
                                                            // response; the error path leaves the session
                                                            // untouched.
                                                            sessionManager.clearSessionData(getActivity());
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(final VolleyError error) {
                                                        // All error handling runs inside one runnable on the
                                                        // UI thread, and only if the fragment is still
                                                        // attached when the error arrives.
                                                        if (getActivity() != null) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    // Falls back to an empty toast message when the
                                                                    // error or its message is null; otherwise
                                                                    // XtrErrorHelper maps the raw message to the text
                                                                    // shown.
                                                                    String errorMsg = "";
                                                                    if (error != null && error.getMessage() != null) {
                                                                        errorMsg = XtrErrorHelper.getMessage(error.getMessage());
                                                                    }
                                                                    DeviceUtilities.showToastWithMessage(getActivity(), errorMsg);
                                                                    if (pbLoading != null)
                                                                        pbLoading.setVisibility(View.GONE);

                                                                    if (getActivity() != null) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }

                                                                    if (getActivity() != null) {
                                                                        btnSetPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.submit_button_bg));
                                                                        btnSetPassword.setEnabled(true);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });


                                            }
                                        });
                            }
                        } else {
                            DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterDifferentPassword));
                        }
                    } else {
                        DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterPassword));

                    }

                } else {

                    edtCurrentPassword.getEditText().setError(getString(R.string.PleaseEnterCorrectOldPassword));

                    edtCurrentPassword.getEditText().requestFocus();

                }

            }

        } else if (id == R.id.lnr_show_hide_password) {
            // Tapping while the text is shown masks it again with PasswordTransformationMethod.
            // Tapping while it is masked switches to HideReturnsTransformationMethod, which
            // displays the characters.
            if (newPasswordVisibility == 1) {
                imgShowHidePassword.setImageResource(R.drawable.ic_show_password);
                txtHidePassword.setVisibility(View.INVISIBLE);
                txtShowPassword.setVisibility(View.VISIBLE);
                newPasswordVisibility = 0;
                edtNewPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end of the text after the transformation method is
                // swapped, so editing continues after the last character.
                edtNewPassword.getEditText().setSelection(edtNewPassword.getText().length());
            } else {
                imgShowHidePassword.setImageResource(R.drawable.ic_hide_password);
                txtHidePassword.setVisibility(View.VISIBLE);
                txtShowPassword.setVisibility(View.INVISIBLE);
                newPasswordVisibility = 1;
                edtNewPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                edtNewPassword.getEditText().setSelection(edtNewPassword.getText().length());
            }
        } else if (id == R.id.lnr_showhide_password) {
            // Same toggle for the current-password field, driven by currentPasswordVisibility.
            if (currentPasswordVisibility == 1) {
                imgShowHideCurrentPassword.setImageResource(R.drawable.ic_show_password);
                txtHideCurrentPassword.setVisibility(View.INVISIBLE);
                txtShowCurrentPassword.setVisibility(View.VISIBLE);
                currentPasswordVisibility = 0;
                edtCurrentPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                edtCurrentPassword.getEditText().setSelection(edtCurrentPassword.getText().length());
            } else {
                imgShowHideCurrentPassword.setImageResource(R.drawable.ic_hide_password);
                txtHideCurrentPassword.setVisibility(View.VISIBLE);
                txtShowCurrentPassword.setVisibility(View.INVISIBLE);
                currentPasswordVisibility = 1;
                edtCurrentPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                edtCurrentPassword.getEditText().setSelection(edtCurrentPassword.getText().length());
            }
        } else if (id == R.id.imgLeft) {
            // The back button in the header delegates to the activity's own back handling.
            getActivity().onBackPressed();

        }
    }
}
