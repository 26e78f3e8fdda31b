/*
 * Holds a zip code with its numeric id. It returns null for its fields, key name and key value, so
 * it gives XtrSQLWrapper no columns or key, and getInstance returns a new empty object.
 */
package com.selsadex.model;

public class AccountZip extends XtrSQLWrapper {
    private long zipcodeId;
    private String zipcode;

    public long getZipcodeId() {
        return zipcodeId;
    }

    public void setZipcodeId(long zipcodeId) {
        this.zipcodeId = zipcodeId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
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
        return new AccountZip();
    }

    @Override
    public String[] getPojoFields() {
        return null;
    }
}
