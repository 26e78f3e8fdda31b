/*
 * Handles reminder alarms and the device boot broadcast. After a boot it asks XtrAlarmManager to
 * re-register every stored reminder. For an alarm it loads the Reminder and ReminderTime named in
 * the intent extras and checks that the underlying appointment, medication, lab test, imaging or
 * doctor-task record still allows a reminder. It posts a notification if the alarm is at most a
 * minute late. A non-snoozed alarm on a daily or specific-days schedule then registers its next
 * occurrence through XtrAlarmManager.
 */
package com.selsadex.controller.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DoctorTask;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		PrxLogger.i("TAG", "ALARM, received the alarm");
		
		// Alarms registered with the system do not survive a reboot, so the boot broadcast
		// rebuilds all of them instead of handling a single reminder.
		if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			PrxLogger.i("TAG", "ALARM, device boot completed");
			XtrAlarmManager.getMyAlarmManagerInstance(context).initAllReminders();
		} else {
			SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
			preferenceManager.getStringValue("TOKEN");
			// Missing extras default to 0, which is passed on unchanged to the reminder lookup.
			long reminderId = intent.getLongExtra("reminderId", 0);
			long reminderTimeId = intent.getLongExtra("reminderTimeId", 0);
			PrxLogger.i("TAG", "ALARM, reminderId = "+reminderId);
			PrxLogger.i("TAG", "ALARM, reminderTimeId = "+reminderTimeId);
			Reminder reminder = new Reminder().getReminderById(reminderId);
			ReminderTime reminderTime = reminder.getReminderTimeById(reminderTimeId);
			PrxLogger.i("TAG", "ALARM, reminderTimeId from list = "+reminderTime.getReminderTimeId());
			boolean isSnooze = false;
			if(intent.hasExtra("isSnooze")) {
				isSnooze = intent.getBooleanExtra("isSnooze", false);
				// A snooze alarm carries its own firing time. That time replaces the stored time
				// for the window check below, and the snooze flag suppresses rescheduling.
				if(isSnooze) {
					if(intent.hasExtra("reminderDateTime"))
						reminderTime.setReminderTime(intent.getLongExtra("reminderDateTime", 0));
				}
			}
			boolean isShow = false;

			// valueOf throws IllegalArgumentException if the stored type string matches no
			// constant.
			Reminder.REMINDER_TYPE reminderType = Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType());
			long personId = reminder.getPersonId();
			long patientId = reminder.getPatientId();
			long dataAccessId = reminder.getDataAccessId();
			
			// Each case queries the source record by the reminder's data access id and checks only
			// the first row returned. If no row comes back or a flag is off, isShow stays false.
			switch (reminderType) {
			case APPOINTMENT_REMINDER:
			{
				// Appointments are matched by person id, while the other patient records below are
				// matched by patient id.
				String whereClause = " where personId = "+personId+" and appoimentId = "+dataAccessId;
				List<?> list = new PatientAppointment().getAll(whereClause, false);
				if(list != null && list.size()>0) {
					PatientAppointment reminderData = PatientAppointment.class.cast(list.get(0));
					PrxLogger.i("TAG", "ALARM, appointment.isEnableReminder() = "+reminderData.isEnableReminder());
					PrxLogger.i("TAG", "ALARM, appointment.isCanDisplayReminder() = "+reminderData.isCanDisplayReminder());
					if(reminderData.isEnableReminder() && reminderData.isCanDisplayReminder()) {
						isShow = true;
					}
				}

				break;
			}
			case MEDICATION_REMINDER:
			{
				String whereClause = "  where patientId = "+patientId+" and  patientMedicationId = "+dataAccessId;
				List<?> list = new PatientMedication().getAll(whereClause, false);
				if(list != null && list.size()>0) {
					PatientMedication reminderData = PatientMedication.class.cast(list.get(0));
					if(reminderData.isReminderEnabled() && reminderData.isCanDisplayReminder()) {
						isShow = true;
					}
				}

				break;
			}
			case LABTEST_REMINDER:
			{
				String whereClause = "  where patientId = "+patientId+" and patientLabtestId = "+dataAccessId;
				List<?> list = new PatientLabtest().getAll(whereClause, false);
				if(list != null && list.size()>0) {
					PatientLabtest reminderData = PatientLabtest.class.cast(list.get(0));
					PrxLogger.i("TAG", "ALARM, appointment.isEnableReminder() = "+reminderData.isEnableReminder());
					PrxLogger.i("TAG", "ALARM, appointment.isCanDisplayReminder() = "+reminderData.isCanDisplayReminder());
					if(reminderData.isEnableReminder() && reminderData.isCanDisplayReminder()) {
						isShow = true;
					}
				}

				break;
			}
			case IMAGING_REMINDER:
			{
				String whereClause = "  where patientId = "+patientId+" and  patientRadiologyId= "+dataAccessId;
				List<?> list = new PatientImaging().getAll(whereClause, false);
				if(list != null && list.size()>0) {
					PatientImaging reminderData = PatientImaging.class.cast(list.get(0));
					if(reminderData.isEnableReminder() && reminderData.isCanDisplayReminder()) {
						isShow = true;
					}
				}

				break;
			}
			case DOCTOR_TASK_REMINDER:
			{
				// Doctor tasks are matched on task id alone and need only the enabled flag, not
				// the display flag.
				String whereClause = " where taskId = "+dataAccessId;
				List<?> list = new DoctorTask().getAll(whereClause, false);
				if(list != null && list.size()>0) {
					DoctorTask reminderData = DoctorTask.class.cast(list.get(0));
					isShow = reminderData.isReminderEnabled();
				}

				break;
			}
			default:
				break;
			}
			if(isShow) {
				PrxLogger.i("TAG", "ALARM, reminderTime = "+reminderTime.getReminderTime());
				
				// even though the alarm is catched or rung, check if the reminder has not been disabled or deleted
				if(reminder != null) {
					PrxLogger.i("TAG", "ALARM, reminderTime = "+reminderTime.getReminderTime());
					PrxLogger.i("TAG", "ALARM, currentTimeInMillis = "+System.currentTimeMillis());
					// This allows one minute of grace. A reminder set for 10:00:00 still shows if
					// the alarm is handled by 10:01:00, but not at 10:01:30.
					if(reminderTime.getReminderTime()+60*1000 >= System.currentTimeMillis()) {
						PrxLogger.i("TAG", "ALARM, reminderTime is greater than current time");
						reminderTime.setCanShow(true);
						reminderTime.addInSync(true);
						createNotification(context, reminder, reminderTime);
					}
				}
			}
			// Snoozes are one-off and never schedule a follow-up; only DAILY and SPECIFIC_DAYS
			// repeats do.
			if(!isSnooze) {
				XtrAlarmManager.REPEAT_INTERVAL repearInterval = XtrAlarmManager.REPEAT_INTERVAL.valueOf(reminder.getRepeatInterval());
				ArrayList<ReminderTime> arrayList = new ArrayList<ReminderTime>();
				if(repearInterval == XtrAlarmManager.REPEAT_INTERVAL.DAILY ||
						repearInterval == XtrAlarmManager.REPEAT_INTERVAL.SPECIFIC_DAYS) {
					
					// The next occurrence is a fresh ReminderTime that copies the reminder id,
					// alarm request id and timing slot of the alarm that just fired.
					ReminderTime rTime = new ReminderTime();
					long nextReminderTime = 0;
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(reminderTime.getReminderTime());
					switch (repearInterval) {
					case DAILY:
						// Adds exactly 86,400,000 ms of elapsed time to the fired time, rather
						// than one calendar day.
						calendar.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 24);
						nextReminderTime = calendar.getTimeInMillis();
						break;
					case SPECIFIC_DAYS:
						// Adds seven days, which is 604,800,000 ms. That product stays below the
						// int limit of about 2.1 billion.
						calendar.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 24 * 7);
						nextReminderTime = calendar.getTimeInMillis();
						break;

					default:
						break;
					}
					rTime.setReminderTime(nextReminderTime);
					rTime.setReminderId(reminderTime.getReminderId());
					rTime.setAlarmRequestId(reminderTime.getAlarmRequestId());
					rTime.setTimingSlot(reminderTime.getTimingSlot());
					arrayList.add(rTime);
					XtrAlarmManager.getMyAlarmManagerInstance(context).updateAlarmForReminder(arrayList);
				}
			}

		}
	}
	/**
	 * Builds and posts the notification for one reminder time. The reminder type picks the large
	 * icon and message. The app package picks which activity a tap opens, with the reminder and
	 * time ids as extras.
	 */
	public void createNotification(Context context, Reminder reminder, ReminderTime reminderTime) {
		int smallIconResId = R.drawable.ic_notification_small;
		int largeIconResId = R.drawable.app_icon;
		long when = System.currentTimeMillis();
		String title;
		String message = "";
		Class c;
		Intent notificationIntent = null;

		title = context.getString(R.string.app_name); 
		String patientName = reminder.getPatientName();
		Reminder.REMINDER_TYPE reminderType = Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType());
		switch (reminderType) {
		case APPOINTMENT_REMINDER:
			largeIconResId = R.drawable.ic_appt_ntfn;
			// The message is the patient name followed directly by the localized suffix, with no
			// separator added here.
			message = patientName + context.getString(R.string._s_appointment_reminder);
			break;
		case MEDICATION_REMINDER:
			largeIconResId = R.drawable.ic_med_ntfn;
			message = patientName + context.getString(R.string._s_medication_reminder);
			break;
		case LABTEST_REMINDER:
			largeIconResId = R.drawable.ic_lab_ntfn;
			message = patientName + context.getString(R.string._s_labtest_reminder);
			break;
		case IMAGING_REMINDER:
			largeIconResId = R.drawable.ic_lab_ntfn;
			message = patientName + context.getString(R.string._s_radiology_reminder);
			break;
		case DOCTOR_TASK_REMINDER:
			largeIconResId = R.drawable.app_icon;
			// Doctor tasks use a fixed overdue message without the patient name.
			message = context.getString(R.string.one_task_is_overdue_);
			break;
		default:
			break;
		}

		try
		{
			// Loading the target activity by class name lets one receiver open a different screen
			// for each app package.
			if (context.getPackageName().equalsIgnoreCase("com.selsadex.praxifyconnect")) {
				c = Class.forName("com.selsadex.praxifyconnect.ui.MasterScreenActivity");
				notificationIntent = new Intent(context, c);
				notificationIntent.putExtra("reminderId", reminder.getReminderId());
				notificationIntent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if(DeviceUtilities.isDesirePackage(context)){
				c = Class.forName("com.selsadex.xtremum.XtrMasterScreen");
				notificationIntent = new Intent(context, c);
				notificationIntent.putExtra("reminderId", reminder.getReminderId());
				notificationIntent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else {
				c = Class.forName("com.selsadex.ThingsToDoActivity");
				notificationIntent = new Intent(context, c);
				notificationIntent.putExtra("reminderId", reminder.getReminderId());
				notificationIntent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
				// Only this fallback adds NEW_TASK, which is needed to start an activity from a
				// non-activity context. It also adds flags that keep the screen out of history and
				// recents.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}

		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}	

		PrxLogger.i("TAG", "ALARM, Creating notification");
		// The alarm request id serves as both the pending intent's request code and the
		// notification id. A later alarm with the same id therefore replaces this notification,
		// and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent intent = PendingIntent.getActivity(context, reminderTime.getAlarmRequestId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The large icon is decoded from resources again for every notification.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
		.setContentIntent(intent)
		.setContentTitle(title)
		.setContentText(message)
		.setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true)
		.setLargeIcon(largeIcon)
		.setSmallIcon(smallIconResId)
		.setTicker(message)
		.setWhen(when);		
		NotificationManager alertNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		alertNotification.notify(reminderTime.getAlarmRequestId(), notification.build());
		PrxLogger.i("TAG", "ALARM, Notified alerts");
	}

}
