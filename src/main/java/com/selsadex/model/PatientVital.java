/*
 * Holds one vital reading with its ids, code, type, value, group, comment, update date and flags;
 * getPojoFields lists twelve of these, from patientVitalId to lastTimestamp. onDate, groupComment
 * and the JSONArray patientVitals are outside that list and have setters only.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import org.json.JSONArray;

/**
 * One vital reading of a patient. When sent to the server it carries the readings of one group
 * in patientVitals, with the group, its comment and the date they were taken.
 */
public class PatientVital extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	/**
	 * The key and every reading-level field carry no XtrJsonExpose mark; only patientId, groupId,
	 * onDate, groupComment and patientVitals are marked true.
	 */
	private long patientVitalId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	private int vitalId;
	private String vitalCode;
	private String vitalType;
	private float vitalValue;
	@XtrJsonExpose(jsonSerialize = true)
	private int groupId;
	private String comment;
	private String updatedDate;
	private boolean isAbnormal;
	private boolean isDeleted;
	private String lastTimestamp;
	@XtrJsonExpose(jsonSerialize = true)
	private String onDate;
	@XtrJsonExpose(jsonSerialize = true)
	private String groupComment;
	@XtrJsonExpose(jsonSerialize = true)
	private JSONArray patientVitals;

	public long getPatientVitalId() {
		return patientVitalId;
	}

	public void setPatientVitalId(long patientVitalId) {
		this.patientVitalId = patientVitalId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public int getVitalId() {
		return vitalId;
	}

	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}

	public String getVitalCode() {
		return vitalCode;
	}

	public void setVitalCode(String vitalCode) {
		this.vitalCode = vitalCode;
	}

	public String getVitalType() {
		return vitalType;
	}

	public void setVitalType(String vitalType) {
		this.vitalType = vitalType;
	}

	/**
	 * Boxes the float into a Float, so a reading that was never set returns 0.0f rather than null.
	 */
	public Float getVitalValue() {
		return vitalValue;
	}

	public void setVitalValue(float vitalValue) {
		this.vitalValue = vitalValue;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * comment has a getter but no setter, and isAbnormal, isDeleted and lastTimestamp have setters
	 * but no getters in this class.
	 */
	public String getComment() {
		return comment;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	public void setGroupComment(String groupComment) {
		this.groupComment = groupComment;
	}

	public void setPatientVitals(JSONArray patientVitals) {
		this.patientVitals = patientVitals;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientVitalId", "patientId", "vitalId", "vitalCode", "vitalType", "vitalValue", "groupId",
				"comment", "updatedDate", "isAbnormal", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientVitalId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientVitalId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientVital();
	}
}
