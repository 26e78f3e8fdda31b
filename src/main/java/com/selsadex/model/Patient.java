/*
 * Holds a patient's record on top of Member, adding contact, display and notification flags.
 * getPrimaryKey and getPrimaryKeyValue tie persistence to personId, and getPojoFields names the
 * fields stored per row. getInstance supplies new, empty objects of this type. Several setters
 * take Boolean wrappers and unbox them into primitive fields.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

@XtrClassSecurity(needSecurity = true) public class Patient extends Member {
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	public boolean isDemo;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public String mrn;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public String homePhoneNo;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public boolean sendEmailPatient;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public boolean sendSMSPatient;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	public boolean hasPhoto;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public int totalResults;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public boolean canEmail;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public boolean canSMS;


	String mname;

	int patientId;

	int personId;
	
	private String accountName;
	private String accountCode;

	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	public int age;

	/**
	 * Rows are keyed by personId, not patientId. getPrimaryKeyValue renders that int as decimal
	 * text, so 42 becomes "42".
	 */
	@Override public String getPrimaryKey() {
		return "personId";
	}

	@Override public String getPrimaryKeyValue() {
		return String.valueOf(personId);
	}

	@Override public String[] getPojoFields() {
		// Stored field names. sendEmailPatient, sendSMSPatient, accountName and accountCode are
		// not in this list, even though they can still be set.
		String[] patientFields = { "totalResults", "patientId", "personId", "genderId", "fname",
				"mname", "patientImageBytes", "lname", "homePhoneNo", "cellPhoneNo", "dateOfBirth",
				"mrn", "hasPhoto", "isDemo", "age", "email", "isBirthDateApproximate", "canEmail",
				"canSMS" };
		return patientFields;
	}

	/**
	 * No matching setter is declared, so within this class the public field is the only way to
	 * change the value.
	 */
	public int getTotalResults() {
		return totalResults;
	}

	public String getMrn() {
		return mrn;
	}

	public void setMrn(String mrn) {
		this.mrn = mrn;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	/**
	 * Unboxing means a null argument throws NullPointerException; setDemo, setCanEmail and
	 * setCanSMS behave the same way.
	 */
	public void setHasPhoto(Boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setDemo(Boolean demo) {
		this.isDemo = demo;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean getCanEmail() {
		return canEmail;
	}

	public void setCanEmail(Boolean canEmail) {
		this.canEmail = canEmail;
	}

	public boolean getCanSMS() {
		return canSMS;
	}

	public void setCanSMS(Boolean canSMS) {
		this.canSMS = canSMS;
	}

	public boolean isSendSMSPatient() {
		return sendSMSPatient;
	}

	public boolean isSendEmailPatient() {
		return sendEmailPatient;
	}

	public void setSendSMSPatient(boolean sendSMSPatient) {
		this.sendSMSPatient = sendSMSPatient;
	}

	public void setSendEmailPatient(boolean sendEmailPatient) {
		this.sendEmailPatient = sendEmailPatient;
	}

	/**
	 * Returns a fresh, empty Patient that carries none of this object's values.
	 */
	@Override public XtrSQLWrapper getInstance() {
		return new Patient();

	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
}
