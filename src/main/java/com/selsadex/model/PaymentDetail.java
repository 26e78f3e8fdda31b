/*
 * Holds accountCode, mrn and currentIPNumber, with getters and no setters. Its XtrSQLWrapper
 * overrides return null for the field list, key and key value, so it names no stored columns.
 */
package com.selsadex.model;

/** The in-patient advance payment details of an MRN (reply of ip_advance_payment). */
public class PaymentDetail extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private String accountCode;
	private String mrn;
	private String currentIPNumber;

	public String getAccountCode() {
		return accountCode;
	}

	public String getMrn() {
		return mrn;
	}

	public String getCurrentIPNumber() {
		return currentIPNumber;
	}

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
		return new PaymentDetail();
	}
}
