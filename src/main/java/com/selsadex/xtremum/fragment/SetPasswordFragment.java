/*
 * Lets the user enter a new password, checks it locally, and sends it through SessionManager,
 * showing progress and disabling the submit button while the request runs. Views are looked up in
 * onCreateView, and the session and preference helpers and all listeners are set up in
 * onActivityCreated, which the fragment lifecycle runs afterwards. A text watcher enables the
 * submit button only while the field has text, and onClick handles the submit, show/hide and back
 * taps. On success the fragment either opens XtrMasterScreen in place of SetPasswordActivity or
 * goes back; on error it shows a toast and re-enables submitting.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.selsadex.xtremum.SetPasswordActivity;
import com.selsadex.xtremum.XtrMasterScreen;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener
{
    private ImageButton backButton;
    private TextView headerText, showPasswordText, hidePasswordText;
    private XtrButton submitButton;
    private ProgressBar progressBar, loadingProgressBar;
    private XtrClearableEditText passwordEditText;
    private LinearLayout showHideLayout;
    private ImageView showHideIcon;
    private Context context;
    private SessionManager sessionManager;
    private SharedPreferenceManager preferenceManager;
    /**
     * Tracks the show/hide toggle: 0 while the password is masked, 1 while it is shown as plain
     * text; starting at 0 means the first tap reveals the text.
     */
    private int passwordVisible = 0;


    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it does nothing.
     */
    public SetPasswordFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_set_password, container, false);

        headerText = (TextView) view.findViewById(R.id.txtHeader);
        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        backButton.setVisibility(View.VISIBLE);
        submitButton = (XtrButton) view.findViewById(R.id.btnSetPassword);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        passwordEditText = (XtrClearableEditText) view.findViewById(R.id.edtNewPassword);
        showHideLayout = (LinearLayout) view.findViewById(R.id.lnr_show_hide_password);
        showHideIcon = (ImageView) view.findViewById(R.id.img_show_hide_password);
        showPasswordText = (TextView) view.findViewById(R.id.txt_show_password);
        hidePasswordText = (TextView) view.findViewById(R.id.txt_hide_password);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The application context outlives the activity, so it is the one kept for the session and
        // preference singletons and for building the success Intent.
        context = getActivity().getApplicationContext();
        sessionManager = SessionManager.getSessionManagerInstance(context);
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

        headerText.setText(getString(R.string.set_password_screen_header));

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        showHideLayout.setOnClickListener(this);

        // The editor listener returns false, so IME actions such as Done keep their default
        // behaviour.
        passwordEditText.getEditText().setOnEditorActionListener(this);

        //Enabling/Disabling Submit Button
        passwordEditText.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button, and clearing the field back to length 0
                // disables it again.
                if (s.length() > 0) {
                    updateSubmitButton(true);
                } else {
                    updateSubmitButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /*Method to enable/disable submit button*/
    private void updateSubmitButton(final boolean enabled) {
        // Skips the update once the fragment is detached, because getActivity() then returns null;
        // posting through runOnUiThread lets network callbacks call this from any thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        // Background and enabled state change together, so the button's look
                        // matches whether it accepts clicks.
                        submitButton.setBackground(getResources().getDrawable(R.drawable.submit_button_bg));
                        submitButton.setEnabled(enabled);
                    } else {
                        submitButton.setBackground(getResources().getDrawable(R.drawable.disable_submit_button_bg));
                        submitButton.setEnabled(enabled);
                    }
                }
            });
        }
    }

    private void setLoadingVisible(final boolean visible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        if(id == R.id.btnSetPassword)
        {
          String password = passwordEditText.getText().toString();

          // Checks run in order: non-empty, different from the stored password, then at least six
          // characters; for example "abc" passes the first two and fails the length check, so only
          // the EnterValidPassword toast is shown and no request is sent.
          if(!DeviceUtilities.isNullOrEmpty(password)) {
              if(!password.equals(preferenceManager.getStoredPass())) {
                  if(password.length() >= 6) {
                      progressBar.setVisibility(View.VISIBLE);
                      // Loading is shown and the button disabled before the request starts, so a
                      // second tap cannot send another request while one is pending.
                      setLoadingVisible(true);
                      updateSubmitButton(false);
                      sessionManager.setNewPassword(password, new XtrAPIRequestHandler.XtrAPIResponseListener()
                      {
                          @Override
                          public void onResponse(String response, String errorMessage)
                          {
                              // The response can arrive after the user has left the screen;
                              // without this check the getActivity() calls below would fail on
                              // null.
                              if(getActivity() != null) {
                                  setLoadingVisible(false);
                                  updateSubmitButton(true);
                                  DeviceUtilities.showToastWithMessage(getActivity(),getString(R.string.PasswordChanged));
                                  // When hosted by SetPasswordActivity, the user moves on to
                                  // XtrMasterScreen: CLEAR_TOP drops activities above an existing
                                  // XtrMasterScreen, and finish() removes this activity so back
                                  // does not return here. Any other host just pops back to the
                                  // previous screen.
                                  if (getActivity() instanceof SetPasswordActivity) {
                                      Intent intent = new Intent(context, XtrMasterScreen.class);
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                      getActivity().startActivity(intent);
                                      getActivity().finish();
                                  } else {
                                      getActivity().onBackPressed();
                                  }
                              }
                          }

                          @Override
                          public void onError(final VolleyError error)
                          {
                              if(getActivity() != null) {
                                  // The error callback is moved onto the UI thread because it
                                  // changes views and shows a toast.
                                  getActivity().runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // When the error or its message is null, XtrErrorHelper
                                          // is not consulted and the toast gets a blank message.
                                          String message= "";
                                          if (error != null && error.getMessage() != null) {
                                              message = XtrErrorHelper.getMessage(error.getMessage());
                                          }
                                          DeviceUtilities.showToastWithMessage(getActivity(), message);
                                          if (progressBar != null) {
                                              progressBar.setVisibility(View.GONE);
                                          }
                                          setLoadingVisible(false);
                                          updateSubmitButton(true);
                                      }
                                  });
                              }
                          }
                      });
                  } else {
                      DeviceUtilities.showToastWithMessage(getActivity(),getString(R.string.EnterValidPassword));
                  }
              } else {
                  DeviceUtilities.showToastWithMessage(getActivity(),getString(R.string.PleaseEnterDifferentPassword));
              }
          } else {
              DeviceUtilities.showToastWithMessage(getActivity(),getString(R.string.PleaseEnterPassword));
          }
        }
        else if(id == R.id.lnr_show_hide_password)
        {
            // Each tap flips passwordVisible between 0 and 1: at 1 the text is masked with
            // PasswordTransformationMethod, at 0 it is shown via HideReturnsTransformationMethod,
            // and the icon and labels switch to offer the opposite action.
            if (passwordVisible == 1) {
                showHideIcon.setImageResource(R.drawable.ic_show_password);
                hidePasswordText.setVisibility(View.INVISIBLE);
                showPasswordText.setVisibility(View.VISIBLE);
                passwordVisible = 0;
                passwordEditText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
            }
            else {
                showHideIcon.setImageResource(R.drawable.ic_hide_password);
                hidePasswordText.setVisibility(View.VISIBLE);
                showPasswordText.setVisibility(View.INVISIBLE);
                passwordVisible = 1;
                passwordEditText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
            }
        }
        else if(id == R.id.imgLeft)
        {
            // The header's back button hands control to the activity's normal back handling.
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
    }
