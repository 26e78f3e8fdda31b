/*
 * Stores one alarm time of a reminder and offers two lookups through the inherited getAll: all
 * times of a reminder, or only those flagged to show. getPojoFields lists all six fields with
 * reminderTimeId as key. timingSlot is a plain String, so the TIMING_SLOT enum is not enforced by
 * type.
 */
package com.selsadex.model;

import java.util.LinkedList;

/** One alarm time of a reminder; canShow is set once the alarm has rung and it is to be listed. */
public class ReminderTime extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	public enum TIMING_SLOT {
		MORNING, AFTERNOON, EVENING, NIGHT, CUSTOM
	}

	private long reminderTimeId;
	private long reminderId;
	private long reminderTime;
	private int alarmRequestId;
	private String timingSlot;
	private boolean canShow;

	public LinkedList<ReminderTime> getReminderTimesByReminderId(long reminderId) {
		// Uses the reminderId argument, not this object's field, bound as text to the ?
		// placeholder; for example, reminder 12 binds "12".
		return getAll("where reminderId = ?", false, String.valueOf(reminderId));
	}

	public LinkedList<ReminderTime> getReminderTimesToShow(long reminderId) {
		// Adds canShow = 1, matching only rows whose stored canShow holds 1; canShow has a setter
		// but no getter here.
		return getAll("where reminderId = ? and canShow = 1", false, String.valueOf(reminderId));
	}

	public long getReminderTimeId() {
		return reminderTimeId;
	}

	public void setReminderTimeId(long reminderTimeId) {
		this.reminderTimeId = reminderTimeId;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public long getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(long reminderTime) {
		this.reminderTime = reminderTime;
	}

	public int getAlarmRequestId() {
		return alarmRequestId;
	}

	public void setAlarmRequestId(int alarmRequestId) {
		this.alarmRequestId = alarmRequestId;
	}

	public String getTimingSlot() {
		return timingSlot;
	}

	public void setTimingSlot(String timingSlot) {
		this.timingSlot = timingSlot;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"reminderTimeId", "reminderId", "reminderTime", "alarmRequestId", "timingSlot", "canShow"};
	}

	@Override
	public String getPrimaryKey() {
		return "reminderTimeId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(reminderTimeId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ReminderTime();
	}
}
