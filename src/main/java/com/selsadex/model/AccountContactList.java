/*
 * Holds one contact entry of an account: its id, the contact value, two code strings for telecom
 * use and equipment type, and a deleted flag, all read and written through plain accessors. It
 * extends XtrSQLWrapper but returns null for its field list, primary key name and key value, so it
 * gives that base class no columns or key to work with.
 */
package com.selsadex.model;

public class AccountContactList extends XtrSQLWrapper {
    private long accountContactId;
    private long contact;
    private String telecomUseCodeMlovCode;
    private String telecomEquipmentTypeMlovCode;
    private boolean isDeleted;


    public long getAccountContactId() {
        return accountContactId;
    }

    public void setAccountContactId(long accountContactId) {
        this.accountContactId = accountContactId;
    }

    public long getContact() {
        return contact;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getTelecomEquipmentTypeMlovCode() {
        return telecomEquipmentTypeMlovCode;
    }

    public void setTelecomEquipmentTypeMlovCode(String telecomEquipmentTypeMlovCode) {
        this.telecomEquipmentTypeMlovCode = telecomEquipmentTypeMlovCode;
    }

    public String getTelecomUseCodeMlovCode() {
        return telecomUseCodeMlovCode;
    }

    public void setTelecomUseCodeMlovCode(String telecomUseCodeMlovCode) {
        this.telecomUseCodeMlovCode = telecomUseCodeMlovCode;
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

    /**
     * Returns a new empty object on each call, never this one, so callers get a blank entry to
     * fill.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountContactList();
    }
}
