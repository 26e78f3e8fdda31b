/*
 * Holds one reminder together with its scheduled times and reads and writes it through the
 * inherited table helpers. The reminder's own columns are the names in getPojoFields, while its
 * ReminderTime entries are stored separately and tied to it by reminderId. addReminder writes the
 * parent row first and then each time with the new id. The lookup methods load parent rows and
 * attach times fetched through ReminderTime. Fields carry XtrJsonExpose marks, and the time list
 * is the one marked not to serialize.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.LinkedList;

public class Reminder extends XtrSQLWrapper {

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long reminderId;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long personId;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String patientName;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long dataAccessId;

	/**
	 * Not among the column names in getPojoFields; this list is filled and saved separately
	 * through ReminderTime.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private LinkedList<ReminderTime> reminderTimeList;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String reminderType;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String repeatInterval;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String message;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean isSnooze;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long startDate;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long endDate;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean isDeleted;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean isSecondaryReminder;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String secondReminderOption;
	
	public enum REMINDER_TYPE{
		MEDICATION_REMINDER,
		LABTEST_REMINDER,
		APPOINTMENT_REMINDER,
		IMAGING_REMINDER,
		DOCTOR_TASK_REMINDER
	};

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getDataAccessId() {
		return dataAccessId;
	}

	public void setDataAccessId(long dataAccessId) {
		this.dataAccessId = dataAccessId;
	}

	public String getReminderType() {
		return reminderType;
	}

	public void setReminderType(String reminderType) {
		this.reminderType = reminderType;
	}

	public LinkedList<ReminderTime> getReminderTime() {
		return reminderTimeList;
	}

	public void setReminderTime(LinkedList<ReminderTime> reminderTimeList) {
		this.reminderTimeList = reminderTimeList;
	}

	public String getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(String repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public boolean isSnooze() {
		return isSnooze;
	}

	public void setSnooze(boolean isSnooze) {
		this.isSnooze = isSnooze;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isSecondaryReminder() {
		return isSecondaryReminder;
	}

	public void setSecondaryReminder(boolean isSecondaryReminder) {
		this.isSecondaryReminder = isSecondaryReminder;
	}

	public String getSecondReminderOption() {
		return secondReminderOption;
	}

	public void setSecondReminderOption(String secondReminderOption) {
		this.secondReminderOption = secondReminderOption;
	}

	/**
	 * Linear scan by reminderTimeId; returns null when the list is null or empty.
	 */
	public ReminderTime getReminderTimeById(long reminderTimeId) {
		ReminderTime remindertime = null;
		if (reminderTimeList != null) {
			for (int i = 0; i < reminderTimeList.size(); i++) {
				remindertime = reminderTimeList.get(i);
				if (remindertime != null
						&& remindertime.getReminderTimeId() == reminderTimeId) {
					break;
				}
			}
		}
		return remindertime;
	}

	public Reminder() {
	}

	@Override
	public String getPrimaryKey() {
		return "reminderId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(reminderId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Reminder();
	}

	@Override
	public String[] getPojoFields() {
		// Order differs from the field declarations, and reminderTimeList is deliberately absent
		// since its rows are stored through ReminderTime.
		String[] pojoFields = new String[] { "reminderId", "personId",
				"patientName", "patientId", "dataAccessId",

				"message", "startDate", "isSnooze",

				"endDate", "reminderType", "repeatInterval", "isDeleted",
				"isSecondaryReminder", "secondReminderOption" };
		return pojoFields;
	}
	
	/* retrieving reminder by reminder id */
	public Reminder getReminderById(long reminderId) {
		Reminder reminder = null;
		// The id is a long, so it is appended unquoted, e.g. where reminderId = 42.
		String whereClause = "where reminderId = " + reminderId;
		LinkedList<XtrSQLWrapper> objList = this.getAll(whereClause, false);
		// Returns null when no row matches; only the first row is used when several do.
		if (objList.size() > 0) {
			reminder = (Reminder) objList.get(0);
			ReminderTime reminderTime = new ReminderTime();
			// Times are loaded with a second query keyed by the found reminder's id and attached
			// before returning.
			reminder.setReminderTime(reminderTime
					.getReminderTimesByReminderId(reminder.getReminderId()));
		}
		return reminder;
	}

	public void addReminder() {
		// addInSync(false) returns the new row's id; it must be stored before the loop so each
		// time row gets a valid parent id.
		long RemId = addInSync(false);
		this.setReminderId(RemId);
		// reminderTimeList must be set before calling; a null list throws NullPointerException
		// here, after the parent row has already been written.
		for (ReminderTime remTime : this.reminderTimeList) {
			remTime.setReminderId(this.getReminderId());
			long remTimeId = remTime.addInSync(false);
			// Each time keeps the id its own insert returned, so later lookups by id find it.
			remTime.setReminderTimeId(remTimeId);
		}
	}
	
	/**
	 * Same steps as getReminderById but matched on dataAccessId, again taking only the first row.
	 */
	public Reminder getReminderByDataAccessId(long dataAccessId) {
		Reminder reminder = null;
		String whereClause = "where dataAccessId = " + dataAccessId;
		LinkedList<XtrSQLWrapper> objList = this.getAll(whereClause, false);
		if (objList.size() > 0) {
			reminder = (Reminder) objList.get(0);
			ReminderTime reminderTime = new ReminderTime();
			reminder.setReminderTime(reminderTime
					.getReminderTimesByReminderId(reminder.getReminderId()));
		}
		return reminder;
	}

	public ArrayList<Reminder> getAllReminderToShow() {
		// Deleted reminders are skipped, and times come from getReminderTimesToShow, a different
		// ReminderTime query than the id lookups use.
		String whereClause = " where isDeleted = 0";
		LinkedList objList = this.getAll(whereClause, false);
		// The raw list is cast so each row can be used as a Reminder and given its times in place.
		for (Reminder reminder : (LinkedList<Reminder>) objList) {
			LinkedList<ReminderTime> reminderTimeList = new ReminderTime()
					.getReminderTimesToShow(reminder.getReminderId());
			reminder.setReminderTime(reminderTimeList);
		}
		// Copies the filled rows into a new ArrayList for the caller.
		return new ArrayList<Reminder>(objList);
	}
	
	
}
