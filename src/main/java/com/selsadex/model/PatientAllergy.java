/*
 * Represents one allergy entry of a patient, keyed by patientAllergyId and linked to a patient, a
 * drug and an allergy type. The class supplies the field names and the key that XtrSQLWrapper
 * uses, and getInstance returns blank instances. PatientAllergyList fills these objects from
 * server responses and derives status from isActive. It also uses patientAllergyId to tell a new
 * entry from an update. isCheckedForSharing is the only declared field that is not among the
 * stored field names.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;

@XtrJsonArrayExpose(hasjsonArray = true, jsonArrayName = "patientAllergies")
@XtrClassSecurity(needSecurity = true) public class PatientAllergy extends XtrSQLWrapper {

	/**
	 * Zero until the server assigns an id. PatientAllergyList.add treats zero or less as a new
	 * entry and anything above zero as an update.
	 */
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private long patientAllergyId;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String lastTimestamp;

	private int allergyId;
	
	@XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
	private String allergyName;
	
	private String genericName;

	@XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
	private long allergyTypeId;

	@XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
	private String reactionName;

	private long severityId;
	
	@XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
	private int drugId;

	@XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isActive;
	
	private String notes;
	
	private String onsetDate;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isDeleted;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isAccepted;
	
	/**
	 * Text form of isActive, either "Active" or "Inactive", which PatientAllergyList sets when it
	 * saves a server response.
	 */
	private String status;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isCheckedForSharing;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isFromSharing;
	
	private String sharedBy;

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	@Override public String[] getPojoFields() {
		// Stored field names; every declared field except isCheckedForSharing appears here.
		String[] allergyFields = { "patientId", "patientAllergyId", "allergyId",
				"allergyName", "genericName", "allergyTypeId", "reactionName", "severityId", "isActive", "isAccepted",
				"drugId", "notes", "isDeleted", "status", "onsetDate", "isFromSharing", "sharedBy", "lastTimestamp" };
		return allergyFields;
	}

	@Override public String getPrimaryKey() {
		return "patientAllergyId";
	}
	@Override public String getPrimaryKeyValue() {
		return String.valueOf(patientAllergyId);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getPatientAllergyId() {
		return patientAllergyId;
	}

	public void setPatientAllergyId(long patientAllergyId) {
		this.patientAllergyId = patientAllergyId;
	}

	/**
	 * Boxes the int field. setAllergyId unboxes its argument, so passing null throws
	 * NullPointerException, and getDrugId and setDrugId behave the same way.
	 */
	public Integer getAllergyId() {
		return allergyId;
	}

	public void setAllergyId(Integer allergyId) {
		this.allergyId = allergyId;
	}

	public String getAllergyName() {
		return allergyName;
	}

	public String getNameToDisplay(Context context) {
		// When the app's package name equals the fixed value (ignoring case), the generic name is
		// shown unless it is null or empty; in that case, or for any other package, allergyName is
		// returned. For example, an empty genericName gives allergyName.
		return context.getPackageName().equalsIgnoreCase("com.selsadex.xtremum") ?
				TextUtils.isEmpty(genericName) ? allergyName :genericName : allergyName;
	}

	public void setAllergyName(String allergyName) {
		this.allergyName = allergyName;
	}

	public long getAllergyTypeId() {
		return allergyTypeId;
	}

	public void setAllergyTypeId(long allergyTypeId) {
		this.allergyTypeId = allergyTypeId;
	}



	public String getReactionName() {
		return reactionName;
	}

	public void setReactionName(String reactionName) {
		this.reactionName = reactionName;
	}

	public long getSeverityId() {
		return severityId;
	}

	public void setSeverityId(long severityId) {
		this.severityId = severityId;
	}

	public Integer getDrugId() {
		return drugId;
	}

	public void setDrugId(Integer drugId) {
		this.drugId = drugId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getOnsetDate() {
		return onsetDate;
	}

	public void setOnsetDate(String onsetDate) {
		this.onsetDate = onsetDate;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean getIsActive() {
		return isActive;
	}
	
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isAccepted() {
		return isAccepted;
	}

	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}

	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}

	public String getGenericName() {
		return genericName;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	@Override public XtrSQLWrapper getInstance() {
		
		// Returns a blank instance: ids are zero, flags are false and strings are null.
		return new PatientAllergy(); }
}
