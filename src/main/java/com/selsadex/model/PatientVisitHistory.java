/*
 * Holds one patient visit, keyed by encounterId, together with the attachments that belong to it.
 * It extends XtrSQLWrapper and answers that wrapper's overrides with a field list, a primary key
 * and fresh instances. Attachments sit in patientAttachmentList, which getPatientAttachmentList
 * fills from stored ObjectAttachment rows on demand, while addObjectAttachement and the setter
 * fill it directly. The doctor's name is kept in the field called name and is reached through
 * getDoctorName and setDoctorName.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;

@XtrClassSecurity(needSecurity = true)
public class PatientVisitHistory extends XtrSQLWrapper {

    /**
     * Stores the doctor's name; getDoctorName and setDoctorName read and write it, and
     * getPojoFields lists it under the key name.
     */
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String name;
    /**
     * Not listed in getPojoFields, unlike encounterId, which serves as the primary key.
     */
    private int id;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long encounterId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private int encounterTypeId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String accountName;
    /**
     * Read and written only through getDignosis and setDignosis, and absent from getPojoFields.
     */
    private String dignosis;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String chiefComplaint, onDate, specialization, dischargeDate;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long personId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long patientId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long accountId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long specializationId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long doctorId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimeStamp;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFromSharing;
    private String sharedBy;
    /**
     * Starts null; getPatientAttachmentList loads it lazily, while getObjectAttachmentList returns
     * it as is, null included.
     */
    private ArrayList<ObjectAttachment> patientAttachmentList;
    /**
     * Starts as an empty list, so its getter returns null only after a null has been set.
     */
    private ArrayList<ObjectAttachment> patientVisitHistoryDocs = new ArrayList<ObjectAttachment>();

    /**
     * Queries stored attachments only when the list is null or empty and the visit has a positive
     * encounterId. For encounterId 42 the clause is where isDeleted = 0 and encounterId=42, and
     * each matching row is cast to ObjectAttachment and appended. An empty result leaves the list
     * empty, so the next call queries again; with encounterId 0 and no list ever set, null is
     * returned.
     */
    public ArrayList<ObjectAttachment> getPatientAttachmentList() {
        if ( (patientAttachmentList==null || patientAttachmentList.size()<=0) && encounterId>0) {
            patientAttachmentList = new ArrayList<ObjectAttachment> ();
            String query = "where isDeleted = 0 and encounterId=" + encounterId;
            ArrayList<? extends XtrSQLWrapper> objList = new ArrayList<XtrSQLWrapper>(new ObjectAttachment().<XtrSQLWrapper>getAll(query, false));
            for (XtrSQLWrapper o : objList) {
                ObjectAttachment patient = ObjectAttachment.class.cast(o);
                patientAttachmentList.add(patient);
            }
        }
        return patientAttachmentList;
    }

    public void setPatientAttachmentList(ArrayList<ObjectAttachment> patientAttachmentList) {
        this.patientAttachmentList = patientAttachmentList;
    }

    /**
     * Skips the lazy load of getPatientAttachmentList, so it can return null or an empty list
     * where that getter would have queried.
     */
    public ArrayList<ObjectAttachment> getObjectAttachmentList() {
        return patientAttachmentList;
    }

    /**
     * Creates the list on first use, so attachments can be added before any load; once it holds an
     * item, getPatientAttachmentList no longer queries.
     */
    public void addObjectAttachement(ObjectAttachment OA) {
        if (patientAttachmentList == null) {
            patientAttachmentList = new ArrayList<ObjectAttachment> ();
        }
        this.patientAttachmentList.add(OA);
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public boolean isFromSharing() {
        return isFromSharing;
    }

    public void setFromSharing(boolean isFromSharing) {
        this.isFromSharing = isFromSharing;
    }

    public ArrayList<ObjectAttachment> getPatientVisitHistoryDocs() {
        return patientVisitHistoryDocs;
    }

    public void setPatientVisitHistoryDocs(ArrayList<ObjectAttachment> patientVisitHistoryDocs) {
        this.patientVisitHistoryDocs = patientVisitHistoryDocs;
    }

    public String getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public String getDischargeDate() {
        return dischargeDate;
    }

    public void setDischargeDate(String dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getOnDate() {
        return onDate;
    }

    public void setOnDate(String onDate) {
        this.onDate = onDate;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public void setChiefComplaint(String chiefComplaint) {
        this.chiefComplaint = chiefComplaint;
    }

    public long getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(long encounterId) {
        this.encounterId = encounterId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getSpecializationId() {
        return specializationId;
    }

    public void setSpecializationId(long specializationId) {
        this.specializationId = specializationId;
    }


    public int getEncounterTypeId() {
        return encounterTypeId;
    }

    public void setEncounterTypeId(int encounterTypeId) {
        this.encounterTypeId = encounterTypeId;
    }

    /**
     * Backed by the field name, which is the key getPojoFields uses for it.
     */
    public String getDoctorName() {
        return name;
    }

    public void setDoctorName(String name) {
        this.name = name;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDignosis() {
        return dignosis;
    }

    public void setDignosis(String dignosis) {
        this.dignosis = dignosis;
    }

    /**
     * Each entry is spelled exactly as a field of this class. id, dignosis, accountId,
     * specializationId, doctorId and both attachment lists are not among them.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{"encounterId", "encounterTypeId", "accountName", "name", "chiefComplaint", "specialization", "personId", "patientId", "isDeleted", "lastTimeStamp", "onDate", "dischargeDate", "isFromSharing", "sharedBy"};
    }

    @Override
    public String getPrimaryKey() {
        return "encounterId";
    }

    /**
     * Gives encounterId as text, so a visit that has no encounterId yet yields 0.
     */
    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(encounterId);
    }

    /**
     * Returns a new empty PatientVisitHistory with no encounterId and no attachment list loaded.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientVisitHistory();
    }


}
