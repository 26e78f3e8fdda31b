/*
 * Serves as the base startup activity: subclasses supply redirectToNext, and this class runs the
 * checks around it. onCreate reads stored session values, then, when online, asks
 * XtrCheckApplicationUpdate for the server's update policy. A FORCE reply shows a blocking update
 * dialog, and a NORMAL reply may register an update action card. Any other reply, an empty one or
 * a network error leads to initialize, while offline only redirectToNext runs. initialize
 * redirects, may start a data download, checks Google Play Services and registers for GCM push
 * messages when no current registration ID is stored, recording the ID and app version in
 * SharedPreferenceManager.
 */
package com.selsadex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.WebViewActivity;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.CheckNetworkStatus;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.TableInfo;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrForceUpdateActionCardItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SplashScreen extends FragmentActivity implements ForceUpdateActionFinishCallback {

    public static String apiVersion = "2";
    protected SharedPreferenceManager prefManager;
    /**
     * token through userName hold values read once in onCreate, so later changes to the stored
     * values are not reflected here.
     */
    protected String token;
    protected String loginType;
    protected String userId;
    protected String personId;
    protected String userName;
    /**
     * Only initialize reads this: while it is null, initialize starts a data download.
     */
    protected String dataUrl;

    Context appContext;
    /**
     * Filled from preferences in initialize and, after a new registration, reassigned on the
     * background thread.
     */
    String registrationId;
    GoogleCloudMessaging gcm;

    private String tag = "SplashScreen";
    private String modelPackage = "com.selsadex.model.";
    private ArrayList<TableInfo> tables;
    private CheckNetworkStatus networkStatus;
    /**
     * Set when the download starts and logged.
     */
    private long startTime;
    private DatabaseHandler dbHandler;
    private Context activityContext;

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        // The application context is cast to CoreSystemContext below, so the app's Application
        // class must be CoreSystemContext.
        appContext = getApplicationContext();
        activityContext = this;
        prefManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        // getStringValue returns "0" for a key holding a non-string value, so these fields can
        // hold "0" as well as decrypted text.
        token = prefManager.getStringValue("TOKEN");
        loginType = prefManager.getStringValue("LOGIN_TYPE");
        userId = prefManager.getStringValue("USERID");
        personId = prefManager.getStringValue("PERSONID");
        userName = prefManager.getStringValue("USER_NAME");
        tables = new ArrayList<TableInfo>();
        networkStatus = CheckNetworkStatus.getCheckNetworkStatusInstance();
        dbHandler = ((CoreSystemContext) appContext).getDbHandler();

        // Offline, only redirectToNext runs, so no download, Play Services check or GCM
        // registration happens on this launch.
        if (networkStatus.isConnectedToInternet(appContext)) {
            new XtrCheckApplicationUpdate(appContext).checkAPIUpdate(new XtrAPIRequestHandler.XtrAPIResponseListener() {
                @Override
                public void onResponse(String jsonObject, String params) {
                    if (!TextUtils.isEmpty(jsonObject)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonObject);
                            String versionName = jsonObj.getString("versionInString");
                            String updateType = jsonObj.getString("updateType");
                            // The feature-list URL and update type are stored on the application
                            // before branching, so they are set whichever path follows.
                            String featureListUrl = jsonObj.getString("featureListUrl");
                            ((CoreSystemContext) appContext).setFeatureListUrl(featureListUrl);
                            ((CoreSystemContext) appContext).setUpdateType(updateType);
                            // A forced update shows the non-cancelable dialog and does not call
                            // initialize, so startup stops at the dialog.
                            if (!TextUtils.isEmpty(updateType) && updateType.equalsIgnoreCase("FORCE")) {
                                showForceUpdateDialog(featureListUrl);
                            } else if (!TextUtils.isEmpty(updateType) && updateType.equalsIgnoreCase("NORMAL")) {
                                PrxLogger.d("SplashScreen", "showUpdateActionCard() called with: ");
                                XtrForceUpdateActionCardItem updateActionCardItem = new XtrForceUpdateActionCardItem(SplashScreen.this);
                                // The card's data access ID is the current app version code.
                                updateActionCardItem.setDataAccessId(DeviceUtilities.getAppVersion(appContext));
                                // APP_UPDATE holds versionName plus "_ADD" or "_CANCEL". With
                                // versionName "3.2": no key adds the card and stores "3.2_ADD";
                                // "3.2_ADD" re-adds the card only if no UPDATES card is
                                // registered; "3.2_CANCEL" adds nothing; any other value, such as
                                // "3.1_CANCEL", adds the card and overwrites it with "3.2_ADD".
                                if (!prefManager.contains("APP_UPDATE")) {
                                    ((CoreSystemContext) appContext).addActionCard(updateActionCardItem);
                                    ((CoreSystemContext) appContext).notifyActionCardLoaded();
                                    // Committed at once, so the marker is persisted even if no
                                    // later commit runs.
                                    prefManager.addStringValue("APP_UPDATE", versionName + "_ADD");
                                    prefManager.commitChanges();
                                } else if (prefManager.contains("APP_UPDATE")) {
                                    String updateString = prefManager.getStringValue("APP_UPDATE");
                                    if (updateString.equalsIgnoreCase(versionName + "_ADD")) {
                                    }
                                    if (updateString.equalsIgnoreCase(versionName + "_ADD") || updateString.equalsIgnoreCase(versionName + "_CANCEL")) {
                                        if (updateString.equalsIgnoreCase(versionName + "_ADD") && (!((CoreSystemContext) appContext).getActionCardItems().containsKey(XtrActionCardItem.ACTION_CARD_TYPE.UPDATES.toString()))) {
                                            ((CoreSystemContext) appContext).addActionCard(updateActionCardItem);
                                            ((CoreSystemContext) appContext).notifyActionCardLoaded();
                                            prefManager.addStringValue("APP_UPDATE", versionName + "_ADD");
                                            prefManager.commitChanges();
                                        }
                                    } else {
                                        ((CoreSystemContext) appContext).addActionCard(updateActionCardItem);
                                        ((CoreSystemContext) appContext).notifyActionCardLoaded();
                                        prefManager.addStringValue("APP_UPDATE", versionName + "_ADD");
                                        prefManager.commitChanges();
                                    }
                                }
                                initialize();
                            } else {
                                initialize();
                            }
                        } catch (JSONException e) {
                            // A missing field or a parse failure is logged, and startup continues
                            // with initialize.
                            PrxLogger.d("SplashScreen", "onResponse() called with: " + "response = [" + jsonObject + "], methodName = [" + params + "]");
                            initialize();
                        } catch (Exception e) {
                            PrxLogger.d("SplashScreen", "onResponse() called with: " + "response = [" + jsonObject + "], methodName = [" + params + "]");
                        }
                    } else {
                        initialize();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A failed update check still continues startup.
                    initialize();
                }
            });
        } else {
            redirectToNext();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends an addPushDeviceId POST carrying regId and deviceId from a new thread, leaving the
     * calling thread free.
     */
    public void registerDeviceWithRegId(final Context applicationContext, final String regId,
                                        final String deviceId, final String enterpriseCode) {
        // the request is sent from a background thread
        new Thread(new Runnable() {
            public void run() {

                JSONObject reqJsonObject = new JSONObject();
                try {
                    reqJsonObject.put("client", "apa");
                    reqJsonObject.put("version", "1.0");
                    reqJsonObject.put("pushDeviceId", regId);
                    reqJsonObject.put("deviceId", deviceId);
                    reqJsonObject.put("enterpriseCode", Constants.enterpriseCode);
                } catch (ParseException | JSONException e) {
                }

                String command = "addPushDeviceId";

                XtrAPIRequestHandler.createRequest(applicationContext,
                        reqJsonObject,
                        Request.Method.POST,
                        command,
                        Constants.patientAppAccess, command, false, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                            @Override
                            public void onResponse(String jsonObject, String params) {
                                PrxLogger.d("TAG", "RESPONSE, registerRegId = " + jsonObject);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                PrxLogger.d("TAG", "ERROR, registerRegId = ");
                                // On failure, the stored GCM_REG_ID is removed and the removal
                                // committed.
                                SharedPreferenceManager mPreferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
                                mPreferenceManager.remove("GCM_REG_ID");
                                mPreferenceManager.commitChanges();
                            }
                        });
            }
        }).start();
    }

    /**
     * A pending store update shows the force dialog with the URL stored on the application, not
     * this argument; otherwise startup continues with initialize.
     */
    public void checkPlayStoreUpdate(String featureListUrl) {
        XtrCheckApplicationUpdate appUpdateCheck = new XtrCheckApplicationUpdate(appContext);
        String packageName = appContext.getPackageName();
        boolean isUpddate = appUpdateCheck.checkPlayStoreUpdate(packageName, featureListUrl);
        if (isUpddate) {
            showForceUpdateDialog(((CoreSystemContext) appContext).getFeatureListUrl());
        } else {
            initialize();
        }
    }

    private void initialize() {
        // Redirects first, so the next screen starts while the download and push registration
        // continue here.
        redirectToNext();
        if (dataUrl == null) {
            startTime = System.currentTimeMillis();
            PrxLogger.d("TAG", "TIME, startTime = " + startTime);
            XtrDownLoadData syncData = new XtrDownLoadData();
            syncData.startDownloadData(this);
        }
        boolean checkPlayServices = true;
        // A recoverable Play Services problem shows the system dialog (request code 9000) and
        // skips registration; an unrecoverable one finishes this activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
                checkPlayServices = false;
            } else {
                PrxLogger.i("TAG", "This device is not supported.");
                finish();
                checkPlayServices = false;
            }
        }
        if (checkPlayServices) {
            SharedPreferenceManager prefManager = SharedPreferenceManager.getPreferenceManagerInstance(this.appContext);
            registrationId = prefManager.getStringValue("GCM_REG_ID");
            if (registrationId == null || registrationId.equals("")) {
                PrxLogger.i("SplashScreen", "Registration not found.");
                registrationId = "";
            } else {
                // Check if app was updated; if so, it must clear the registration ID
                // since the existing regID is not guaranteed to work with the new
                // app version.
                int registeredVersion = prefManager.getIntValue("APP_VERSION");
                // getIntValue yields 0 for a missing or unreadable APP_VERSION, which never equals
                // a positive version code, so registration is repeated.
                int currentVersion = DeviceUtilities.getAppVersion(appContext);
                if (registeredVersion != currentVersion) {
                    PrxLogger.i("SplashScreen", "App version changed.");
                    registrationId = "";
                }
            }
            if (TextUtils.isEmpty(registrationId)) {
                // gcm.register blocks on the network, so it runs in doInBackground; onPostExecute
                // ignores the returned message.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String msg = "";
                        try {
                            if (gcm == null) {
                                gcm = GoogleCloudMessaging.getInstance(appContext);
                            }
                            String SENDER_ID = "YOUR_GCM_SENDER_ID";
                            registrationId = gcm.register(SENDER_ID);
                            /* the registration ID is stored in the application's
                            shared preferences so other components can retrieve it.*/
                            msg = "Device registered, registration ID=" + registrationId;

                            Context context = appContext;
                            AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndAccountCode("PHR_ACCOUNT_ID", Constants.accountCode);
                            String deviceId = DeviceUtilities.generateDeviceId(context);
                            int appVersion = DeviceUtilities.getAppVersion(context);
                            SharedPreferenceManager prefManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
                            // Device ID, registration ID and app version are staged together and
                            // committed once, so the version check above compares against the
                            // version that obtained this ID.
                            prefManager.addStringValue("DEVICE_ID", deviceId);
                            prefManager.addStringValue("GCM_REG_ID", registrationId);
                            prefManager.addIntValue("APP_VERSION", appVersion);
                            prefManager.commitChanges();
                        } catch (IOException ex) {
                            msg = "Error :" + ex.getMessage();
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                    }
                }.execute(null, null, null);
            } else {
                // With a current ID only the stored version is refreshed and committed.
                prefManager = SharedPreferenceManager.getPreferenceManagerInstance(this.appContext);
                prefManager.addIntValue("APP_VERSION", DeviceUtilities.getAppVersion(this.appContext));
                prefManager.commitChanges();
            }
        } else {
            PrxLogger.i("TAG", "No valid Google Play Services APK found.");
        }
    }

    public abstract void redirectToNext();

    /**
     * Shown as a non-cancelable dialog fragment, so dismissing it without a button is not
     * possible.
     */
    final void showForceUpdateDialog(final String featureListUrl) {
        LayoutInflater inflater = getLayoutInflater();
        XtrCustomViewDialog xtrCustomViewDialog = XtrCustomViewDialog.newInstance(null, true);
        View dialogView = inflater.inflate(R.layout.dialog_force_update, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.txtTitle);
        TextView messageView = (TextView) dialogView.findViewById(R.id.txtMessage);
        titleView.setText(getString(R.string.force_update_title));
        messageView.setText(String.format(getString(R.string.force_update_message), getString(R.string.app_name)));
        Button btnLater = (Button) dialogView.findViewById(R.id.btnLater);
        Button btnUpdate = (Button) dialogView.findViewById(R.id.btnUpdate);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appContext.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appContext.getPackageName())));
                }
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feature list in WebViewActivity; FLAG_ACTIVITY_NEW_TASK is needed
                // because the application context, not an activity, starts it.
                Intent intent = new Intent(appContext, WebViewActivity.class);
                intent.putExtra("action", "LoadWhatsNew");
                intent.putExtra("title", getString(R.string.whats_new));
                intent.putExtra("url", featureListUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        xtrCustomViewDialog.setCustomView(dialogView);
        xtrCustomViewDialog.setCancelable(false);
        xtrCustomViewDialog.show(getSupportFragmentManager(), "Confirmation");
    }


    /**
     * Copies the app database file to Backup.sqlite in the app's external files directory, only
     * when that directory exists and is writable and the database file exists; any exception is
     * logged, not thrown.
     */
    public void copyFile() {
        try {
            File sd = appContext.getExternalFilesDir(null);
            File data = Environment.getDataDirectory();

            if (sd != null && sd.canWrite()) {

                String currentDBPath = appContext.getDatabasePath(DatabaseHandler.databaseName).getAbsolutePath();
                String backupDBPath = "Backup.sqlite";

                File currentDB = new File(currentDBPath);

                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    // Nested finally blocks close the destination and then the source even when
                    // the transfer fails.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try {
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {
            PrxLogger.w("Settings Backup", e);
        }
    }
}
