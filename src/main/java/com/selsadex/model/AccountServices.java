/*
 * Represents one account service row with thirteen string columns and offers a query entry point
 * through a shared handler. getPojoFields, getPrimaryKey and getInstance describe the row to
 * XtrSQLWrapper, whose getAll fills new instances. getAccountServicesListForQuery copies that
 * result into a Vector. Contacts for the service can be attached either as a linked list or as a
 * map of lists, and neither of these is a column.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class AccountServices  extends XtrSQLWrapper{

    private String account_service_id;
    private String service_id;
    private String service_name;
    private String service_type_id;
    private String description;
    private String notes;
    private String url;


    private String location_id;
    private String qos_type_id;
    private String sequence_number;
    private String is_deleted;
    private String last_timestamp;
    private String code;
    /**
     * Neither contact holder is listed in getPojoFields, so both are set only in memory by
     * callers.
     */
    private LinkedList<AccountServiceContact> contactForAccountService;
    private HashMap<String,ArrayList<AccountServiceContact>> contactForAccountServiceMap;

    private static AccountServices tableHandler;

    @Override
    public String[] getPojoFields() {
        // Thirteen names, one per string field; the two contact holders and tableHandler are left
        // out.
        return new String[]{
                "account_service_id","service_id","service_name","service_type_id",
                "description","notes","url","location_id","qos_type_id","last_timestamp","sequence_number","is_deleted","code"
        };
    }

    public LinkedList<AccountServiceContact> getContactForAccountService() {
        return contactForAccountService;
    }

    public void setContactForAccountService(LinkedList<AccountServiceContact> contactForAccountService) {
        this.contactForAccountService = contactForAccountService;
    }

    public HashMap<String, ArrayList<AccountServiceContact>> getContactForAccountServiceMap() {
        return contactForAccountServiceMap;
    }

    /**
     * Shares its name with the LinkedList setter but takes the map, so the argument type decides
     * which field is set; the map is read back through getContactForAccountServiceMap.
     */
    public void setContactForAccountService(HashMap<String, ArrayList<AccountServiceContact>> contactForAccountServiceMap) {
        this.contactForAccountServiceMap = contactForAccountServiceMap;
    }

    public String getAccount_service_id() {
        return account_service_id;
    }

    public void setAccount_service_id(String account_service_id) {
        this.account_service_id = account_service_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getQos_type_id() {
        return qos_type_id;
    }

    public void setQos_type_id(String qos_type_id) {
        this.qos_type_id = qos_type_id;
    }

    public String getSequence_number() {
        return sequence_number;
    }

    public void setSequence_number(String sequence_number) {
        this.sequence_number = sequence_number;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Lazily creates the one shared instance on the first call; later calls return it unchanged.
     */
    public static AccountServices getHandler(){
        if(tableHandler==null){
            tableHandler =new AccountServices();
        }
        return tableHandler;
    }

    /**
     * Calls getAll with the where clause and true, then casts each returned element to
     * AccountServices, so an element of another type would throw ClassCastException. The Vector
     * keeps the order in which getAll returned the rows.
     */
    public Vector<AccountServices> getAccountServicesListForQuery(String whereClause) {
        // get all account services matching the given where clause
        List accountServicesList = getAll(whereClause, true);

        Vector<AccountServices> accountServices = new Vector<AccountServices>();
        for (AccountServices accountSvsList : (List<AccountServices>) accountServicesList) {

            accountServices.add(accountSvsList);
        }

        return accountServices;
    }

    @Override
    public String getPrimaryKey() {
        return "account_service_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // A null id gives the text "null".
        return String.valueOf(account_service_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new AccountServices();
    }
}
