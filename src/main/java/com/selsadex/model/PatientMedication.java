package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a model class to associate patient medication
 * 
 */
@XtrClassSecurity(needSecurity = true)
@XtrJsonArrayExpose(hasjsonArray = true, jsonArrayName = "patientMedicationList")
public class PatientMedication extends com.selsadex.model.XtrSQLWrapper implements Cloneable
{

    /**
     * Evaluates to "PatientMedication" and is used as the request tag in
     * getPatientMedicationInfoForEncounter.
     */
    private static final String TAG = PatientMedication.class.getSimpleName();

    /**
     * Medication start date json key
     */

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String startDate;

    private String brandName;

    private String strengthUnit;

    /**
     * Medication form json key
     */

    private String form;

    /**
     * Constants for medication info handlers
     */
    private static final String METHOD_GET_PATIENT_MEDICATION_INFO = "getPatientMedicationForEncounter";

    /**
     * Medication notes json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private String notes;

    /**
     * Medication strength value
     */

    private String strength= "";

    /**
     * Medication frequency json key
     */

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String frequency;

    /**
     * Medication duration json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private String duration;

    /**
     * Medication dose json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private String dose;

    /**
     * Medication dosage json key
     */

    private String dosage;

    /**
     * Medication duration id json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long durationId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isCheckedForSharing;

    

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private byte[] image;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean canDisplayReminder;

    private String sharedBy;

    private long doseUnitId;

    

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String lastTimestamp;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private boolean isSubstitute;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;

    /**
     * @return the isFromSharing
     */
    public boolean isFromSharing()
    {
        return isFromSharing;
    }

    /**
     * @param isFromSharing
     *            the isFromSharing to set
     */
    public void setFromSharing(boolean isFromSharing)
    {
        this.isFromSharing = isFromSharing;
    }

	/**
     * @return the sharedBy
     */
    public String getSharedBy()
    {
        return sharedBy;
    }

    /**
     * @param sharedBy
     *            the sharedBy to set
     */
    public void setSharedBy(String sharedBy)
    {
        this.sharedBy = sharedBy;
    }

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFromSharing;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long patientMedicationId;

    /**
     * Medication remark json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private String remark;

    /**
     * Patient id json key
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientId;

    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long doseId;

    /**
     * Medication status id json key
     */

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long statusId;

    /**
     * Medication dosage id
     */
    private long dosageId;

    private String genericName;

    /**
     * Medication drug id json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long drugId;

    private String status;

    /**
     * Medication frequency id json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long frequencyId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isBanned;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isTapered;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isMimsDrug;

    /**
     * Medication remark id json key
     */
    @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
    private long remarkId;

    /**
     * Medication dose unit
     */

    private String doseUnit;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFavorite;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isReminderEnabled;

    public PatientMedication() 
  	  {
  		  
  	  }

    @Override
    public String[] getPojoFields()
    {
        // Each name must equal a declared field. remark, duration, genericName, status, doseUnit,
        // isFavorite and isCheckedForSharing are not in this list.
        return new String[]{
                "patientMedicationId",
                "strengthUnit",
                "patientId",
                "drugId",
                "remarkId",
                "doseUnitId",
                "frequencyId",
                "durationId",
                "doseId",
                "dose",
                "dosage",
                  "dosageId",
                "startDate",
                "isDeleted",
                "isSubstitute",
                "isMimsDrug",
                "brandName",
                "form",
                "notes",
                "strength",
                "frequency",
                "isBanned",
                "statusId",

                "lastTimestamp",
                "image",
                "sharedBy",
                "canDisplayReminder",
                "isFromSharing",
                "isReminderEnabled",
               
                "isTapered"
        };
    }

    /**
     * @return the primaryKey
     */
    @Override
    public String getPrimaryKey()
    {
        // Must match the field getPrimaryKeyValue returns and must appear in getPojoFields.
        return "patientMedicationId";
    }

    @Override
    public String getPrimaryKeyValue()
    {
        // An unset id gives "0".
        return String.valueOf(this.patientMedicationId);
    }

    /**
     * @return the lastTimestamp
     */
    public String getLastTimestamp()
    {
        return lastTimestamp;
    }

    /**
     * @param lastTimestamp
     *            the lastTimestamp to set
     */
    public void setLastTimestamp(String lastTimestamp)
    {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * @return the statusId
     */
    public Long getStatusId()
    {
        // Boxed from a primitive, so never null; an unset id reads as 0.
        return statusId;
    }

    /**
     * @param statusId
     *            the statusId to set
     */
    public void setStatusId(Long statusId)
    {
        // The parameter is a Long unboxed into a primitive field, so passing null throws
        // NullPointerException. The same holds for every Long setter in this class.
        this.statusId = statusId;
    }

    /**
     * @return the patientId
     */
    public Long getPatientId()
    {
        return patientId;
    }

    /**
     * @param patientId
     *            the patientId to set
     */
    public void setPatientId(Long patientId)
    {
        // Unboxing here throws NullPointerException on a null argument.
        this.patientId = patientId;
    }

    /**
     * @return the patientMedicationId
     */
    public Long getPatientMedicationId()
    {
        return patientMedicationId;
    }

    /**
     * @param patientMedicationId
     *            the patientMedicationId to set
     */
    public void setPatientMedicationId(Long patientMedicationId)
    {
        // Unboxing here throws NullPointerException on a null argument.
        this.patientMedicationId = patientMedicationId;
    }

    /**
     * @return the drugId
     */
    public Long getDrugId()
    {
        return drugId;
    }

    /**
     * @param drugId
     *            the drugId to set
     */
    public void setDrugId(Long drugId)
    {
        this.drugId = drugId;
    }

    /**
     * @return the remarkId
     */
    public Long getRemarkId()
    {
        return remarkId;
    }

    /**
     * @param remarkId
     *            the remarkId to set
     */
    public void setRemarkId(Long remarkId)
    {
        this.remarkId = remarkId;
    }

    /**
     * @return the doseUnit
     */
    public String getDoseUnit()
    {
        return doseUnit;
    }

    /**
     * @param doseUnit
     *            the doseUnit to set
     */
    public void setDoseUnit(String doseUnit)
    {
        this.doseUnit = doseUnit;
    }

    /**
     * @return the doseUnitId
     */
    public Long getDoseUnitId()
    {
        return doseUnitId;
    }

    /**
     * @param doseUnitId
     *            the doseUnitId to set
     */
    public void setDoseUnitId(Long doseUnitId)
    {
        this.doseUnitId = doseUnitId;
    }

    /**
     * @return the frequencyId
     */
    public Long getFrequencyId()
    {
        return frequencyId;
    }

    /**
     * @param frequencyId
     *            the frequencyId to set
     */
    public void setFrequencyId(Long frequencyId)
    {
        this.frequencyId = frequencyId;
    }

    /**
     * @return the durationId
     */
    public Long getDurationId()
    {
        return durationId;
    }

    /**
     * @param durationId
     *            the durationId to set
     */
    public void setDurationId(Long durationId)
    {
        this.durationId = durationId;
    }

    /**
     * @return the doseId
     */
    public Long getDoseId()
    {
        return doseId;
    }

    /**
     * @param doseId
     *            the doseId to set
     */
    public void setDoseId(Long doseId)
    {
        this.doseId = doseId;
    }

    /**
     * @return the dosageId
     */
    public Long getDosageId()
    {
        return dosageId;
    }

    /**
     * @param dosageId
     *            the dosageId to set
     */
    public void setDosageId(Long dosageId)
    {
        this.dosageId = dosageId;
    }

    /**
     * @return the remark
     */
    public String getRemark()
    {
        return remark;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * @return the frequency
     */
    public String getFrequency()
    {
        return frequency;
    }

    public boolean isCheckedForSharing()
    {
        return isCheckedForSharing;
    }

    public void setCheckedForSharing(boolean isCheckedForSharing)
    {
        this.isCheckedForSharing = isCheckedForSharing;
    }

    /**
     * @param frequency
     *            the frequency to set
     */
    public void setFrequency(String frequency)
    {
        this.frequency = frequency;
    }

    /**
     * @return the duration
     */
    public String getDuration()
    {
        return duration;
    }

    /**
     * @param duration
     *            the duration to set
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    /**
     * @return the dose
     */
    public String getDose()
    {
        return dose;
    }

    /**
     * @param dose
     *            the dose to set
     */
    public void setDose(String dose)
    {
        this.dose = dose;
    }

    /**
     * @return the dosage
     */
    public String getDosage()
    {
        return dosage;
    }

    /**
     * @param dosage
     *            the dosage to set
     */
    public void setDosage(String dosage)
    {
        this.dosage = dosage;
    }

    /**
     * @return the startDate
     */
    public String getStartDate()
    {
        return startDate;
    }
  
    /**
     * @param startDate
     *            the startDate to set
     */
    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getBrandName()
    {
        return brandName;
    }

    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }

    public String getGenericName()
    {
        return genericName;
    }

    public void setGenericName(String genericName)
    {
        this.genericName = genericName;
    }

    /**
     * @return the form
     */
    public String getForm()
    {
        return form;
    }

    /**
     * @param form
     *            the form to set
     */
    public void setForm(String form)
    {
        this.form = form;
    }

    /**
     * @return the notes
     */
    public String getNote()
    {
        // Accessor names differ from the field: the column is "notes", not "note".
        return notes;
    }

    /**
     * @param notes
     *            the notes to set
     */
    public void setNote(String notes)
    {
        this.notes = notes;
    }

    /**
     * @return the strength
     */
    public String getStrengthValue()
    {
        // strength starts as "" rather than null, so a new instance returns "" until it is set.
        return strength;
    }



    /**
     * @param strength
     *            the strength to set
     */
    public void setStrengthValue(String strength)
    {
        this.strength = strength;
    }

    public boolean isTapered()
    {
        return isTapered;
    }

    public void setTapered(boolean isTapered)
    {
        this.isTapered = isTapered;
    }

    /**
     * @return the isBanned
     */
    public boolean isBanned()
    {
        return isBanned;
    }

    /**
     * @param isBanned
     *            the isBanned to set
     */
    public void setBanned(boolean isBanned)
    {
        this.isBanned = isBanned;
    }

    /**
     * @return the isFavorite
     */
    public boolean isFavorite()
    {
        return isFavorite;
    }

    /**
     * @param isFavorite
     *            the isFavorite to set
     */
    public void setFavorite(boolean isFavorite)
    {
        this.isFavorite = isFavorite;
    }

    /**
     * @return the status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

  
    /**
     * @return the isDeleted
     */
    public boolean isDeleted()
    {
        return isDeleted;
    }

    /**
     * @param isDeleted
     *            the isDeleted to set
     */
    public void setDeleted(boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }

  

    /**
     * @return the isSubstitute
     */
    public boolean isSubstitute()
    {
        return isSubstitute;
    }

    /**
     * @param isSubstitute
     *            the isSubstitute to set
     */
    public void setSubstitute(boolean isSubstitute)
    {
        this.isSubstitute = isSubstitute;
    }


    /**
     * @return the if it is from MIMS drug list
     */
    public boolean isMimsDrug()
    {
        return isMimsDrug;
    }

    /**
     * @param isMimsDrug
     *            sets true if it is from Mims drug, else false.
     */
    public void setMimsDrug(boolean isMimsDrug)
    {
        this.isMimsDrug = isMimsDrug;
    }

    /**
     * Returns the stored array itself, so writes to it change this object.
     */
    public byte[] getImgBytes()
    {
        return image;
    }

    public void setImgBytes(byte[] imageBytes)
    {
        // Keeps the caller's array as given; later changes to that array show through here.
        this.image = imageBytes;
    }

    public String getStrengthUnit()
    {
        return strengthUnit;
    }

    public void setStrengthUnit(String strengthUnit)
    {
        this.strengthUnit = strengthUnit;
    }

    /**
     * @return the isReminderEnabled
     */
    public boolean isReminderEnabled()
    {
        return isReminderEnabled;
    }

    /**
     * @param isReminderEnabled
     *            the isReminderEnabled to set
     */
    public void setReminderEnabled(boolean isReminderEnabled)
    {
        this.isReminderEnabled = isReminderEnabled;
    }

    /**
     * Sends encounterId and patientId as a JSON body under METHOD_GET_PATIENT_MEDICATION_INFO.
     * Nothing is read from or written to this object.
     */
    public void getPatientMedicationInfoForEncounter(Context context,
            long patientId, String encounterId, XtrAPIRequestHandler.XtrAPIResponseListener listener)
    {
        JSONObject jsObjectData = new JSONObject();
        try
        {
            jsObjectData.put("encounterId", encounterId);
            // patientId goes in as a number. A null encounterId removes that key in org.json, so
            // the body then carries only patientId.
            jsObjectData.put("patientId", patientId);
        }
        catch (JSONException e)
        {
            // Keys are non-null literals, so this is not expected to fire; the request is sent
            // either way.
            e.printStackTrace();
        }

        // The reply goes only to the given listener. TAG, the simple class name, is the request
        // tag, and the priority is IMMEDIATE.
        XtrAPIRequestHandler.createRequest(
                context,
                jsObjectData,
                Request.Method.GET,
                METHOD_GET_PATIENT_MEDICATION_INFO, Constants.clientAccessRole,
                TAG, false, Request.Priority.IMMEDIATE, listener);
    }

    public boolean isCanDisplayReminder()
    {
        return canDisplayReminder;
    }

    /**
     * Public override of the protected Object.clone, so any caller can copy a medication; the copy
     * is whatever super.clone() returns.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setCanDisplayReminder(boolean canDisplayReminder)
    {
        this.canDisplayReminder = canDisplayReminder;
    }

    @Override
    public XtrSQLWrapper getInstance()
    {
        // Fresh instance with default values, used as a blank row; strength starts as "".
        return new PatientMedication();
    }

    public PatientMedication getMedicationByMedicationId(long medicationId)
    {
        // There is no isDeleted filter here, so rows flagged deleted are returned too. For id 7
        // the clause is "where patientMedicationId = 7", with no leading space.
        String whereClause = "where patientMedicationId = " + medicationId;

        LinkedList<?> pojoArrayList = getAll(whereClause, false);

        // Only the first match is used; returns null when nothing matches.
        if(pojoArrayList.size() > 0)
        {
            PatientMedication prescription = (PatientMedication) pojoArrayList.get(0);
            return prescription;
        }
        return null;
    }
}
