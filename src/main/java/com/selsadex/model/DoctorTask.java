/*
 * Models one to-do task as a database row through XtrSQLWrapper, keyed by the numeric taskId.
 * getPrimaryKey, getPrimaryKeyValue, getPojoFields and getInstance override wrapper members to
 * give the key column, its value, the mapped field names and new instances. The XtrJsonExpose
 * annotations mark the fields meant for JSON. getDoctorTaskByTaskId reads a stored task back by
 * key, and compareTo orders tasks by their due-date text. The remaining members are accessors with
 * no checks, so any value, null strings included, is stored as given.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Every XtrFieldSecurity in this class sets both encrypt and decrypt to false, and the name and
 * description fields carry no XtrFieldSecurity at all.
 */
@XtrClassSecurity(needSecurity = true)
public class DoctorTask extends XtrSQLWrapper implements Comparable<DoctorTask> {

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long taskId;

    /**
     * Has no XtrJsonExpose, unlike most fields; DoctorTaskList copies it from the stored row onto
     * each fetched task, and from the task being added onto each task in the server's reply.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isReminderEnabled;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long userId;

    /**
     * A single assignee id, held apart from the assignedToUserIds array below.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long assignedTo;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String taskName;

    /**
     * Public, like date, so callers can write it without the setter. DoctorTaskList parses it with
     * the pattern dd MMM, yyyy hh:mm:ss a in Locale.ENGLISH; text in another shape is never
     * counted overdue and sorts as equal to any other task.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    public String dueDate;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean isCompleted;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String groupId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long updatedByAccountUserId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long createdByAccountUserId;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    public String date;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String assignedToFname;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String assignedToLname;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String taskDesc;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String lastTimestamp;

    /**
     * DoctorTaskList's addTask treats true as a removal: the local row is deleted and the task is
     * dropped from every list instead of being filed.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean remindMe;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String assignedByFname;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String assignedByLname;

    /**
     * Marked for JSON but absent from getPojoFields, which names the other 19 fields.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private JSONArray assignedToUserIds;

    public DoctorTask() {
    }

    @Override
    public String getPrimaryKey() {
        return "taskId";
    }

    /**
     * The key as text, e.g. taskId 42 gives "42".
     */
    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(taskId);
    }

    /**
     * Each entry must match a declared field name exactly, so renaming a field means renaming its
     * entry here too.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{"taskId"
                , "isReminderEnabled", "userId", "assignedTo", "taskName", "dueDate"
                , "isCompleted", "groupId", "updatedByAccountUserId", "createdByAccountUserId"
                , "date", "assignedToFname", "assignedToLname", "taskDesc", "lastTimestamp", "isDeleted"
                , "remindMe", "assignedByFname", "assignedByLname"};
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * An int argument selects this overload; the value widens to long and is stored just as the
     * long overload would store it.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getAssignedToLname() {
        return assignedToLname;
    }

    public void setAssignedToLname(String assignedToLname) {
        this.assignedToLname = assignedToLname;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getAssignedToFname() {
        return assignedToFname;
    }

    public void setAssignedToFname(String assignedToFname) {
        this.assignedToFname = assignedToFname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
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

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public JSONArray getAssignedToUserIds() {
        return assignedToUserIds;
    }

    public void setAssignedToUserIds(JSONArray assignedToUserIds) {
        this.assignedToUserIds = assignedToUserIds;
    }

    public boolean isRemindMe() {
        return remindMe;
    }

    public void setRemindMe(boolean remindMe) {
        this.remindMe = remindMe;
    }

    public String getAssignedByFname() {
        return assignedByFname;
    }

    public void setAssignedByFname(String assignedByFname) {
        this.assignedByFname = assignedByFname;
    }

    public String getAssignedByLname() {
        return assignedByLname;
    }

    public void setAssignedByLname(String assignedByLname) {
        this.assignedByLname = assignedByLname;
    }

    public long getUpdatedByAccountUserId() {
        return updatedByAccountUserId;
    }

    public void setUpdatedByAccountUserId(long updatedByAccountUserId) {
        this.updatedByAccountUserId = updatedByAccountUserId;
    }

    public long getCreatedByAccountUserId() {
        return createdByAccountUserId;
    }

    public void setCreatedByAccountUserId(long createdByAccountUserId) {
        this.createdByAccountUserId = createdByAccountUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isReminderEnabled() {
        return isReminderEnabled;
    }

    public void setReminderEnabled(boolean isReminderEnabled) {
        this.isReminderEnabled = isReminderEnabled;
    }

    /**
     * Writes the same isCompleted field as setIsCompleted, so either name has the same effect.
     */
    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public long getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(long assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * Builds a where clause from the key name, e.g. taskId 42 gives " where taskId = 42", runs it
     * through getAll and returns the first row, or null when nothing matches. The only value taken
     * from this object is the key name, which is why DoctorTaskList can call it on each freshly
     * parsed task.
     */
    public DoctorTask getDoctorTaskByTaskId(long taskId) {
        DoctorTask task = null;
        String whereClause = " where " + getPrimaryKey() + " = " + taskId;

        LinkedList<?> result = getAll(whereClause, false);
        if (result.size() > 0)
            task = (DoctorTask) result.get(0);

        return task;
    }

    /**
     * Compares the raw dueDate strings with String.compareTo, character by character; a null
     * dueDate on either task throws NullPointerException.
     */
    @Override
    public int compareTo(DoctorTask another) {
        return (this.getDueDate()).compareTo(another.getDueDate());
    }

    /**
     * Returns a new empty DoctorTask on each call, sharing no field values with this one.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new DoctorTask();
    }

}
