/*
 * Describes one working-hours entry for a doctor location, a weekday with from and to times, as a
 * record for the XtrSQLWrapper base. It reports its persisted field names, primary key name and
 * key value, and can make fresh instances of itself.
 */
package com.selsadex.model;

public class DoctorLocationWorkingHours extends XtrSQLWrapper {
    private long userLocationWorkingHourId;
    private long locationId;
    private long weekday;
    private long userId;
    private String fromTime;
    private String toTime;
    private String lastTimestamp;
    private boolean isDeleted;

    @Override
    public String[] getPojoFields(){
        // Names eight persisted fields, each matching a declared field; userId comes last here
        // although it is declared before the time fields.
        return new String[]{"userLocationWorkingHourId", "locationId", "weekday", "fromTime", "toTime","lastTimestamp","isDeleted","userId"};
    }

    @Override
    public String getPrimaryKey() {
        return "userLocationWorkingHourId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // The numeric id as decimal text: 42 becomes "42", and an unset id reads as "0".
        return String.valueOf(this.userLocationWorkingHourId);
    }

    public long getUserLocationWorkingHourId() {
        return userLocationWorkingHourId;
    }

    public void setUserLocationWorkingHourId(long userLocationWorkingHourId) {
        this.userLocationWorkingHourId = userLocationWorkingHourId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getWeekday() {
        return weekday;
    }

    public void setWeekday(long weekday) {
        this.weekday = weekday;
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

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.isDeleted = deleted;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // Returns a fresh, empty record that shares no values with this one.
        return new DoctorLocationWorkingHours();
    }
}
