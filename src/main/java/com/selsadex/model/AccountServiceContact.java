/*
 * Maps one contact row of an account service to XtrSQLWrapper: getPojoFields names its eight
 * columns, the primary key is account_service_contact_id, and getInstance makes blank rows.
 * getHandler lazily keeps one shared instance in a static field.
 */
package com.selsadex.model;

public class AccountServiceContact extends XtrSQLWrapper {

    private String account_service_contact_id;
    private String contact;
    private String telecom_use_code_id;
    private String telecom_equipment_type_id;
    private String account_service_id;
    /**
     * Stored as an int, unlike every other column here, which is a string.
     */
    private int isPrimary;
    private String last_timestamp;
    private String isDeleted;

    private static AccountServiceContact tableHandler;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AccountServiceContact getHandler(){
        if(tableHandler==null){
            tableHandler =new AccountServiceContact();
        }
        return tableHandler;
    }

    public String getAccount_service_contact_id() {
        return account_service_contact_id;
    }

    public void setAccount_service_contact_id(String account_service_contact_id) {
        this.account_service_contact_id = account_service_contact_id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTelecom_use_code_id() {
        return telecom_use_code_id;
    }

    public void setTelecom_use_code_id(String telecom_use_code_id) {
        this.telecom_use_code_id = telecom_use_code_id;
    }

    public String getTelecom_equipment_type_id() {
        return telecom_equipment_type_id;
    }

    public void setTelecom_equipment_type_id(String telecom_equipment_type_id) {
        this.telecom_equipment_type_id = telecom_equipment_type_id;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getAccount_service_id() {
        return account_service_id;
    }

    public void setAccount_service_id(String account_service_id) {
        this.account_service_id = account_service_id;
    }


    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    @Override
    public String getPrimaryKey() {
        return "account_service_contact_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // String.valueOf on a null id gives the text "null", not a null reference.
        return String.valueOf(account_service_contact_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountServiceContact();
    }

    @Override
    public String[] getPojoFields() {
        // Each name matches a field exactly; the static tableHandler is not among them.
        return new String[]{"account_service_contact_id","contact","telecom_use_code_id","telecom_equipment_type_id","isPrimary","account_service_id","isDeleted","last_timestamp"};
    }
}
