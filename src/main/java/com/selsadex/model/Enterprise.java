package com.selsadex.model;

/** An enterprise (hospital group) owning accounts; synced master data read by the hospital and configuration queries. */
public class Enterprise extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long enterprise_id;
	private String enterprise_code;

	@Override
	public String[] getPojoFields() {
		return new String[] {"enterprise_id", "enterprise_code"};
	}

	@Override
	public String getPrimaryKey() {
		return "enterprise_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(enterprise_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Enterprise();
	}
}
