/*
 * PatientAppointment holds one patient appointment and loads itself through the inherited
 * XtrSQLWrapper methods, which it feeds a blank instance, a list of stored field names and the
 * "appoimentId" primary key. getAppointmentyByAppointmentId uses that machinery to fetch one
 * stored row by id. getMeetingDetails asks the "doctor" API for the appointment's meeting and
 * keeps the answer in meetingId, so getMeetingId returns null until a response with a "meeting"
 * key has arrived. isPastAppointment compares the stored appointmentDate string with the device
 * clock.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

@XtrClassSecurity(needSecurity = true)
public class PatientAppointment extends XtrSQLWrapper implements Cloneable {
    /**
     * Sub-action sent with the "doctor" action when getMeetingDetails asks for a meeting.
     */
    private static String SUB_ACTION_MEETING_DETAILS = "meeting_details";
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long personId;
    /**
     * The spelling "appoimentId" is repeated as a literal in getPojoFields, getPrimaryKey and the
     * where clause of getAppointmentyByAppointmentId, so all four must change together.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long appoimentId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long doctorId;
    private String doctorName;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long locationId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected int visitTypeId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String appointmentDate;
    private String chiefComplaint;
    private String accountName;
    private String clinicAddress;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isReminderEnabled;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean canDisplayReminder;
    private String doctorNumber;
    private long referenceId;
    @XtrFieldSecurity (decrypt = false, encrypt = false)
    private boolean       isDeleted;
    @XtrFieldSecurity (decrypt = false, encrypt = false)
    private boolean       isCancelled;
    @XtrFieldSecurity (decrypt = false, encrypt = false)
    private String        lastTimestamp;
    private String patientMRN;
    private String reasonForVisit;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected int reasonForVisitId;
    private String locationName;
    private String meetingId;
    public boolean isFromSelsadex;
    public  String doctorPersonId;

    public String getDoctorPersonId() {
        return doctorPersonId;
    }

    public void setDoctorPersonId(String doctorPersonId) {
        this.doctorPersonId = doctorPersonId;
    }

    public boolean isFromSelsadex() {
        return isFromSelsadex;
    }

    public void setFromSelsadex(boolean fromSelsadex) {
        isFromSelsadex = fromSelsadex;
    }

    /**
     * Boxed view of a primitive field: the getter never returns null.
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Passing null throws NullPointerException when the value is unboxed into the primitive field;
     * setIsCancelled behaves the same way.
     */
    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getAppointmentId() {
        return appoimentId;
    }

    public void setAppointmentId(long appoimentId) {
        this.appoimentId = appoimentId;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(int visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public void setChiefComplaint(String chiefComplaint) {
        this.chiefComplaint = chiefComplaint;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    /**
     * The accessor names differ from the field isReminderEnabled, and getPojoFields lists the
     * field name, not the accessor name.
     */
    public boolean isEnableReminder() {
        return isReminderEnabled;
    }

    public void setEnableReminder(boolean enableReminder) {
        isReminderEnabled = enableReminder;
    }

    public boolean isCanDisplayReminder() {
        return canDisplayReminder;
    }

    public void setCanDisplayReminder(boolean canDisplayReminder) {
        this.canDisplayReminder = canDisplayReminder;
    }

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * There is no setter; meetingId is assigned only in the response handler of getMeetingDetails.
     */
    public String getMeetingId() {
        return meetingId;
    }

    public String getPatientMRN() {
        return patientMRN;
    }

    public void setPatientMRN(String patientMRN) {
        this.patientMRN = patientMRN;
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    public void setReasonForVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    public int getReasonForVisitId() {
        return reasonForVisitId;
    }

    public void setReasonForVisitId(int reasonForVisitId) {
        this.reasonForVisitId = reasonForVisitId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientAppointment();
    }

    @Override
    public String[] getPojoFields() {
        // These sixteen names are the list handed to the wrapper. doctorNumber, referenceId,
        // patientMRN, reasonForVisit, locationName, meetingId, isFromSelsadex and doctorPersonId
        // are not in it.
        String[] fields = {"personId","appoimentId" ,"doctorId" ,
                "doctorName","locationId","appointmentDate","chiefComplaint","accountName",
                "isDeleted","isCancelled","clinicAddress","lastTimestamp","isReminderEnabled", "canDisplayReminder",
        "visitTypeId","reasonForVisitId"};
        return fields;
    }

    @Override
    public String getPrimaryKey() {
        return "appoimentId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // Renders the long id in decimal, so id 42 becomes "42".
        return String.valueOf(appoimentId);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public enum METHOD_NAME {
        GET_MEETING_DETAILS
    }

    public void getMeetingDetails(final Context mAppContext, final XtrObjectNotifyListener listener) {

        // Keeps the context in the inherited field before the request is sent.
        this.mAppContext = mAppContext;
        final XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
        // The tag is the enum constant's name, "GET_MEETING_DETAILS".
        apiRequestHandler.setTag(METHOD_NAME.GET_MEETING_DETAILS.toString());
        // Sent as a form-style string, so appointment 42 gives "appointmentId=42".
        String requestBody = "appointmentId="+appoimentId;
        apiRequestHandler.GET(mAppContext, "doctor", null, SUB_ACTION_MEETING_DETAILS ,
                requestBody, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String response, String requestId) {
                        PrxLogger.i("TAG", "RESPONSE, response = "+response);
                        // A null body skips parsing and falls through to the error notification
                        // below.
                        if(response != null) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                if(responseObject.has("meeting"))
                                    meetingId = responseObject.getString("meeting");
                                // This runs when the response parsed, but success here does not
                                // mean meetingId was set if the "meeting" key was missing.
                                listener.notifyObjectOnSucess(Action.GET);
                                // Returning here keeps a successful parse from also reporting an
                                // error.
                                return;
                            } catch (JSONException e) {
                                // A malformed body lands here and then reaches the error
                                // notification after the if block.
                                e.printStackTrace();
                            }
                        }
                        // Reached for a null body or one that is not valid JSON.
                        listener.notifyObjectOnError(Action.GET);

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Transport failures report the same Action.GET error as a bad body, so
                        // the listener cannot tell the two apart.
                        listener.notifyObjectOnError(Action.GET);
                    }
                });
    }

    /**
     * appointmentDate must match "yyyy-MM-dd HH:mm:ss" in the device's default time zone, since
     * Calendar.getInstance supplies "now" the same way.
     */
    public boolean isPastAppointment() {
        Calendar currentCalendar = Calendar.getInstance();
        long currentTime = currentCalendar.getTimeInMillis();
        PrxLogger.i("TAG", "CALENDAR, today time = "+currentCalendar.getTime());
        Calendar appointmentDateCalendar = DeviceUtilities.getCalendarFromDateString(appointmentDate, "yyyy-MM-dd HH:mm:ss");
        PrxLogger.i("TAG", "CALENDAR, appt date time = "+appointmentDateCalendar.getTime());
        long apptTime = appointmentDateCalendar.getTimeInMillis();
        // Strict comparison: an appointment whose parsed time equals the current millisecond is
        // not past.
        return (apptTime < currentTime);

    }

    public PatientAppointment getAppointmentyByAppointmentId(final long appt_id) {

        // The id is a long, so the concatenated clause holds only digits and an optional minus
        // sign; for 42 it reads " where appoimentId = 42".
        String whereClause = " where appoimentId = " + appt_id;

        // The query runs on a fresh instance, so this object's own fields are neither used nor
        // changed.
        PatientAppointment appointment = new PatientAppointment();
        LinkedList appointments = appointment.getAll(whereClause+"", false);

        // Returns the first row when several match and null when none do.
        return appointments.size() > 0 ? (PatientAppointment) appointments.get(0) : null;
    }
}
