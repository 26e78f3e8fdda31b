package com.selsadex.model;

/**
 * A push message kept until the user sees it as a card. notificationId is the id the status-bar
 * entry was posted under; rows are keyed by the time they were made.
 */
public class PushNotification extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long createdTime;
	private int notificationId;
	private String action;
	private String actionValue;
	private String sharedBy;
	private long patientId;
	private String patientName;
	private long sharedTime;
	private long sharedLogId;

	public PushNotification() {
	}

	/** A shared record: who shared it, for which patient, when, and the share log to open. */
	public PushNotification(int notificationId, String action, String sharedBy, long patientId, long sharedTime, long sharedLogId) {
		this.createdTime = System.currentTimeMillis();
		this.notificationId = notificationId;
		this.action = action;
		this.sharedBy = sharedBy;
		this.patientId = patientId;
		this.sharedTime = sharedTime;
		this.sharedLogId = sharedLogId;
	}

	public PushNotification(int notificationId, String action, String actionValue, String patientName) {
		this.createdTime = System.currentTimeMillis();
		this.notificationId = notificationId;
		this.action = action;
		this.actionValue = actionValue;
		this.patientName = patientName;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public String getAction() {
		return action;
	}

	public String getActionValue() {
		return actionValue;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public long getPatientId() {
		return patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public long getSharedTime() {
		return sharedTime;
	}

	public long getSharedLogId() {
		return sharedLogId;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"createdTime", "notificationId", "action", "actionValue", "sharedBy", "patientId", "patientName",
				"sharedTime", "sharedLogId"};
	}

	@Override
	public String getPrimaryKey() {
		return "createdTime";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(createdTime);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PushNotification();
	}
}
