/*
 * Holds one answer option row and compares options by opt_id alone. Two Option objects with the
 * same id but different names are equal and hash alike, so lists and hash sets match them by id.
 */
package com.selsadex.model;

/** An answer option of the lifestyle questions (synced master data); equal when the ids are. */
public class Option extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int opt_id;
	private String option_name;
	private boolean isDeleted;
	private String lastTimestamp;

	public int getOpt_id() {
		return opt_id;
	}

	public void setOpt_id(int opt_id) {
		this.opt_id = opt_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Option && ((Option) other).opt_id == opt_id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which keeps it in step with equals; e.g. opt_id 7 hashes to
		// 7.
		return opt_id;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"opt_id", "option_name", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "opt_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(opt_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Option();
	}
}
