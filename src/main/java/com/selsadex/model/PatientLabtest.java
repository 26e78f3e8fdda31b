/*
 * Holds one patient lab-test record for the XtrSQLWrapper storage layer and carries a request
 * builder for the server API. getPojoFields names the stored columns, getPrimaryKey and
 * getPrimaryKeyValue identify the row, and getInstance supplies blank objects for the wrapper to
 * fill. Attached reports are loaded lazily from local storage, keyed by patientLabtestId, on the
 * first getPatientLabtestReports call. getPatientLabtestInfoForEncounter reads none of the
 * instance's fields; it only sends a GET request whose response goes to the caller's listener.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class-level flag sets needSecurity to true, and individual fields below override it with
 * encrypt and decrypt set to false.
 */
@XtrClassSecurity(needSecurity = true)
public class PatientLabtest extends XtrSQLWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = PatientLabtest.class.getSimpleName();
	/**
	 * Passed to createRequest as the API method name for the encounter lab-test lookup.
	 */
	private static final String METHOD_GET_PATIENT_LABTEST_INFO = "getPatientLabTestForEncounter";
	
	public static enum LABTEST_STATUS {PSCR, RCE, REV, COMPL};
	
	private String code;
	private String notes;
	private String userId;
	private String price;
	private String vendorCode;
	private String codeTypeId;
	private String scoreValue;
	@XtrJsonExpose(jsonSerialize = true)
	private String codeId;
	@XtrJsonExpose(jsonSerialize = true)
	private String description;
	private String orderGroupNumber;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private String lastTimestamp;
	/**
	 * Absent from getPojoFields, so status is not part of the column list; labStatusId is the
	 * stored status value.
	 */
	private LABTEST_STATUS status;
	/**
	 * Unlike the reports list, results have no lazy load and stay null until
	 * setPatientLabtestResults is called.
	 */
	private ArrayList<PatientLabtestResult> patientLabtestResults;
	private ArrayList<PatientLabtestReport> patientLabtestReports;
	private ArrayList patientLabtestReportArray ;
	@XtrJsonExpose(jsonSerialize = true)
	private String recommendedDate;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isFavorite;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isAbnormal;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isReviewed;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isCheckedForSharing;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isReminderEnabled;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private long patientLabtestId;
	/**
	 * Starts as an empty string rather than null, so callers get "" when nothing has been
	 * assigned.
	 */
	@XtrJsonExpose(jsonSerialize = true)
	private String recommendedBy = "";
	
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true)
	private String labStatusId;
	
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean canDisplayReminder;
	
	//for Shared patient labtests
	private String sharedBy = "";
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isFromSharing;
	
	/**
	 * Reloads when the cached list is null or empty, but only once patientLabtestId is positive.
	 * For example, id 42 with no cache runs getAll on "where isDeleted = 0 and
	 * patientLabtestId=42". With id 0 and no cache it returns null. A query that finds nothing
	 * leaves an empty list, so the next call queries again.
	 */
	public ArrayList<PatientLabtestReport> getPatientLabtestReports() {
		if(patientLabtestReports == null || patientLabtestReports.size() <= 0) {
			if(patientLabtestId > 0) {
				patientLabtestReports = new ArrayList<PatientLabtestReport>();
				// The id is a long, so appending it to the clause always yields a plain number.
				Iterator<?> iterator = new PatientLabtestReport().getAll("where isDeleted = 0 and "
						+ "patientLabtestId=" + patientLabtestId, false).iterator();
				while (iterator.hasNext()) {
					// Each item from getAll is cast, so a row of another type would throw
					// ClassCastException here.
					patientLabtestReports.add((PatientLabtestReport) iterator.next());
				}
			}
		}
		return patientLabtestReports;
	}

	public void setPatientLabtestReports(
			ArrayList<PatientLabtestReport> patientLabtestReports) {
		this.patientLabtestReports = patientLabtestReports;
	}

	public ArrayList<PatientLabtestResult> getPatientLabtestResults() {
		return patientLabtestResults;
	}
	public void setPatientLabtestResults(
			ArrayList<PatientLabtestResult> patientLabtestResults) {
		this.patientLabtestResults = patientLabtestResults;
	}

	/**
	 * Must match a name in getPojoFields and the field whose value getPrimaryKeyValue returns.
	 */
	@Override
	public String getPrimaryKey() {
		return "patientLabtestId";
	}
	
	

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

	/**
	 * A new array is built on each call. Entries must match field names exactly, for example
	 * "isReminderEnabled" rather than the accessor name isEnableReminder. Fields left out, such as
	 * code, userId, codeTypeId, isFavorite, isReviewed and isCheckedForSharing, are not in this
	 * column list.
	 */
	@Override
	public String[] getPojoFields() {
		String[] pojoFields = {"recommendedBy", "isReminderEnabled", "notes", "price", "isDeleted",
				"patientId", "patientLabtestId", "codeId", "description", 
				"recommendedDate", "isAbnormal", "labStatusId", "lastTimestamp",
				"orderGroupNumber", "vendorCode", "canDisplayReminder",
				"sharedBy", "isFromSharing" };

		return pojoFields;
	}

	/**
	 * Autoboxes the primitive id, so this getter never returns null.
	 */
	public Long getPatientLabtestId() {
		return patientLabtestId;
	}

	/**
	 * Unboxes its argument, so passing null throws NullPointerException.
	 */
	public void setPatientLabtestId(Long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCodeTypeId() {
		return codeTypeId;
	}

	public void setCodeTypeId(String codeTypeId) {
		this.codeTypeId = codeTypeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(String scoreValue) {
	}

	public String getRecommendedDate() {
		return recommendedDate;
	}

	public void setRecommendedDate(String recommendedDate) {
		this.recommendedDate = recommendedDate;
	}

	public String getLabStatusId() {
		return labStatusId;
	}

	public void setLabStatusId(String labStatusId) {
		this.labStatusId = labStatusId;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isAbnormal() {
		return isAbnormal;
	}

	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}

	public boolean isReviewed() {
		return isReviewed;
	}

	public void setReviewed(boolean isReviewed) {
		this.isReviewed = isReviewed;
	}

	public LABTEST_STATUS getStatus() {
		return status;
	}

	public void setStatus(LABTEST_STATUS status) {
		this.status = status;
	}
	
	/**
	 * The accessor names differ from the field isReminderEnabled that getPojoFields lists.
	 */
	public boolean isEnableReminder() {
		return isReminderEnabled;
	}

	public void setEnableReminder(boolean isReminderEnabled) {
		this.isReminderEnabled = isReminderEnabled;
	}

	public String getRecommendedBy() {
		return recommendedBy;
	}

	public void setRecommendedBy(String recommendedBy) {
		this.recommendedBy = recommendedBy;
	}

	public String getOrderGroupNumber() {
		return orderGroupNumber;
	}

	public void setOrderGroupNumber(String orderGroupNumber) {
		this.orderGroupNumber = orderGroupNumber;
	}

	public String getVendorCode() {
		return vendorCode;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}
	
	public boolean isCanDisplayReminder() {
		return canDisplayReminder;
	}

	public void setCanDisplayReminder(boolean canDisplayReminder) {
		this.canDisplayReminder = canDisplayReminder;
	}
	
	
	/**
	 * Puts encounterId and the patientId argument into the JSON body, then sends a GET request
	 * with IMMEDIATE priority under TAG. A JSONException is only printed, and the request is still
	 * sent with whichever keys were added.
	 */
	public void getPatientLabtestInfoForEncounter(Context context,long patientId, String encounterId,  XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("encounterId", encounterId);
			jsonObject.put("patientId", patientId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(context, jsonObject, Request.Method.GET, METHOD_GET_PATIENT_LABTEST_INFO, Constants.clientAccessRole,TAG, false, Request.Priority.IMMEDIATE, listener);
	}
	
	public ArrayList getPatientLabtestReportId() {
		return null;
	}

	/**
	 * Converts the long id to text, so id 42 gives "42" and an unset id gives "0".
	 */
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(this.patientLabtestId);
	}


	/**
	 * Returns a fresh object with default field values; nothing is copied from this instance.
	 */
	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientLabtest();
	}
}
