/*
 * Holds one diagnosis of a patient: ids, the code id, short name, description, diagnosis date,
 * status id and text, the patient-reported flag, the delete and sharing flags and a timestamp, and
 * getPojoFields lists all twelve. The class carries XtrClassSecurity(needSecurity = true). Every
 * field except shortName, description, diagnosedOn and status is marked XtrFieldSecurity with
 * encrypt and decrypt false. XtrJsonExpose true covers the two ids, codeId, description,
 * diagnosedOn, statusId and isReportedByPatient.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

/** A diagnosis (problem) of a patient; the search reply fills codeId, shortName and description. */
@XtrClassSecurity(needSecurity = true)
public class PatientProblem extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private long patientDiagnosisId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private long codeId;
	private String shortName;
	@XtrJsonExpose(jsonSerialize = true)
	private String description;
	@XtrJsonExpose(jsonSerialize = true)
	private String diagnosedOn;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private int statusId;
	private String status;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private boolean isReportedByPatient;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isFromSharing;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private String lastTimestamp;

	/**
	 * Returns the primitive field boxed as a Long, so the result is never null; a diagnosis whose
	 * id was never set gives 0L.
	 */
	public Long getPatientDiagnosisId() {
		return patientDiagnosisId;
	}

	public void setPatientDiagnosisId(long patientDiagnosisId) {
		this.patientDiagnosisId = patientDiagnosisId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getCodeId() {
		return codeId;
	}

	public void setCodeId(long codeId) {
		this.codeId = codeId;
	}

	/**
	 * shortName, isDeleted, isFromSharing and lastTimestamp have getters but no setters in this
	 * class.
	 */
	public String getShortName() {
		return shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiagnosedOn() {
		return diagnosedOn;
	}

	public void setDiagnosedOn(String diagnosedOn) {
		this.diagnosedOn = diagnosedOn;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The setter is named setReportedByPatient for the field isReportedByPatient, which has no
	 * getter here.
	 */
	public void setReportedByPatient(boolean isReportedByPatient) {
		this.isReportedByPatient = isReportedByPatient;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientDiagnosisId", "patientId", "codeId", "shortName", "description", "diagnosedOn", "statusId",
				"status", "isReportedByPatient", "isDeleted", "isFromSharing", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientDiagnosisId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Uses the long field directly rather than the boxed getter, so the key text is the
		// decimal id, such as "15" for id 15.
		return String.valueOf(patientDiagnosisId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientProblem();
	}
}
