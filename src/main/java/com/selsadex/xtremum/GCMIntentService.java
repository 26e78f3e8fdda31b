/*
 * Turns each incoming push message into local side effects and, in most cases, a system
 * notification. onHandleIntent reads the action from the extras. Each action branch sets the
 * message, a notification type, the screen to open and the ids to pass along. Several branches
 * also store a PushNotification record through addPushNotification, start background fetches, or
 * update a family member's contact data. The branches share the locals declared before them and
 * the fields token and preferenceManager, which are refreshed at the start of every intent. After
 * the branch, if needsToNotify is still true, one notification is posted with the type's ordinal
 * as its id.
 */
package com.selsadex.xtremum;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PushNotification;
import com.selsadex.model.Recognition;
import com.selsadex.model.ShareData;

import java.util.List;

public class GCMIntentService extends IntentService {
    /**
     * Read fresh from preferences on each intent. When it is null, the share and appointment
     * branches stop early and addPushNotification returns false.
     */
    private String token;
    private SharedPreferenceManager preferenceManager;
    private Boolean shareFlag;

    // Action Types
    protected enum NOTIFICATION_TYPE_ID {
        /**
         * Only the ordinals are used. Each one is both the notification id and the PendingIntent
         * request code, so reordering these constants changes which notifications replace each
         * other.
         */
        NEWS, SHARE_PRES, SHARE_H_SUMMARY, IMPORT_DATA, ADD_MEMBER_YES, ADD_MEMBER_NO,
        IMPORT_REQUEST_ACCEPT, IMPORT_REQUEST_DENIED, IMPORT_REQUEST_NO_DATA, EM_UPDATE, CP_UPDATE,
        ADD_APPT, CAN_APPT, RES_APPT
    }


    /**
     * IntentService needs a worker thread name; onHandleIntent then runs on that worker thread,
     * one intent at a time.
     */
    public GCMIntentService() {
        super(Constants.gcmIntentServiceName);
        shareFlag = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();
        PrxLogger.i("GCMIntentService", "DATA, Received message");

        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        token = preferenceManager.getStringValue("TOKEN");

        Bundle extras = intent.getExtras();
        String action = extras.getString(Constants.actionKey);
        PrxLogger.i("TAG", "NOTIFY, action = " + action);

        if (action != null) {
            String sRecognitionId = extras.getString(Constants.recognitionIdKey);
            int recognitionId = 0;
            // A missing or empty recognition id leaves 0; a non-numeric one makes parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(sRecognitionId)) recognitionId = Integer.parseInt(sRecognitionId);
            // Looked up for every action, but only the news branch reads it.
            int newsMlovId = Mlov.getHandler().getMlovIdByMlovCode("NEWS");
            PrxLogger.i("GCMIntentService", "DATA, Received message, action = " + action);
            PrxLogger.i("GCMIntentService", "DATA, Received message, recognitionId = " + recognitionId);

            NotificationManager notificationManager;
            PendingIntent notificationPendingIntent;
            Bitmap largeIcon;
            // Default text. The news branches, and any unmatched actionValue in the import-request
            // branch, end up showing it.
            String message = "News & Update added from " + getResources().getString(R.string.app_name);
            // Stays true unless addPushNotification returns false. So the news and appointment
            // branches always notify, and an action that matches no branch notifies with the
            // default news message and the NEWS id.
            boolean needsToNotify = true;
            Class destinationActivity = XtrMasterScreen.class;

            long shareLogId = 0;
            long patientId = 0;
            String sharedBy = null;

            int notificationTypeId = NOTIFICATION_TYPE_ID.NEWS.ordinal();

            if (action.equals(Constants.summaryType) || action.equals(Constants.prescriptionType)) {
                // Without a stored token the message is dropped: no notification and no record.
                if (token == null) return;

                // Summaries and prescriptions share SHARE_H_SUMMARY, so one replaces the other in
                // the notification shade.
                notificationTypeId = NOTIFICATION_TYPE_ID.SHARE_H_SUMMARY.ordinal();
                // shareLogId is required; parseLong throws NumberFormatException when it is
                // missing or non-numeric.
                shareLogId = Long.parseLong(extras.getString("shareLogId"));
                sharedBy = extras.getString(Constants.sharedByKey);
                if (extras.containsKey("autoImport")) {
                    Boolean autoImport = Boolean.parseBoolean(extras.getString("autoImport"));
                }
                String pid = extras.getString("pid");
                // pid is optional; patientId stays 0 when it is absent or empty.
                if (!TextUtils.isEmpty(pid)) patientId = Long.parseLong(pid);

                PrxLogger.i("TAG", "BASE HOME SCREEN, received action" + action);

                // the following method should not run in main thread
                fetchMemberDataAsync(context, patientId);

                String ObjectList = extras.getString("objects", null);
                if (ObjectList != null) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<String>>(){}.getType();

                    // The objects extra is parsed as a JSON array of strings.
                    List<String> obs = gson.fromJson(ObjectList, type);

                    // Each remove drops only the first matching entry. A list made only of these
                    // three entries becomes empty and takes the lab reports message; a list with
                    // any other entry keeps it and takes the summary or prescription text.
                    obs.remove(ShareData.ClinicalTemplate.PT_PCKG.toString());
                    obs.remove(ShareData.ClinicalTemplate.LTRP.toString());
                    obs.remove(ShareData.ClinicalTemplate.LTRS.toString());

                    if(obs.size() == 0) {
                        destinationActivity = XtrMasterScreen.class;
                        // Lab messages get the doctor suffix only when sharedBy has non-blank
                        // text. A blank or null sharedBy gives the fixed received text.
                        if(sharedBy !=null && sharedBy.trim().length() > 0){
                            message = "Lab reports shared";
                            message = appendDoctorSuffix(message, sharedBy);
                        } else {
                            message = "Lab reports received.";
                        }
                    } else {
                        shareFlag = false;
                        if (action.equals(Constants.summaryType)) {
                            message = "Health summary shared";
                            destinationActivity = ThingsToDoActivity.class;
                        } else {
                            message = "Prescription shared";
                            destinationActivity = ThingsToDoActivity.class;
                        }
                        message = appendDoctorSuffix(message, sharedBy);
                    }
                } else {

                    // Without an objects extra, the message depends only on the action.
                    if (action.equals(Constants.summaryType)) {
                        message = "Health summary shared";
                        destinationActivity = ThingsToDoActivity.class;
                    } else {
                        message = "Prescription shared";
                        destinationActivity = ThingsToDoActivity.class;
                    }

                    message = appendDoctorSuffix(message, sharedBy);
                }

                // shareLogId is passed as personId; sharedBy and patientId also go into the stored
                // record.
                needsToNotify = addPushNotification(notificationTypeId, action, sharedBy, shareLogId, patientId, /*actionValue*/null, null);
            }
            else if (action.equals(Constants.importDataAction)) {
                String sPid = extras.getString("patientId");
                // patientId stays 0 when the extra is missing or empty.
                if (!TextUtils.isEmpty(sPid)) patientId = Long.parseLong(sPid);

                // the following method should not run in main thread
                fetchMemberDataAsync(context, patientId);

                notificationTypeId = NOTIFICATION_TYPE_ID.IMPORT_DATA.ordinal();
                message = getString(R.string.ntfc_data_imported);
                destinationActivity = ThingsToDoActivity.class;

                needsToNotify = addPushNotification(notificationTypeId, action, null, 0, patientId, null, null);
            } else if (action.equals(Constants.importRequestAction)) {
                String patientName = extras.getString("patientName");
                String actionValue = extras.getString("actionValue");
                // suid is required. It is passed as the patientId argument of addPushNotification,
                // which stores a record only when it equals the stored USERID.
                long suid = Long.parseLong(extras.getString("suid"));

                // Only the three known values set a type and a text. Any other value keeps the
                // NEWS id and the default news message, but still opens ThingsToDoActivity.
                if (actionValue.equalsIgnoreCase(Constants.yesValue)) {
                    notificationTypeId = NOTIFICATION_TYPE_ID.IMPORT_REQUEST_ACCEPT.ordinal();
                    message = patientName + " " + getString(R.string.ntfc_member_accept_import_request);
                } else if (actionValue.equalsIgnoreCase(Constants.noValue)) {
                    notificationTypeId = NOTIFICATION_TYPE_ID.IMPORT_REQUEST_DENIED.ordinal();
                    message = patientName + " " + getString(R.string.ntfc_member_reject_import_request);
                } else if (actionValue.equalsIgnoreCase(Constants.noDataValue)) {
                    notificationTypeId = NOTIFICATION_TYPE_ID.IMPORT_REQUEST_NO_DATA.ordinal();
                    message = getString(R.string.ntfc_no_data_found);
                }

                destinationActivity = ThingsToDoActivity.class;
                needsToNotify = addPushNotification(notificationTypeId, action, null, 0, suid, actionValue, patientName);
            } else if (action.equals(Constants.addMemberAction)) {
                String actionValue = extras.getString("actionValue");
                String patientName = extras.getString("patientName");
                long suid = Long.parseLong(extras.getString("suid"));
                String patientInformation = patientName + " ";

                // Any value other than the yes value counts as a refusal. Only acceptance
                // refreshes the family member list, through the application context cast to
                // CoreSystemContext.
                if (actionValue.equalsIgnoreCase(Constants.yesValue)) {
                    notificationTypeId = NOTIFICATION_TYPE_ID.ADD_MEMBER_YES.ordinal();
                    patientInformation += getString(R.string.ntfc_member_added_msg);
                    ((CoreSystemContext) context).getFamilyMemberList(context);
                } else {
                    notificationTypeId = NOTIFICATION_TYPE_ID.ADD_MEMBER_NO.ordinal();
                    patientInformation += getString(R.string.ntfc_member_not_added_msg);
                }

                message = patientInformation;
                destinationActivity = ThingsToDoActivity.class;

                needsToNotify = addPushNotification(notificationTypeId, action, null, 0, suid, actionValue, patientName);
            } else if (action.equals(Constants.newsUpdateAction) || action.equals(Constants.newsAddAction) || action.equals(Constants.newsDeleteAction)) {
                // news & update recognition events
                Recognition recognition = new Recognition();
                // The news branches store or delete a local Recognition row and never call
                // addPushNotification, so they notify even with no token. newsUpdateAction builds
                // the object but neither adds nor deletes it.
                recognition.setRecognition_id(recognitionId);
                recognition.setRecognition_type(newsMlovId);
                recognition.setStatus(Recognition.EventStatus.NEW.ordinal());
                recognition.setIsDeleted(false);
                if (action.equals(Constants.newsDeleteAction)) {
                    recognition.deleteByRow(null);
                } else if (action.equals(Constants.newsAddAction)) {
                    recognition.add();
                }

                destinationActivity = NewsAndUpdateActivity.class;
            } else if (action.equals(Constants.emUpdateAction)) {
                String patientName = extras.getString("patientName");
                String sPid = extras.getString("patientId");
                if (!TextUtils.isEmpty(sPid)) patientId = Long.parseLong(sPid);
                String email = extras.getString("contact");

                notificationTypeId = NOTIFICATION_TYPE_ID.EM_UPDATE.ordinal();
                // String.format inserts patientName into the resource text.
                message = String.format(getString(R.string.ntfc_email_update), patientName);

                destinationActivity = ThingsToDoActivity.class;
                // The record is stored before the contact update thread starts.
                // updateMemberContact runs even when no token is stored.
                needsToNotify = addPushNotification(notificationTypeId, action, null, 0, patientId, null, patientName);
                updateMemberContact(context, action, email, patientId);
            } else if (action.equals(Constants.cpUpdateAction)) {
                String patientName = extras.getString("patientName");
                String sPid = extras.getString("patientId");
                if (!TextUtils.isEmpty(sPid)) patientId = Long.parseLong(sPid);
                String cellphoneNumber = extras.getString("contact");

                notificationTypeId = NOTIFICATION_TYPE_ID.CP_UPDATE.ordinal();
                message = String.format(getString(R.string.ntfc_cellphone_update), patientName);

                destinationActivity = ThingsToDoActivity.class;
                needsToNotify = addPushNotification(notificationTypeId, action, null, 0, patientId, null, patientName);
                updateMemberContact(context, action, cellphoneNumber, patientId);
            }
            else if (action.equals(Constants.addApptAction) || action.equals(Constants.cancelApptAction) || action.equals(Constants.rescheduleApptAction)) {
                // As in the share branch, no token means no notification at all.
                if (token == null) return;

                // The action is stored in this static field of XtrMasterScreen, the same screen
                // this branch opens.
                XtrMasterScreen.pendingAction = action;

                String patientName = extras.getString("patientName");
                String sPid = extras.getString("pid");
                if (!TextUtils.isEmpty(sPid))
                    patientId = Long.parseLong(sPid);

                PrxLogger.i("TAG", "APPT, get notification for = " + action + " with PID = " + patientId);

                // Appointments are refreshed on a new thread only for a known family member; the
                // member lookup itself runs here on the service thread.
                if (patientId != 0) {
                    final Member familyMemberByPatientId = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
                    if (familyMemberByPatientId != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((CoreSystemContext) context).getPatientAppointments(context, familyMemberByPatientId.getPersonId());
                            }
                        }).start();
                    }
                }

                String email = extras.getString("contact");
                // Add, cancel and reschedule all use the ADD_APPT id, so a later one replaces the
                // earlier notification and only the text differs. No record is stored for these
                // actions.
                notificationTypeId = NOTIFICATION_TYPE_ID.ADD_APPT.ordinal();

                if (action.equals(Constants.addApptAction)) {
                    message = getString(R.string.ntfc_appointment_add);
                } else if (action.equals(Constants.cancelApptAction)) {
                    message = getString(R.string.ntfc_appointment_cancel);
                } else if (action.equals(Constants.rescheduleApptAction)) {
                    message = getString(R.string.ntfc_appointment_reschedule);
                }

                destinationActivity = XtrMasterScreen.class;
            }

            // The extras carry the values the branch collected; patientId and shareLogId are 0
            // when the branch did not set them.
            if (needsToNotify) {
                int icon = R.drawable.app_icon;
                long when = System.currentTimeMillis();
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(context, destinationActivity);
                notificationIntent.putExtra("from", "Notification");
                notificationIntent.putExtra("shareLogId", shareLogId);
                notificationIntent.putExtra("sharedBy", sharedBy);
                notificationIntent.putExtra("patientId", patientId);
                // If the destination screen is already on top, it is reused instead of stacked
                // again, and screens above an existing instance are cleared.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if ("".trim().length() > 0) {
                    notificationIntent.putExtra("personId", Long.parseLong(""));
                }
                notificationIntent.putExtra("action", action);

                // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the
                // extras of any matching PendingIntent. Only notifications of the same type, which
                // replace each other in the shade, share one PendingIntent.
                notificationPendingIntent = PendingIntent.getActivity(context,
                        notificationTypeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The app icon is used for both the large bitmap and the small status icon.
                largeIcon = BitmapFactory.decodeResource(context.getResources(),
                        icon);
                // setDefaults(~0) sets every default flag, so sound, vibration and lights all
                // apply; auto-cancel removes the notification when it is tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context).setContentIntent(notificationPendingIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message).setDefaults(~0).setAutoCancel(true)
                        .setLargeIcon(largeIcon).setSmallIcon(icon).setTicker(message)
                        .setWhen(when)
                        .setColor(Color.WHITE);

                Notification notification = builder.build();
                // Posting with an id that is already shown replaces that notification instead of
                // adding a new one.
                notificationManager.notify(notificationTypeId, notification);
            }
        }
    }

    /**
     * Looks up the member on the calling thread and fetches its data on a new thread. If no member
     * has this patientId, the thread ends at once. The service does not wait for the thread to
     * finish.
     */
    private void fetchMemberDataAsync(final Context context, final long patientId) {
        final Member member = ((CoreSystemContext) context)
                .getFamilyMemberList().getFamilyMemberByPatientId(patientId);
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                if (member != null) {
                    member.fetchAllData(context);
                }
            }
        });
        thread1.start();
    }

    /**
     * The check is case-sensitive. A name containing "DR" or "Dr" is appended as it is; any other
     * name gets "Dr." in front with no space. Example: "Prescription shared" with sharedBy "X"
     * gives "Prescription shared by Dr.X". A null or empty sharedBy leaves the message unchanged.
     */
    private static String appendDoctorSuffix(String message, String sharedBy) {
        if (!TextUtils.isEmpty(sharedBy)) {
            if(sharedBy.contains("DR") || sharedBy.contains("Dr")){
                message += " by " + sharedBy;
            } else {
                message += " by Dr." + sharedBy;
            }
        }
        return message;
    }

    /**
     * Stores a PushNotification record and reports whether a system notification should follow. It
     * returns false only when no token is stored; with a token it returns true even when no record
     * was built.
     */
    private boolean addPushNotification(final int notificationTypeId,
                                        final String action,
                                        final String sharedBy,
                                        final long personId,
                                        final long patientId,
                                        final String actionValue,
                                        final String patientName) {
        if (token == null) return false;

        PushNotification notification = null;

        // Share and import records keep the sender, the patient id, the current time and personId.
        // Contact update records keep actionValue and the patient name.
        if (action.equals(Constants.prescriptionType) || action.equals(Constants.summaryType) || action.equals(Constants.importDataAction)) {
            notification = new PushNotification(notificationTypeId, action, sharedBy, patientId,
                    System.currentTimeMillis(), personId);
        } else if (action.equals(Constants.emUpdateAction) || action.equals(Constants.cpUpdateAction)) {
            notification = new PushNotification(notificationTypeId, action, actionValue, patientName);
        } else {

            // For add-member and import-request actions, the record is kept only when patientId
            // (the suid from the message) equals the stored USERID. A non-numeric USERID makes
            // parseLong throw.
            String patientId2 = preferenceManager.getStringValue("USERID");
            if (!TextUtils.isEmpty(patientId2) && Long.parseLong(patientId2) == patientId) {

                if (action.equals(Constants.addMemberAction) || action.equals(Constants.importRequestAction)) {
                    notification = new PushNotification(notificationTypeId, action, actionValue,
                            patientName);
                }
            }
        }

        if (notification != null) {
            notification.add();
        }

        return true;
    }

    /**
     * Runs entirely on a new thread: it finds the member for patientId, writes the new email or
     * phone to the member and to preferences, commits, then saves the member. Any action other
     * than emUpdateAction is treated as a phone update. If there is no member, nothing is written.
     */
    private void updateMemberContact(final Context context, final String action, final String cellOrEmail, final long patientId) {
        Thread thread1 = new Thread(new Runnable() {

            @Override
            public void run() {
                Member member = ((CoreSystemContext) context)
                        .getFamilyMemberList().getFamilyMemberByPatientId(patientId);
                if (member == null) return;

                if (action.equals(Constants.emUpdateAction)) {
                    member.setEmail(cellOrEmail);
                    // Uses the preferenceManager field that onHandleIntent set before starting
                    // this thread.
                    preferenceManager.addStringValue("USER_EMAIL", cellOrEmail);
                } else {
                    member.setCellPhoneNo(cellOrEmail);
                    preferenceManager.addStringValue("USER_PHONE", cellOrEmail);
                }

                preferenceManager.commitChanges();
                member.add();
            }
        });
        thread1.start();
    }
}
