/*
 * Models one inpatient encounter, with its ward, room, bed and location ids and names, the
 * attending doctor's names, an encounter progress indicator and a sync timestamp, on top of the
 * fields inherited from DoctorAppointment. The overrides give the persistence base its column
 * list, the "encounterId" key and a fresh instance, and the plain accessors carry the values.
 * IPDPatientList fills these objects from server JSON, rewrites onDate and passes each one back
 * through parseJSONForAdd before listing it.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

@XtrClassSecurity(needSecurity = true)
public class IPDPatient extends DoctorAppointment
{
    private static final String             PATIENT_IMAGE_BYTES     = "patientImageBytes";
    private List<PropertyChangeListener>    listener                = new ArrayList<PropertyChangeListener>();
    /**
     * Holds the admission date as text; IPDPatientList converts it from "dd MMM, yyyy hh:mm:ss a"
     * to "yyyy-MM-dd" before passing it on, so stored rows carry the short form.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          onDate;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private int                             wardId;
    /**
     * Unlike the id fields, the name fields wardName, roomName, bedName, locationName, doctorLname
     * and encProgressIndicatorCode carry only the JSON-expose annotation and no field-security
     * annotation.
     */
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          wardName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private int                             ipdRoomId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          roomName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private int                             bedId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          bedName;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          locationName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long                                    accountId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long                            roomId;
    /**
     * Backs two accessor pairs, getLatestTimeStamp/setLatestTimeStamp and
     * getLastTimestamp/setLastTimestamp, so a write through either pair is seen by both.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          lastTimestamp;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          doctorFname;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          doctorLname;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private long                            encProgressIndicatorId;
    @XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
    private String                          encProgressIndicatorCode;

    /**
     * Lists the column names the persistence base works with. It mixes fields inherited from
     * DoctorAppointment, such as fname, patientId and chiefComplaint, with this class's own
     * fields. A field left out of the array, such as roomId, is not part of that list.
     */
    @Override
    public String[] getPojoFields()
    {
        return new String[] { "encounterId", "fname", "lname", "onDate", "encounterStatusId", "bedId", "locationId", "locationName", "wardId", "wardName", "dateOfBirth",
                "ipdRoomId", "roomName", "userId", "hasPhoto", "bedName", "patientId", "dateOfBirth", "genderId", "Mrn", "encProgressIndicatorId","encProgressIndicatorCode", "chiefComplaint",
                "encounterId", "encounterStatusId", "encounterTypeId", "encounterTypeCode", "locationId", "accountId", "lastTimestamp", "doctorFname", "doctorLname", "bedName","cellPhoneNo" };
    }

    @Override
    public String getPrimaryKey()
    {
        return "encounterId";
    }

    /**
     * Reads the inherited encounterId directly and turns it into text, so an encounter with id 42
     * yields "42". It has to stay in step with the name returned by getPrimaryKey.
     */
    @Override
    public String getPrimaryKeyValue()
    {
        return String.valueOf(encounterId);
    }

    /**
     * Returns a new empty IPDPatient, so code that asks this object for a fresh instance gets this
     * subclass rather than its parent.
     */
    @Override
    public XtrSQLWrapper getInstance()
    {
        return new IPDPatient();
    }

    public String getOnDate()
    {
        return onDate;
    }

    public int getWardId()
    {
        return wardId;
    }

    public String getWardName()
    {
        return wardName;
    }

    public int getIpdRoomId()
    {
        return ipdRoomId;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public int getBedId()
    {
        return bedId;
    }

    public String getBedName()
    {
        return bedName;
    }

    @Override
    public String getLocationName()
    {
        return locationName;
    }

    /**
     * Returns the same field as getLastTimestamp, under the parent's name for it.
     */
    @Override
    public String getLatestTimeStamp()
    {
        return lastTimestamp;
    }

    public long getAccountId()
    {
        return accountId;
    }

    @Override
    public long getRoomId()
    {
        return roomId;
    }

    public String getDoctorFname()
    {
        return doctorFname;
    }

    public String getDoctorLname()
    {
        return doctorLname;
    }

    public void setWardId(int wardId)
    {
        this.wardId = wardId;
    }

    public void setWardName(String wardName)
    {
        this.wardName = wardName;
    }

    public void setIpdRoomId(int ipdRoomId)
    {
        this.ipdRoomId = ipdRoomId;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }

    public void setBedId(int bedId)
    {
        this.bedId = bedId;
    }

    public void setBedName(String bedName)
    {
        this.bedName = bedName;
    }

    @Override
    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    @Override
    public void setLatestTimeStamp(String lastTimeStamp)
    {
        this.lastTimestamp = lastTimeStamp;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    @Override
    public void setRoomId(long roomId)
    {
        this.roomId = roomId;
    }

    public void setDoctorFname(String doctorFname)
    {
        this.doctorFname = doctorFname;
    }

    public void setDoctorLname(String doctorLname)
    {
        this.doctorLname = doctorLname;
    }

    @Override
    public String getLastTimestamp()
    {
        return lastTimestamp;
    }

    public void setOnDate(String onDate)
    {
        this.onDate = onDate;
    }

    @Override
    public void setLastTimestamp(String lastTimestamp)
    {
        this.lastTimestamp = lastTimestamp;
    }
    
    /**
     * The progress indicator id and code are separate fields, and nothing here keeps them in step,
     * so callers set both.
     */
    public long getEncProgressIndicatorId()
    {
        return encProgressIndicatorId;
    }

    public String getEncProgressIndicatorCode()
    {
        return encProgressIndicatorCode;
    }
    
    public void setEncProgressIndicatorId(long encProgressIndicatorId)
    {
        this.encProgressIndicatorId=encProgressIndicatorId;
    }

    public void  setEncProgressIndicatorCode(String encProgressIndicatorCode)
    {
        this.encProgressIndicatorCode=encProgressIndicatorCode;
    }
}
