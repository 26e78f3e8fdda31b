/*
 * Holds one patient's imaging record as an XtrSQLWrapper row, keyed by patientRadiologyId, with
 * annotations marking which fields are JSON-exposed and which carry encrypt and decrypt set to
 * false. Its report lists are read from the local store by patientRadiologyId, so a record only
 * reaches its reports once that id is above zero. The status enum is absent from getPojoFields,
 * defaults to PSCR and is filled in by the list controller from the stored radiologyStatusId.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@XtrClassSecurity(needSecurity = true)
public class PatientImaging extends XtrSQLWrapper {

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long patientRadiologyId;
    private long patientRadiologyReportId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long radiologyStatusId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long patientId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long codeId;
    private long code;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;
    /**
     * Read and written through getDescription and setDescription, so the search key and
     * description shown for a record both come from this field.
     */
    private String radiologyName;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String onDate;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimeStamp;
    private String title;
    private String comment;
    private long codeTypeId;
    /**
     * Cache filled either by setPatientImagingReports or lazily by getPatientImagingReports from
     * the local store.
     */
    private ArrayList<PatientImagingReport> patientImagingReports;
    List<Map<String, List<String>>> patientImagingReportmaps = new ArrayList<Map<String, List<String>>>();
    private long scoreValue;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFavorite;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isReminderEnabled;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String recommededBy = "Me";
    private long userId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFromSharing;
    private String sharedBy = "";
    /**
     * Derived from radiologyStatusId by the list controller. It is not in getPojoFields, so it
     * keeps its PSCR default until something sets it.
     */
    private IMAGING_STATUS status = IMAGING_STATUS.PSCR; //default value

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    boolean canDisplayReminder;

    /**
     * The constant names are compared case-insensitively with the status codes of the
     * "RadiologyStatus" list to map a stored status id to a constant.
     */
    public enum IMAGING_STATUS {
        PSCR, COMPL;
    }

    /**
     * Loads from the store only when the cached list is null or empty and the record has an id.
     * For id 42 the query is "where isDeleted = 0 and patientRadiologyId=42". An empty result
     * leaves an empty list, so every later call runs the query again; with id 0 and no list set,
     * null is returned.
     */
    public ArrayList<PatientImagingReport> getPatientImagingReports() {
        if ((patientImagingReports == null || patientImagingReports.size() <= 0) && patientRadiologyId > 0) {
            PatientImagingReport dummyImg;
            patientImagingReports = new ArrayList<PatientImagingReport>();
            dummyImg = new PatientImagingReport();
            for (Object img : dummyImg.getAll("where isDeleted = 0 and patientRadiologyId=" + patientRadiologyId, false)) {
                PatientImagingReport report = PatientImagingReport.class.cast(img);
                patientImagingReports.add(report);
            }
        }
        return patientImagingReports;
    }

    /**
     * Unlike the image reports, these are not cached: each call queries the store again, and an id
     * of zero or less gives an empty list rather than null.
     */
    public ArrayList<PatientImagingTextReport> getPatientImagingTextReports() {
        ArrayList<PatientImagingTextReport> reports = new ArrayList<PatientImagingTextReport>();
        if (patientRadiologyId > 0) {
            PatientImagingTextReport dummyImg;

            reports = new ArrayList<PatientImagingTextReport>();
            dummyImg = new PatientImagingTextReport();
            for (Object temp : dummyImg.getAll("where isDeleted = 0 and patientRadiologyId=" + patientRadiologyId, false)) {
                reports.add(PatientImagingTextReport.class.cast(temp));
            }
        }
        return reports;
    }

    public void setPatientImagingReports(ArrayList<PatientImagingReport> patientImagingReports) {
        this.patientImagingReports = patientImagingReports;
    }

    @Override
    public String getPrimaryKey() {
        return "patientRadiologyId";
    }

    @Override
    public String[] getPojoFields() {
        // These names are the columns mapped to storage; status, patientImagingReports and
        // patientImagingReportmaps are not among them.
        return new String[]{"patientId", "patientRadiologyId", "patientRadiologyReportId", "codeId", "radiologyName", "recommededBy", "isDeleted", "onDate"
                , "radiologyStatusId", "lastTimeStamp", "isFavorite", "scoreValue", "title", "comment", "codeTypeId", "code", "canDisplayReminder", "isReminderEnabled","userId","isFromSharing","sharedBy"};
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


    public IMAGING_STATUS getStatus() {
        return status;
    }

    public void setStatus(IMAGING_STATUS status) {
        this.status = status;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * The boxed Long parameters are unboxed into primitive fields, so passing null to this or any
     * other Long or Boolean setter throws NullPointerException, while the getters never return
     * null.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isFromSharing() {
        return isFromSharing;
    }

    public void setFromSharing(boolean fromSharing) {
        isFromSharing = fromSharing;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Long getCodeId() {
        return this.codeId;
    }

    public void setCodeId(Long codeId) {
        this.codeId = codeId;
    }

    public Long getCode() {
        return this.code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public Long getCodeTypeId() {
        return this.codeTypeId;
    }

    public void setCodeTypeId(Long codeTypeId) {
        this.codeTypeId = codeTypeId;
    }


    /**
     * Description and radiologyName are the same value; the parameter name plays no part.
     */
    public String getDescription() {
        return radiologyName;
    }

    public void setDescription(String vaccineName) {
        this.radiologyName = vaccineName;
    }

    public String getRecommededBy() {
        return recommededBy;
    }

    public void setRecommededBy(String recommededBy) {
        this.recommededBy = recommededBy;
    }

    public Long getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(Long scoreValue) {
        this.scoreValue = scoreValue;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getLastTimestamp() {
        return lastTimeStamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimeStamp = lastTimestamp;
    }

    public String getonDate() {
        return onDate;
    }

    public void setonDate(String onDate) {
        this.onDate = onDate;
    }

    public Long getPatientRadiologyId() {
        return patientRadiologyId;
    }

    public void setPatientRadiologyId(Long patientRadiologyId) {
        this.patientRadiologyId = patientRadiologyId;
    }

    public Long getPatientRadiologyReportId() {
        return patientRadiologyReportId;
    }

    public void setPatientRadiologyReportId(Long patientRadiologyReportId) {
        this.patientRadiologyReportId = patientRadiologyReportId;
    }

    public boolean isEnableReminder() {
        return isReminderEnabled;
    }

    public void setEnableReminder(boolean isReminderEnabled) {
        this.isReminderEnabled = isReminderEnabled;
    }

    public Long getPatientRadiologyStatusId() {
        return radiologyStatusId;
    }

    public void setPatientRadiologyStatusId(Long patientRadiologyStatusId) {
        this.radiologyStatusId = patientRadiologyStatusId;
    }

    public boolean isCanDisplayReminder() {
        return canDisplayReminder;
    }

    public void setCanDisplayReminder(boolean canDisplayReminder) {
        this.canDisplayReminder = canDisplayReminder;
    }

    @Override
    public String getPrimaryKeyValue() {
        // An unsaved record gives "0".
        return String.valueOf(this.patientRadiologyId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // Returns a new, empty record on each call.
        return new PatientImaging();
    }
}
