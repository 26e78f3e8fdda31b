package com.selsadex.model;

/**
 * Amounts are kept as text exactly as given; nothing here parses them or computes outstanding.
 */
public class HospitalBillDetails extends XtrSQLWrapper {

	private String totalAmount;
	private String totalDepositedAmount;
	private String outstanding;


	/**
	 * @return the totalDepositedAmount
	 */
	public String getTotalDepositedAmount() {
		return totalDepositedAmount;
	}
	/**
	 * @param totalDepositedAmount the totalDepositedAmount to set
	 */
	public void setTotalDepositedAmount(String totalDepositedAmount) {
		this.totalDepositedAmount = totalDepositedAmount;
	}
	/**
	 * @return the outstanding
	 */
	public String getOutstanding() {
		return outstanding;
	}
	/**
	 * @param outstanding the outstanding to set
	 */
	public void setOutstanding(String outstanding) {
		this.outstanding = outstanding;
	}
	/**
	 * @return the totalAmount
	 */
	public String getTotalAmount() {
		return totalAmount;
	}
	/**
	 * @param totalAmount the totalAmount to set
	 */
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	@Override
	public String getPrimaryKey() {
		// This type has no primary key: both key methods return null.
		return null;
	}
	@Override
	public String getPrimaryKeyValue() {
		return null;
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new HospitalBillDetails();
	}
	@Override
	public String[] getPojoFields() {
		return new String[] {"totalAmount","totalDepositedAmount","outstanding"};
	}

}
