package com.selsadex.model;

/** Links a doctor (user) to a location where they practise; synced master data read by the doctor searches. */
public class UserLocation extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long user_location_id;
	private long user_id;
	private long location_id;
	private boolean isDeleted;

	@Override
	public String[] getPojoFields() {
		return new String[] {"user_location_id", "user_id", "location_id", "isDeleted"};
	}

	@Override
	public String getPrimaryKey() {
		return "user_location_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(user_location_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new UserLocation();
	}
}
