/*
 * Maps one doctor location row for XtrSQLWrapper: getPojoFields gives the field names,
 * getPrimaryKey makes locationId the key, and the other methods are plain accessors.
 * DoctorAppointmentList.addAll queries rows of this type to fill each appointment's locationName,
 * and getDoctorLocationByLocationId performs the same lookup for a single id.
 */
package com.selsadex.model;

import java.util.LinkedList;

public class DoctorLocation extends XtrSQLWrapper {

    private long locationId;

    private long userId;
    private String locationName;
    private String fromTime;
    private String toTime;
    private String locationTypeCode;
    private String lastTimestamp;
    private boolean isDeleted;

    @Override
    public String[] getPojoFields(){
        // Names every declared field once, in a fixed order, spelled as declared.
        return new String[]{"locationId","locationName", "fromTime", "toTime", "locationTypeCode", "lastTimestamp","isDeleted", "userId" };
    }

    @Override
    public String getPrimaryKey() {
        return("locationId");
    }

    @Override
    public String getPrimaryKeyValue() {
        // Returns the long key as text, so a locationId of 7 gives "7".
        return(String.valueOf(locationId));
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;

    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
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

    public String getLocationTypeCode() {
        return locationTypeCode;
    }

    public void setLocationTypeCode(String locationTypeCode) {
        this.locationTypeCode = locationTypeCode;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Builds the where clause from the id and returns the first row, cast to DoctorLocation, or
     * null when nothing matches, so callers must check for null. Any further matching rows are
     * ignored.
     */
    public DoctorLocation getDoctorLocationByLocationId(long locationId) {
        LinkedList linkedList = this.getAll(" where locationId = "+locationId, false);
        DoctorLocation doctorLocation = null;
        if(linkedList.size() > 0) {

            doctorLocation = DoctorLocation.class.cast(linkedList.get(0));
        }
        return doctorLocation;
    }

    /**
     * Returns a new empty DoctorLocation, the concrete type that query results are cast to in this
     * class and in DoctorAppointmentList.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new DoctorLocation();
    }
}
