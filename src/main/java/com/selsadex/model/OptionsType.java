package com.selsadex.model;

/** How a lifestyle question is answered, e.g. SNG for a single choice (synced master data). */
public class OptionsType extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int option_type_id;
	private String code;
	private boolean isDeleted;
	private String lastTimestamp;

	public String getCode() {
		return code;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"option_type_id", "code", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "option_type_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(option_type_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new OptionsType();
	}
}
