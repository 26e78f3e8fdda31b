/*
 * Holds one row of a doctor's appointment list: schedule, patient, encounter, location and meeting
 * fields, most with a plain getter and setter. The class overrides XtrSQLWrapper methods.
 * getPojoFields names the fields, getPrimaryKey and getPrimaryKeyValue name scheduleId as the key,
 * and getInstance hands out fresh empty copies. DoctorAppointmentList builds these objects from a
 * server response, overwrites userId and fromTime, looks up locationName and sorts each object
 * into its lists. setPatientImageBytes is the only setter with a side effect: it passes the old
 * and new image arrays to each listener in the listener list.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/***
 * To map the appointment list to be shown to doctor
 */
@XtrClassSecurity(needSecurity = true)
public class DoctorAppointment extends PatientAppointment {

    /**
     * Whatever value parsing leaves here, DoctorAppointmentList.onResponse overwrites it with the
     * userId that was given to DoctorAppointmentList.init.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long userId;
    /**
     * DoctorAppointmentList.onResponse stores here only the date part of fromDate, converted from
     * the pattern "dd MMM, yyyy hh:mm:ss a" to "yyyy-MM-dd". When fromDate is null or empty, the
     * value is left as parsed.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fromTime;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String toTime;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int duration;
    /**
     * This property name appears both in getPojoFields and on the PropertyChangeEvent that
     * setPatientImageBytes fires, so listeners can match on the same string the field list uses.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private static final String PATIENT_IMAGE_BYTES = "patientImageBytes";
    /**
     * Changed through setPatientImageBytes, which notifies listeners. The getter returns this
     * array itself, so a caller that edits its contents changes this object without any event.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private byte[] patientImageBytes;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String email;
    /**
     * meetingId, zoomToken and zoomUserId carry no XtrJsonExpose annotation.
     * DoctorAppointmentList.initMeetings fills them from the id, start_url and host_id keys of a
     * meeting response.
     */
    private String meetingId;
    private String zoomToken;
    private String zoomUserId;

    /**
     * Returns the field names, in a fixed order, that this class gives to the XtrSQLWrapper
     * contract. Some names, such as chiefComplaint, personId and isCancelled, have no field in
     * this class. locationName is absent, because DoctorAppointmentList sets it afterwards from
     * DoctorLocation. The names follow the declared spellings, including the capital M of "Mrn".
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{"userId", "scheduleId", "scheduleTypeId", PATIENT_IMAGE_BYTES, "fromDate", "scheduleStatusTypeId",
                "fname", "lname", "email",
                "genderId", "maritalStatusId", "meetingId", "zoomToken", "zoomUserId", "checkedInTime", "patientBalanceAmt", "dateOfBirth", "cellPhoneNo", "isDemo", "Mrn", "locationId",
                "hasPhoto", "chiefComplaint", "patientId", "personId", "roomId",
                "encounterId", "encounterStatusId", "encounterTypeId", "encounterTypeCode", "visitTypeId", "latestTimeStamp", "isCancelled",
                "duration","fromTime", "toTime"
        };
    }

    /**
     * scheduleId is the key here. DoctorAppointmentList also deletes cancelled rows with
     * "scheduleId=" and indexes appointmentsById by the same id, so all three refer to one column.
     */
    @Override
    public String getPrimaryKey() {
        return("scheduleId");
    }

    /**
     * Returns the int key as text: a scheduleId of 42 gives "42", and an unset id gives "0".
     */
    @Override
    public String getPrimaryKeyValue() {
        return(String.valueOf(scheduleId));
    }

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int scheduleId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long scheduleTypeId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int scheduleStatusTypeId;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fname;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String lname;
    /**
     * Public, unlike the other fields, so it can be read and written without the accessors.
     * DoctorAppointmentList expects it in the pattern "dd MMM, yyyy hh:mm:ss a" when deriving
     * fromTime and deciding whether the appointment is today's.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    public String fromDate;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int genderId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int maritalStatusId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private double patientBalanceAmt;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String dateOfBirth;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String cellPhoneNo;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isDemo;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String checkedInTime;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String Mrn;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String encounterTypeCode;
    /**
     * Filled by DoctorAppointmentList.addAll from the first DoctorLocation row with the same
     * locationId. It is left unchanged when no row matches.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String locationName;
    /**
     * DoctorAppointmentList.addAll compares this with its own locationId to decide whether the
     * appointment enters allAppointments and checkedInAppointments.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long locationId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected int encounterId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int encounterStatusId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int encounterTypeId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long roomId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String latestTimeStamp;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean hasPhoto;
    /**
     * Listeners for image changes, kept per instance and called in list order by
     * notifyProfileImageUpdated.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private List<PropertyChangeListener> listener = new ArrayList<>();


    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getScheduleTypeId() {
        return scheduleTypeId;
    }

    public void setScheduleTypeId(long scheduleTypeId) {
        this.scheduleTypeId = scheduleTypeId;
    }

    public int getScheduleStatusTypeId() {
        return scheduleStatusTypeId;
    }

    public void setScheduleStatusTypeId(int scheduleStatusTypeId) {
        this.scheduleStatusTypeId = scheduleStatusTypeId;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getMaritalStatusId() {
        return maritalStatusId;
    }

    public void setMaritalStatusId(int maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(int encounterId) {
        this.encounterId = encounterId;
    }

    public int getEncounterStatusId() {
        return encounterStatusId;
    }

    public void setEncounterStatusId(int encounterStatusId) {
        this.encounterStatusId = encounterStatusId;
    }

    public int getEncounterTypeId() {
        return encounterTypeId;
    }

    public void setEncounterTypeId(int encounterTypeId) {
        this.encounterTypeId = encounterTypeId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCellPhoneNo() {
        return cellPhoneNo;
    }

    public void setCellPhoneNo(String cellPhoneNo) {
        this.cellPhoneNo = cellPhoneNo;
    }

    public String getMrn() {
        return Mrn;
    }

    public void setMrn(String mrn) {
        Mrn = mrn;
    }

    public String getEncounterTypeCode() {
        return encounterTypeCode;
    }

    public void setEncounterTypeCode(String encounterTypeCode) {
        this.encounterTypeCode = encounterTypeCode;
    }



    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public void setLatestTimeStamp(String latestTimeStamp) {
        this.latestTimeStamp = latestTimeStamp;
    }


    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * Overrides the inherited accessor so that reads and writes go to this class's own
     * locationName field. getMeetingId and the locationId accessors below do the same for their
     * fields.
     */
    @Override
    public String getLocationName() {
        return locationName;
    }

    @Override
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getPatientBalanceAmt() {
        return patientBalanceAmt;
    }

    public void setPatientBalanceAmt(long balanceAmount) {
        this.patientBalanceAmt = balanceAmount;
    }


    public String getCheckedInTime() {
        return checkedInTime;
    }

    public void setCheckedInTime(String checkedInTime) {
        this.checkedInTime = checkedInTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public byte[] getPatientImageBytes() {
        return patientImageBytes;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getMeetingId() {
        return meetingId;
    }

    public String getZoomToken() {
        return zoomToken;
    }

    public String getZoomUserId() {
        return zoomUserId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setZoomToken(String zoomToken) {
        this.zoomToken = zoomToken;
    }

    public void setZoomUserId(String zoomUserId) {
        this.zoomUserId = zoomUserId;
    }

    @Override
    public long getLocationId() {
        return locationId;
    }

    @Override
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }


    /**
     * Stores the new array before notifying, so a listener that calls getPatientImageBytes during
     * the event already sees the new value. No comparison is made, so the event fires on every
     * call, even when old and new are the same array or both null.
     */
    public void setPatientImageBytes(byte[] patientImageBytes) {
        byte[] oldImageBytes = this.patientImageBytes;
        this.patientImageBytes = patientImageBytes;
        notifyProfileImageUpdated(this, PATIENT_IMAGE_BYTES, oldImageBytes, patientImageBytes);
    }

    /**
     * Each event is built with this object as its source and carries propertyName along with the
     * old and new arrays.
     */
    private void notifyProfileImageUpdated(Object source, String propertyName, byte[] oldImageBytes, byte[] newImageBytes) {

        // The loop variable shadows the listener field, but the loop walks the field's list. An
        // exception thrown by one listener stops the later ones from being called.
        for (PropertyChangeListener listener : listener) {
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldImageBytes, newImageBytes));
        }

    }

    /**
     * Returns a new empty DoctorAppointment, not this one, so code working on XtrSQLWrapper gets a
     * fresh object of this concrete type. DoctorAppointmentList.onResponse casts parsed results
     * back to DoctorAppointment.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new DoctorAppointment();
    }

}
