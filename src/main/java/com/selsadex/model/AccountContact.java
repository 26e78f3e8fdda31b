/*
 * A model for account contact rows, each a contact string with use and equipment type ids for an
 * account at a location. getAccountContacts gathers one location's non-deleted contacts and groups
 * them into lists keyed by the Mlov value of their equipment type. A lazily created static
 * instance serves these queries.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class AccountContact extends XtrSQLWrapper {
    private String account_contact_id;
    private String account_id;
    private String location_id;
    private String contact;
    private int telecom_use_code_id;
    private int telecom_equipment_type_id;
    private String isPrimary;
    private String isDeleted;
    private String last_timestamp;

    private static AccountContact mHandler;

    // Doubles single quotes so a value can sit inside an SQL string literal.
    private static String escapeSql(String s) {
        // Unlike the version in AccountConfiguration, a null argument throws NullPointerException
        // here; getAccountContacts checks both ids for null before calling it.
        return s.replace("'", "''");
    }

    public String[] getPojoFields() {
        return new String[]{"account_contact_id", "account_id", "location_id", "contact",
                "telecom_use_code_id", "telecom_equipment_type_id", "isPrimary", "isDeleted", "last_timestamp"};
    }
    
    public String getAccount_contact_id() {
        return account_contact_id;
    }

    public void setAccount_contact_id(String account_contact_id) {
        this.account_contact_id = account_contact_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    
    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public int getTelecom_use_code_id() {
        return telecom_use_code_id;
    }

    public void setTelecom_use_code_id(int telecom_use_code_id) {
        this.telecom_use_code_id = telecom_use_code_id;
    }

    public int getTelecom_equipment_type_id() {
        return telecom_equipment_type_id;
    }

    public void setTelecom_equipment_type_id(int telecom_equipment_type_id) {
        this.telecom_equipment_type_id = telecom_equipment_type_id;
    }

       
    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
    
    @Override
    public String getPrimaryKey() {
        return "account_contact_id";
    }

    public String getPrimaryKeyValue() {
        return String.valueOf(account_contact_id);
    }

    public XtrSQLWrapper getInstance() {
        return new AccountContact();
    }

    public static AccountContact getHandler() {
        if (mHandler == null) {
            mHandler = new AccountContact();
        }

        return mHandler;
    }


    /**
     * Returns an empty map when either id is null. The grouping relies on the SQL ordering by
     * telecom_equipment_type_id, which keeps equal types next to each other. For example, types 3,
     * 3, 5 give one list of two contacts under Mlov 3's value and one list of one contact under
     * Mlov 5's value.
     */
    public HashMap<String, ArrayList<AccountContact>> getAccountContacts(String location_id, String accountId) {
        HashMap<String, ArrayList<AccountContact>> hashMapAccountContact = new HashMap<>();

        if (location_id != null && accountId != null) {
            String where = " where isDeleted = 0 and location_id = '" + escapeSql(location_id) + "' and account_id = '" + escapeSql(accountId) + "' order by telecom_equipment_type_id";

            LinkedList<AccountContact> accountContactLinkedList = getAll(where, false);
            ArrayList<AccountContact> accountContactArrayList = new ArrayList<>();
            int tooltype = 0;
            for (AccountContact ac : accountContactLinkedList) {
                int telecom_equipment_type_id = ac.getTelecom_equipment_type_id();

                // A new type starts a new list, filed under that type's name.
                if (tooltype != telecom_equipment_type_id) {
                    accountContactArrayList = new ArrayList<>();
                    Mlov mlov = Mlov.getHandler().getMlovByMlovId(telecom_equipment_type_id);
                    if (mlov != null) {
                        hashMapAccountContact.put(mlov.getValue(), accountContactArrayList);
                    }
                }
                accountContactArrayList.add(ac);
                tooltype = telecom_equipment_type_id;
            }
        }

        return hashMapAccountContact;
    }
}
