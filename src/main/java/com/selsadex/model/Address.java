package com.selsadex.model;

/** A member's address record, filled from the member's JSON like its other nested records. */
public class Address extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	@Override
	public String[] getPojoFields() {
		return null;
	}

	@Override
	public String getPrimaryKey() {
		return null;
	}

	@Override
	public String getPrimaryKeyValue() {
		return null;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Address();
	}
}
