/*
 * Maps one range row of a vital to its four stored fields. It supplies the XtrSQLWrapper overrides
 * for the field names, the key column and new instances, and the class declares no getters or
 * setters of its own.
 */
package com.selsadex.model;

/** Normal range of a vital; synced master data read by DatabaseHandler.getVitalDetailsMapByGroupId. */
public class PHRVitalRange extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long vital_range_id;
	private int vital_id;
	private float from_value;
	private float to_value;

	@Override
	public String[] getPojoFields() {
		return new String[] {"vital_range_id", "vital_id", "from_value", "to_value"};
	}

	@Override
	public String getPrimaryKey() {
		return "vital_range_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_range_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PHRVitalRange();
	}
}
