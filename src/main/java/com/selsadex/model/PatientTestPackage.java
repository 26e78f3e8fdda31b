/*
 * Stores one booked test package of a patient: its own id, the package id, patient, encounter,
 * date, delete flag and timestamp. getPojoFields lists all seven, with patientTestPackageId as the
 * key column. The package and encounter ids are ints, while the record and patient ids are longs.
 */
package com.selsadex.model;

/** A health check-up (test package) booked for a patient. */
public class PatientTestPackage extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long patientTestPackageId;
	private int testPackageId;
	private long patientId;
	private int encounterId;
	private String onDate;
	private boolean isDeleted;
	private String lastTimestamp;

	public long getPatientTestPackageId() {
		return patientTestPackageId;
	}

	public void setPatientTestPackageId(long patientTestPackageId) {
		this.patientTestPackageId = patientTestPackageId;
	}

	/**
	 * testPackageId, patientId, encounterId and onDate have setters but no getters in this class.
	 */
	public void setTestPackageId(int testPackageId) {
		this.testPackageId = testPackageId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public void setEncounterId(int encounterId) {
		this.encounterId = encounterId;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	/**
	 * Named getIsDeleted; the matching setter is setIsDeleted.
	 */
	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientTestPackageId", "testPackageId", "patientId", "encounterId", "onDate", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientTestPackageId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientTestPackageId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientTestPackage();
	}
}
