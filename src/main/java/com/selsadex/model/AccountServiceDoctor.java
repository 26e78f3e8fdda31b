package com.selsadex.model;

/** Links a doctor to a hospital service; synced master data read by the service details screen. */
public class AccountServiceDoctor extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long account_service_doctor_id;
	private long account_service_id;
	private long doctor_id;
	private boolean isDeleted;

	@Override
	public String[] getPojoFields() {
		return new String[] {"account_service_doctor_id", "account_service_id", "doctor_id", "isDeleted"};
	}

	@Override
	public String getPrimaryKey() {
		return "account_service_doctor_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(account_service_doctor_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new AccountServiceDoctor();
	}
}
