/*
 * Maps one appointment row for XtrSQLWrapper, keyed by encounterId, with getPojoFields naming its
 * seven stored columns after the fields. setUserId lets a caller set the user id on a row, and
 * getLocationId is the only other accessor.
 */
package com.selsadex.model;

/** An encounter booked with the logged-in doctor, one per location (AppointmentDetailList). */
public class AppointmentDetail extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long encounterId;
	private long userId;
	private long locationId;
	private long patientId;
	private String patientName;
	private String appointmentDate;
	private String lastTimestamp;

	public long getLocationId() {
		return locationId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"encounterId", "userId", "locationId", "patientId", "patientName", "appointmentDate", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "encounterId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(encounterId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new AppointmentDetail();
	}
}
