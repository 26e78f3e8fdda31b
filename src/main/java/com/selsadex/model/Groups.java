/*
 * Holds one vital group row with its name and sequence number, persisted through XtrSQLWrapper
 * keyed by group_id.
 */
package com.selsadex.model;

/** A vital group (height and weight, blood pressure ...); synced as table "Group", stored as Groups. */
public class Groups extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int group_id;
	private String group_name;
	private int group_sequence_no;
	private boolean is_deleted;
	private String lastTimestamp;

	public int getGroupId() {
		return group_id;
	}

	public String getGroupName() {
		return group_name;
	}

	@Override
	public String[] getPojoFields() {
		// The names here are exactly the field names, including is_deleted with an underscore
		// where most other rows use isDeleted.
		return new String[] {"group_id", "group_name", "group_sequence_no", "is_deleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "group_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(group_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Groups();
	}
}
