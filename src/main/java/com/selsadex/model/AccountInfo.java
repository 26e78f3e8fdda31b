/*
 * Groups one account's id and numeric code with its contact entries and location entries. Like the
 * other null-returning wrappers, it reports no field names or key to XtrSQLWrapper, and
 * getInstance only supplies a blank object.
 */
package com.selsadex.model;

import java.util.ArrayList;

public class AccountInfo extends XtrSQLWrapper {

    private long accountId;
    private long accountCode;
    /**
     * Both lists stay null until a setter runs; the setters store the passed list itself, so later
     * changes made by the caller show up here too.
     */
    private ArrayList<AccountContactList> accountContactList;
    private ArrayList<AccountLocation> accountLocationList;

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

    public ArrayList<AccountContactList> getAccountContactList() {
        return accountContactList;
    }

    public void setAccountContactList(ArrayList<AccountContactList> accountContactList) {
        this.accountContactList = accountContactList;
    }

    public ArrayList<AccountLocation> getAccountLocationList() {
        return accountLocationList;
    }

    public void setAccountLocationList(ArrayList<AccountLocation> accountLocationList) {
        this.accountLocationList = accountLocationList;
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
        return new AccountInfo();
    }
}
