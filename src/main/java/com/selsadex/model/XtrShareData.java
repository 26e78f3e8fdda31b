/*
 * Holds the choices for one share request: the recipient's email, person id, name and role, the
 * patient and doctor ids, and JSON arrays of record ids grouped by kind. Most fields carry
 * XtrJsonExpose so that they are written out when the object is serialized. Template object names
 * are gathered one at a time through addObjects, and they become the exposed objects array only
 * when setObjects is called. Vital ids and duration have no annotation, so they reach the output
 * only after getVitalShareMetadata has copied them into vitalShareMetadata; both steps must run
 * before serialization. The four XtrSQLWrapper overrides each return null.
 */
package com.selsadex.model;

import android.text.TextUtils;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XtrShareData extends XtrSQLWrapper{
	
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String email;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String doctorId;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientLabtestReportIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientDiagnosisIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientMedicationIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientLabtestIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientRadiologyIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientRadiologyReportIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray patientAllergyIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray documentIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONArray objects;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String patientId;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String patientPersonId;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String toPersonName;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String toPersonId;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String toUserRole;
	/**
	 * Not annotated, so it is not written directly; getVitalShareMetadata copies it into
	 * vitalShareMetadata under the key vitalIds.
	 */
	private JSONArray vitalIds;
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private JSONObject vitalShareMetadata;
	/**
	 * Not annotated either; it reaches the output only as the vitalDuration key that
	 * getVitalShareMetadata adds.
	 */
	private String vitalDuration;
	/**
	 * Starts empty and grows only through addObjects; setObjects turns it into the objects array.
	 */
	private ArrayList<String> templateObjects = new ArrayList<String>();

    /**
     * Returns null, as do getPrimaryKeyValue, getPojoFields and getInstance, so this object gives
     * XtrSQLWrapper callers no key, field list or instance.
     */
    @Override
    public String getPrimaryKey() {
        return null;
    }

    @Override
    public String getPrimaryKeyValue() {
        return null;
    }

    @Override
    public String[] getPojoFields() {
        return null;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return null;
    }

	/**
	 * Creates the metadata object on first use, then writes the current vitalIds and any non-empty
	 * vitalDuration into it and returns the same instance each time. Entries are only added or
	 * overwritten, so a key put by an earlier call stays even when its source field is cleared
	 * later. Every exception is swallowed, so the returned object may lack a key.
	 */
	public JSONObject getVitalShareMetadata() {
		if(vitalShareMetadata == null){
			vitalShareMetadata = new JSONObject();
		}
		try {
			if(vitalIds != null){
				vitalShareMetadata.put("vitalIds", getVitalIds());
			}
			// A null or empty duration adds no key.
			if(!TextUtils.isEmpty(vitalDuration)){
				vitalShareMetadata.put("vitalDuration", getVitalDuration());
			}
		}catch(JSONException e){
		}catch(Exception e){

		}
		return vitalShareMetadata;
	}

	public String getToPersonId() {
		return toPersonId;
	}

	public void setToPersonId(String toPersonId) {
		this.toPersonId = toPersonId;
	}
	
	/**
	 * Only appends to templateObjects; the exposed objects array stays as it is until setObjects
	 * runs.
	 */
	public void addObjects(String object){
		this.templateObjects.add(object);
	}
	
	public String getEmail() {
		return email;
	}

	public String getPatientId() {
		return patientId;
	}
	
	public String getPatientPersonId() {
		return patientPersonId;
	}
	
	public String getDoctorId() {
		return doctorId;
	}
	public String getToUserRole() {
		return toUserRole;
	}

	public JSONArray getObjects() {
		return objects;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public void setPatientPersonId(String patientPersonId) {
		this.patientPersonId = patientPersonId;
	}
	
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setToUserRole(String toUserRole) {
		this.toUserRole = toUserRole;
	}
	
	/**
	 * Rebuilds objects from the whole templateObjects list. Items "a" and "b" give a JSONArray of
	 * those two strings, and an empty list gives null, so an empty array is never stored. Calling
	 * it again picks up items added since the last call.
	 */
	public void setObjects() {
		this.objects = (this.templateObjects != null && this.templateObjects.size() > 0) ? new JSONArray(this.templateObjects) : null;
	}

	public JSONArray getPatientMedicationIds() {
		return patientMedicationIds;
	}

	public JSONArray getPatientLabtestIds() {
		return patientLabtestIds;
	}
	
	public JSONArray getPatientRadiologyIds() {
		return patientRadiologyIds;
	}

	public JSONArray getPatientRadiologyReportIds() {
		return patientRadiologyReportIds;
	}

	public JSONArray getPatientDiagnosisIds() {
		return patientDiagnosisIds;
	}

	public JSONArray getPatientAllergyIds() {
		return patientAllergyIds;
	}

	public JSONArray getDocumentIds() {
		return documentIds;
	}

	public JSONArray getPatientLabtestReportIds() {
		return patientLabtestReportIds;
	}

	public void setPatientMedicationIds(JSONArray patientMedicationIds) {
		this.patientMedicationIds = patientMedicationIds;
	}

	public void setPatientLabtestIds(JSONArray patientLabtestIds) {
		this.patientLabtestIds = patientLabtestIds;
	}

	public void setPatientRadiologyIds(JSONArray patientRadiologyIds) {
		this.patientRadiologyIds = patientRadiologyIds;
	}

	public JSONArray getVitalIds() {
		return vitalIds;
	}

	/**
	 * Affects the serialized output only once getVitalShareMetadata has been called.
	 */
	public void setVitalIds(JSONArray vitalIds) {
		this.vitalIds = vitalIds;
	}

	public void setPatientRadiologyReportIds(JSONArray patientRadiologyReportIds) {
		this.patientRadiologyReportIds = patientRadiologyReportIds;
	}

	public void setPatientDiagnosisIds(JSONArray patientDiagnosisIds) {
		this.patientDiagnosisIds = patientDiagnosisIds;
	}

	public void setPatientAllergyIds(JSONArray patientAllergyIds) {
		this.patientAllergyIds = patientAllergyIds;
	}
	public void setDocumentIds(JSONArray documentIds) {
		this.documentIds = documentIds;
	}

	public void setPatientLabtestReportIds(JSONArray patientLabtestReportIds) {
		this.patientLabtestReportIds = patientLabtestReportIds;
	}
	
	public String getVitalDuration() {
		return vitalDuration;
	}

	/**
	 * Like vitalIds, this value is carried into the output only by getVitalShareMetadata.
	 */
	public void setVitalDuration(String vitalDuration) {
		this.vitalDuration = vitalDuration;
	}



	public String getToPersonName() {
		return toPersonName;
	}

	public void setToPersonName(String toPersonName) {
		this.toPersonName = toPersonName;
	}

}
