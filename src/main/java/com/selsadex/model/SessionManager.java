/*
 * Manages the signed-in session. It builds and queues login and logout POST requests through the
 * application's request queue, stores the returned token and user profile in shared preferences,
 * and clears preferences and local record tables when a session ends. A single instance from
 * getSessionManagerInstance holds the token, context and preference manager that every method
 * shares. The login success listener compares the returned userId with the stored USERID to decide
 * whether per-user data must be wiped, then sends the user to an OTP, set-password or main screen.
 * validateSession re-sends a login from stored credentials and returns whatever token is held at
 * that moment.
 */
package com.selsadex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.XtrCrypto;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.controller.XtrJsonRequest;
import com.selsadex.utils.DeviceUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    protected final static String tag = SessionManager.class.getSimpleName();
    /**
     * Token from the last successful login reply handled by logIn. It is set to null when the
     * server reports a non-success status, and it is what validateSession returns.
     */
    protected String token;
    /**
     * Dialog created by logOut and dismissed by dismissProgressDialog. It is one shared field, so
     * a second logOut replaces the reference to the first dialog.
     */
    protected ProgressDialog progressDialog;
    protected Context context;
    /**
     * True when the userId in the latest login reply equals the previously stored USERID. When
     * false, the family list, social-profile keys and Member rows are wiped.
     */
    protected boolean sameUser;
    /**
     * Last path segments appended after "/user/" to form the login and logout URLs.
     */
    protected String loginEndpoint = "login", logoutEndpoint = "logout";
    protected SharedPreferenceManager preferenceManager;
    protected static SessionManager instance;
    protected static String forgotPasswordAction="forgotPassword", resetUserPasswordAction="resetUserPassword", familyListAction="getFamilyListWithDetails";
    /**
     * Passed by setNewPassword as both the action and the final argument of its PUT call.
     */
    protected static String resetPasswordAction="reset_password";
    public static boolean loginInProgress = false;
    /**
     * Leaves preferenceManager and context null, so methods that read them work only on an
     * instance built with the Context constructor.
     */
    public SessionManager () {
    progressDialog = null;
    }
    /**
     * Protected so that callers normally obtain the shared instance through
     * getSessionManagerInstance.
     */
    protected SessionManager(Context mContext) {
        progressDialog = null;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mContext);
        context = mContext;
    }

    /**
     * Creates the shared instance lazily on the first call. Later calls ignore their context
     * argument and return that same object, so the first caller's context is the one kept.
     */
    public static SessionManager getSessionManagerInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * Builds but does not queue a POST carrying userName, password, pushDeviceId and deviceId. The
     * device and push ids come from preferences; org.json's put drops a key whose value is null,
     * so a missing id is left out of the body.
     */
    public XtrJsonRequest createLoginRequest(Context mContext, String userName, String password, Response.Listener<JSONObject> onSuccess, Response.ErrorListener onError) {
        XtrJsonRequest loginRequest;
        JSONObject loginData = new JSONObject();
        String deviceID = preferenceManager.getStringValue("DEVICE_ID");
        String registrationId = preferenceManager.getStringValue("GCM_REG_ID");
        String loginurl="";
        try {
            loginData.put("userName", userName);
            loginData.put("password", password);
            loginData.put("pushDeviceId", registrationId);
            loginData.put("deviceId", deviceID);
            String ipAddress = DeviceUtilities.getIPAdress(mContext);
            loginurl = ipAddress + "XtrWS/services/" + Constants.versionId + "/user/" + loginEndpoint;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        loginRequest = new XtrJsonRequest(Request.Method.POST, loginurl, loginData, onSuccess, onError);
        // IMMEDIATE priority lets Volley dispatch this request ahead of queued requests of lower
        // priority.
        loginRequest.setPriority(Request.Priority.IMMEDIATE);
        return loginRequest;
    }

    /**
     * Shows the progress bar and queues the login request. The success listener parses the reply,
     * stores the session and profile, then picks the next screen. The error listener only hides
     * the bar and shows a toast.
     */
    public void logIn(final Activity activity, ProgressBar progressBar, final String userName, final String password) {
        // The application context is cast to CoreSystemContext throughout, so the application
        // class must be of that type.
        final Context context=activity.getApplicationContext();
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
        XtrJsonRequest loginRequest = createLoginRequest(activity, userName, password, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success is decided by comparing msgToClient with the app's R.string.success
                    // text. Any other value takes the else branch, which shows a toast.
                    String status = jsonObject.getString("msgToClient");
                    if (status.equals(context.getResources().getString(R.string.success))) {
                        // Hides the bar and finishes the login activity. The same activity
                        // reference is still used below to start the next screen.
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressBar!=null)
                                        progressBar.setVisibility(View.GONE);
                                    activity.finish();

                                }
                            });
                        String loginResult = jsonObject.getString("reply");

                        // The reply field holds a JSON string nested inside the envelope, so it is
                        // parsed a second time into its own object.
                        JSONObject result = new JSONObject(loginResult);
                         token = result.getString("token");
                        PrxLogger.e("response","login response received");
                        ((CoreSystemContext)context).setCancelAllRequests(false);
                        ((CoreSystemContext)context.getApplicationContext()).clearPatientDataMaps();
                        // Persisted under TOKEN so that logOut can read it back to authorise the
                        // logout call.
                        preferenceManager.addStringValue("TOKEN", token.toString());
                        // Defaults used when the reply omits these fields: the phone counts as
                        // verified and the account as not imported. Both values steer the redirect
                        // further down.
                        boolean isPhoneVerified=true, isImport = false;
                        sameUser = false;
                        try {
                            // A non-numeric userId throws NumberFormatException. This inner try
                            // does not catch it, so the outer handler logs it, hides the bar, and
                            // no redirect happens.
                            int userId = Integer.parseInt(result.getString("userId"));
                            PrxLogger.e("personId","person id after login = "+Integer.parseInt(result.getString("personId")));
                            PrxLogger.e("userId","user id after login = "+userId);
                            // No stored USERID counts as 0. For example, a stored "42" and a reply
                            // userId of 42 give sameUser true, while a first login with userId 42
                            // gives false.
                            String userid = preferenceManager.getStringValue("USERID");
                            int prevUserId;
                            if (userid != null)
                                prevUserId = Integer.parseInt(userid);
                            else
                                prevUserId = 0;
                            if (userId == prevUserId)
                                sameUser = true;
                            else
                                sameUser = false;

                            if(result.has("isCellPhoneVerified")) {
                                isPhoneVerified = result.getBoolean("isCellPhoneVerified");
                                preferenceManager.setBooleanValue("IS_PHONE_VERIFIED",isPhoneVerified);
                            }
                            if(result.has("isEmailVerified")) {
                                boolean isEmailVerified = result.getBoolean("isEmailVerified");
                                preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", isEmailVerified);
                            }
                            if(result.has("isImported")){
                                isImport = result.getBoolean("isImported");
                                preferenceManager.setBooleanValue("IS_IMPORTED",isImport);
                            }

                            // getBoolean throws JSONException when isRegistrationPartial is
                            // absent. The catch below then skips storing USERID, PERSONID and the
                            // profile, and skips the commit and storePass, although sameUser is
                            // already set.
                            preferenceManager.setBooleanValue("IS_REGISTERPARTIAL",result.getBoolean("isRegistrationPartial"));
                                // USERID is overwritten only after the comparison above, so the
                                // next login compares against this user.
                                preferenceManager.addStringValue("USERID", result.getString("userId").toString());
                                preferenceManager.addStringValue("PERSONID", result.getString("personId").toString());
                                preferenceManager.addStringValue("USER_NAME", userName);
                                if (result.has("fname")) {
                                    preferenceManager.addStringValue("FIRSTNAME", result.getString("fname"));
                                }
                                if (result.has("lname")) {
                                    preferenceManager.addStringValue("LASTNAME", result.getString("lname"));
                                }
                                if (result.has("personalCellPhone")) {
                                    preferenceManager.addStringValue("USER_PHONE", result.getString("personalCellPhone"));
                                }
                                if (result.has("personalEmail")) {
                                    preferenceManager.addStringValue("USER_EMAIL", result.getString("personalEmail"));
                                }
                            if (result.has("accountId"))
                                preferenceManager.addStringValue("ACCOUNT_ID", result.getString("accountId"));
                            if (result.has("doctorId"))
                                preferenceManager.addStringValue("DOCTOR_ID", result.getString("doctorId"));
                            if (result.has("roles"))
                                preferenceManager.addStringValue("DOCTOR_ROLES", result.getString("roles"));
                            if (result.has("specializationId"))
                                preferenceManager.addStringValue("SPECIALIZATION_ID", result.getString("specializationId"));

                            // Writes every value above in one commit. storePass then keeps the
                            // password so that validateSession can log in again without asking the
                            // user.
                            preferenceManager.commitChanges();
                                preferenceManager.storePass(password);
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // For a different user, resets and reloads the family member list, clears
                        // the stored social-profile keys, and deletes all Member rows.
                        if (!sameUser) {
                            ((CoreSystemContext) SessionManager.this.context).setFamilyMemberList(null);
                            ((CoreSystemContext) SessionManager.this.context).getFamilyMemberList(SessionManager.this.context);
                            preferenceManager.addStringValue("socialuserID", null);
                            preferenceManager.addStringValue("socialUserFName", null);
                            preferenceManager.addStringValue("socialUserLName", null);
                            preferenceManager.addStringValue("socialuserGender", null);
                            preferenceManager.addStringValue("socialuserDOB", null);
                            preferenceManager.addStringValue("socialuserEmail", null);
                            preferenceManager.commitChanges();
                            new Member().deleteAllRecord();
                        }
                        boolean resetPassword = false;
                        if(result.has("resetPassword")) {
                            resetPassword = result.getBoolean("resetPassword");
                        }
                        int appVariant = Constants.appVariant;
                        try {
                            Class returningActivity;
                            // Routing order: an unverified phone on a non-imported account goes to
                            // the OTP screen, else a resetPassword flag goes to the set-password
                            // screen, else the main screen. For example, isCellPhoneVerified false
                            // with isImported true and resetPassword true leads to
                            // SetPasswordActivity.
                            if(!isPhoneVerified&&!isImport){
                                // Screens are loaded by class name. If a class cannot be found,
                                // the exception is only logged and no new screen is started.
                                returningActivity = Class.forName("com.selsadex.xtremum.SetOTPActivity");
                                Intent redirectIntent = new Intent(SessionManager.this.context, returningActivity);
                                redirectIntent.putExtra("from", "Login");
                                redirectIntent.putExtra("stagingType","ACT_MOB");
                                activity.startActivity(redirectIntent);
                            }
                            else if(resetPassword){
                                returningActivity = Class.forName("com.selsadex.xtremum.SetPasswordActivity");
                                activity.startActivity(new Intent(SessionManager.this.context, returningActivity));
                            }
                            else{
                                returningActivity = Class.forName("com.selsadex.xtremum.XtrMasterScreen");
                                Intent goToNextActivity = new Intent(SessionManager.this.context, returningActivity);

                                goToNextActivity.getComponent();
                                // Under standard Android rules, CLEAR_TOP removes any activities
                                // above an existing main-screen instance in its task. NEW_TASK
                                // starts the screen in its own task.
                                goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                activity.startActivity(goToNextActivity);
                            }
                        }  catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Clears only the in-memory token; the TOKEN preference keeps its earlier
                        // value. The toast text is looked up from msgToClient through
                        // XtrErrorHelper.
                        PrxLogger.i("TOKEN", "token cleared in else loop");
                        token = null;
                        //error message
                        Toast.makeText(SessionManager.this.context, XtrErrorHelper.getMessage(jsonObject.getString("msgToClient")) , Toast.LENGTH_LONG).show();
                        if(progressBar!=null) {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(progressBar!=null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Network and HTTP failures reach this listener, and the toast shows
                // XtrErrorHelper's text for the VolleyError.
                Toast.makeText(context, XtrErrorHelper.getMessage(volleyError, context), Toast.LENGTH_LONG).show();
            }
        });
        ((CoreSystemContext)context).addToRequestQueue(loginRequest, tag);
    }
    /**
     * Builds the same login request as createLoginRequest, with the same body, URL and priority.
     */
    public XtrJsonRequest ingcreateLoginRequest(Context mContext, String userName, String password, Response.Listener<JSONObject> onSuccess, Response.ErrorListener onError) {
        XtrJsonRequest loginRequest;
        JSONObject loginData = new JSONObject();
        String deviceID = preferenceManager.getStringValue("DEVICE_ID");
        String registrationId = preferenceManager.getStringValue("GCM_REG_ID");
        String loginurl="";
        try {
            loginData.put("userName", userName);
            loginData.put("password", password);
            loginData.put("pushDeviceId", registrationId);
            loginData.put("deviceId", deviceID);
            String ipAddress = DeviceUtilities.getIPAdress(mContext);
            loginurl = ipAddress + "XtrWS/services/" + Constants.versionId + "/user/" + loginEndpoint;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        loginRequest = new XtrJsonRequest(Request.Method.POST, loginurl, loginData, onSuccess, onError);
        loginRequest.setPriority(Request.Priority.IMMEDIATE);
        return loginRequest;
    }
    /**
     * Shows a non-cancelable dialog and POSTs pushDeviceId to the logout endpoint, authorised by
     * the stored token. Local teardown runs only in the success listener. On an error response
     * only the dialog is dismissed, and the stored session stays as it was.
     */
    public void logOut(final Activity activity, final ProgressBar progressBar) {
        final Context context=activity.getApplicationContext();
        if(activity!=null){
            progressDialog = new ProgressDialog(activity);
            // Dialog text is read through the instance's own context, so the instance must have
            // been created with the Context constructor.
            progressDialog.setTitle(this.context.getResources().getString(R.string.please_wait));
            progressDialog.setMessage(this.context.getResources().getString(R.string.LoggingOut));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        try {
            String registrationId = preferenceManager.getStringValue("GCM_REG_ID");
            JSONObject logOff = new JSONObject();
            logOff.put("pushDeviceId", registrationId);
            String ipAddress = DeviceUtilities.getIPAdress(context);
            String logoff_URL = ipAddress + "XtrWS/services/"+Constants.versionId+"/user/"+logoutEndpoint;
            XtrJsonRequest logoff = new XtrJsonRequest(Request.Method.POST, logoff_URL, logOff, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    PrxLogger.i("Tag", "SESSION, Logged out successfully");
                    dismissProgressDialog(activity);
                    // Teardown order: reset the crypto key, turn reminders off, block and cancel
                    // pending requests, clear cached patient data, then clear session preferences.
                    XtrCrypto.resetSecretKey();
                    preferenceManager.setBooleanValue("ENABLE_ALL_REMINDER",false);
                    preferenceManager.commitChanges();
                    ((CoreSystemContext)context).setCancelAllRequests(true);
                    ((CoreSystemContext)context).cancelAllPendingRequests();
                    ((CoreSystemContext)context).clearPatientDataMaps();
                    preferenceManager.addStringValue("TOKEN", null);
                    preferenceManager.addStringValue("LOGIN_TYPE", null);
                    preferenceManager.setBooleanValue("IS_REGISTERPARTIAL",false);
                    preferenceManager.setBooleanValue("IS_IMPORTED",false);
                    // IS_EMAIL_VERIFIED is reset to true. USERID, PERSONID and USER_NAME are not
                    // cleared, which lets the next login detect the same user.
                    preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED",true);
                    preferenceManager.addStringValue("FIRSTNAME", null);
                    preferenceManager.addStringValue("LASTNAME", null);
                    preferenceManager.addStringValue("USER_PHONE", null);
                    preferenceManager.addStringValue("location_id", null);
                    preferenceManager.commitChanges();
                    ((CoreSystemContext) SessionManager.this.context).setFamilyMemberList(null);
                    // Deletes every local record table listed here, one table at a time.
                    new Member().deleteAllRecord();
                    new CareTeam().deleteAllRecord();
                    new Reminder().deleteAllRecord();
                    new ReminderTime().deleteAllRecord();
                    new PushNotification().deleteAllRecord();
                    new ObjectAttachment().deleteAllRecord();
                    new PatientAllergy().deleteAllRecord();
                    new PatientAppointment().deleteAllRecord();
                    new PatientDaySchedule().deleteAllRecord();
                    new PatientDocument().deleteAllRecord();
                    new PatientImaging().deleteAllRecord();
                    new PatientImagingReport().deleteAllRecord();
                    new PatientImagingTextReport().deleteAllRecord();
                    new PatientLabtest().deleteAllRecord();
                    new PatientLabtestReport().deleteAllRecord();
                    new PatientLabtestResult().deleteAllRecord();
                    new PatientMRN().deleteAllRecord();
                    new PatientMedication().deleteAllRecord();
                    new PatientProblem().deleteAllRecord();
                    new PatientTestPackage().deleteAllRecord();
                    new PatientTestPackageReport().deleteAllRecord();
                    new PatientVisitHistory().deleteAllRecord();
                    new PatientVital().deleteAllRecord();
                    new PersonFeedback().deleteAllRecord();
                    new PushNotification().deleteAllRecord();
                    if(activity!=null) {
                        activity.finish();
                        try {
                            // Restarts the app at <package>.SplashScreenActivity in a fresh task,
                            // with from=Logout. makeRestartActivityTask clears the existing task.
                            Class returningActivity = Class.forName(SessionManager.this.context.getPackageName() +".SplashScreenActivity");
                            Intent intent = IntentCompat.makeRestartActivityTask(new Intent(SessionManager.this.context, returningActivity).getComponent());
                            intent.putExtra("from", "Logout");
                            activity.startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog(activity);
                }
            });
            // The token saved by logIn authorises the logout on the server.
            logoff.setToken(preferenceManager.getStringValue("TOKEN"));
            logoff.setPriority(Request.Priority.IMMEDIATE);
            ((CoreSystemContext)context).addToRequestQueue(logoff, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            preferenceManager.addStringValue("TOKEN", null);
            preferenceManager.addStringValue("LOGIN_TYPE", null);
            preferenceManager.addStringValue("FIRSTNAME", null);
            preferenceManager.addStringValue("LASTNAME", null);
            preferenceManager.addStringValue("USER_PHONE", null);
            preferenceManager.addStringValue("location_id", null);
            preferenceManager.commitChanges();
        }
    }
    /**
     * Runs the same local teardown as a successful logout without any network call. It deletes
     * only the Member, CareTeam, Reminder, ReminderTime and PushNotification tables, then restarts
     * at <package>.LoginActivity with from=SetNewPasswordFragment.
     */
    public void clearSessionData(final Activity activity) {
        final Context context=this.context;
        XtrCrypto.resetSecretKey();
        preferenceManager.setBooleanValue("ENABLE_ALL_REMINDER",false);
        preferenceManager.commitChanges();
        ((CoreSystemContext) context).setCancelAllRequests(true);
        ((CoreSystemContext) context).cancelAllPendingRequests();
        ((CoreSystemContext) context).clearPatientDataMaps();
        preferenceManager.addStringValue("TOKEN", null);
        preferenceManager.addStringValue("LOGIN_TYPE", null);
        preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", false);
        preferenceManager.setBooleanValue("IS_IMPORTED", false);
        preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", true);
        preferenceManager.addStringValue("FIRSTNAME", null);
        preferenceManager.addStringValue("LASTNAME", null);
        preferenceManager.addStringValue("USER_PHONE", null);
        preferenceManager.addStringValue("location_id", null);
        preferenceManager.commitChanges();
        ((CoreSystemContext) this.context).setFamilyMemberList(null);
        new Member().deleteAllRecord();
        new CareTeam().deleteAllRecord();
        new Reminder().deleteAllRecord();
        new ReminderTime().deleteAllRecord();
        new PushNotification().deleteAllRecord();
        if (activity != null)
            activity.finish();
        try {
            String packageName = this.context.getPackageName();
            Class returningActivity = Class.forName(packageName + ".LoginActivity");
            // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK. NEW_TASK is what lets the
            // intent start from the application context when no activity is given.
            Intent intent = IntentCompat.makeRestartActivityTask(new Intent(this.context, returningActivity).getComponent());
            intent.putExtra("from", "SetNewPasswordFragment");
            (activity != null ? activity : context).startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the shared dialog on the given activity's UI thread. With a null activity nothing
     * happens and the dialog stays on screen.
     */
    public void dismissProgressDialog(Activity activity) {
        if(activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }
            });

    }

    /**
     * POSTs email and enterpriseCode to the user/password_link endpoint, adding userName only when
     * it is non-empty. The outcome reaches the caller through the callback.
     */
    public void resetPassword(String email, String username, XtrAPIRequestHandler.XtrAPIResponseListener callback) {
        JSONObject data=new JSONObject();
        try{
            if(!TextUtils.isEmpty(username))
                data.put("userName", username);
            data.put("email", email);
            data.put("enterpriseCode", Constants.enterpriseCode);
        }catch (JSONException ignore){
        }
        XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
        requestHandler.POST(context, data, "user", null, "password_link", null, callback);
    }
    /**
     * Sends newPassword for the stored USER_NAME with isNewUser true as a PUT under the "user" API
     * action. A JSONException ends the call silently, with no request and no callback.
     */
    public void setNewPassword( String newPassword, XtrAPIRequestHandler.XtrAPIResponseListener callback) {
        JSONObject data=new JSONObject();
        try{
            data.put("userName", preferenceManager.getStringValue( "USER_NAME"));
            data.put("newPassword", newPassword);
            data.put("isNewUser", true);
            XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
            requestHandler.setAPIAction("user");
            requestHandler.addXtrAPIResponseListener(callback);
            requestHandler.PUT(context, null, null, resetPasswordAction, null, data, resetPasswordAction);
        }catch (JSONException ignore){
        }
    }

    /**
     * Queues a fresh login with the stored USER_NAME and password, but the reply goes only to the
     * caller's listeners. This path therefore never updates token, and the value returned is the
     * one held before the request.
     */
    public String validateSession(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        XtrJsonRequest loginRequest = createLoginRequest(context, preferenceManager.getStringValue("USER_NAME"),preferenceManager.getStoredPass(), listener, errorListener);
        ((CoreSystemContext)context).addToRequestQueue(loginRequest, tag);
        return token;
    }
    /**
     * Returns the cached token without any network call and ignores the context. The value is null
     * before the first successful login and after a non-success reply.
     */
    public String validateSession(Context context) {
        return token;
    }
}
