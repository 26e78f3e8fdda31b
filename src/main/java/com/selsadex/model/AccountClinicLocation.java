/*
 * A model for a clinic-location account row holding an id, a numeric code, a name and a doctor
 * account code. It is identified by accountId, and it returns null for getPojoFields.
 */
package com.selsadex.model;

public class AccountClinicLocation extends XtrSQLWrapper {
    private long accountId;
    private long accountCode;
    private String accountName;
    private String doctorAccountCode;

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(long accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDoctorAccountCode() {
        return doctorAccountCode;
    }

    public void setDoctorAccountCode(String doctorAccountCode) {
        this.doctorAccountCode = doctorAccountCode;
    }

    /**
     * Returns the id's value, for example "42" for accountId 42: the same string as
     * getPrimaryKeyValue, not a column name.
     */
    @Override
    public String getPrimaryKey() {
        return String.valueOf(getAccountId());
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(getAccountId());
    }

    @Override
    public String[] getPojoFields() {
        return null;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountClinicLocation();
    }
}
