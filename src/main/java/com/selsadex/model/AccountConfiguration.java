/*
 * A configuration-row model looked up by code and scoped to an account or an enterprise. Each
 * lookup builds a WHERE clause for the inherited getAll and returns the first row, its value, or a
 * split list of its value. Code and scope arguments pass through escapeSql before they are put
 * into the SQL text. A lazily created static instance lets callers run these queries without
 * building their own object.
 */
package com.selsadex.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AccountConfiguration extends XtrSQLWrapper {
    /**
     * The eight names match the eight private fields declared below.
     */
    public String[] getPojoFields() {
        return new String[]{
                "account_configuration_id", "value", "ac_configuration_id", "code", "isDeleted", "last_timestamp", "account_id", "enterprise_id"
        };
    }
    private String account_configuration_id;
    private String ac_configuration_id;
    private String value;
    private String code;
    private String isDeleted;
    private String last_timestamp;
    private String account_id;
    private String enterprise_id;

    /**
     * Shared query handler built on first use by getAcTableHandler.
     */
    private static AccountConfiguration acTableHandler;

    // Doubles single quotes so a value can sit inside an SQL string literal; null stays null.
    private static String escapeSql(String s) {
        // For example, O'Brien becomes O''Brien. The % and _ characters are left as they are, so
        // they still act as wildcards in the LIKE matches below.
        return s == null ? null : s.replace("'", "''");
    }


    public String getAccount_configuration_id() {
        return account_configuration_id;
    }

    public void setAccount_configuration_id(String account_configuration_id) {
        this.account_configuration_id = account_configuration_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getAc_configuration_id() {
        return ac_configuration_id;
    }

    public void setAc_configuration_id(String ac_configuration_id) {
        this.ac_configuration_id = ac_configuration_id;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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


    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }


    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }


    public String getPrimaryKey() {
        return "account_configuration_id";
    }

    /**
     * account_id is an int, so it goes into the SQL unquoted. Only rows not marked deleted match,
     * and null is returned when none does.
     */
    public AccountConfiguration getAccountConfigurationByCodeAndAccountId(String code, int account_id) {
        LinkedList linkedList = getAll(" where isDeleted = 0 and code = '" + escapeSql(code) + "' and account_id = " + account_id, false);
        AccountConfiguration accountConfiguration = null;
        if (linkedList.size() > 0)
            accountConfiguration = (AccountConfiguration) linkedList.get(0);
        return accountConfiguration;
    }


    public AccountConfiguration getAccountConfigurationByCodeAndAccountCode(String code, String account_code)
    {
        // Matches rows for the account whose code matches by LIKE, or rows with a null or empty
        // account_id. Ordering by account_id descending with limit 1 keeps a single row from that
        // set. Returns null when none matches.
        String where = " where code ='" + escapeSql(code) + "' and isDeleted = 0 and (account_id = (select account_id from Account where code like '" +
                escapeSql(account_code) + "') OR account_id IS NULL OR account_id = '') order by account_id desc limit 1";
        LinkedList linkedList = getAll(where, false);

        AccountConfiguration accountConfiguration = null;
        if (linkedList.size() > 0)
            accountConfiguration = (AccountConfiguration) linkedList.get(0);
        return accountConfiguration;
    }

    public AccountConfiguration getAccountConfigurationByCodeAndEnterpriseCode(String code, String enterprise_id)
    {
        String where = " where code ='" + escapeSql(code) + "' and isDeleted = 0 and (enterprise_id = (select enterprise_id from Enterprise where enterprise_code like '" +
                escapeSql(enterprise_id) + "') OR enterprise_id IS NULL OR enterprise_id = '') order by enterprise_id desc limit 1";
        LinkedList linkedList = getAll(where, false);
        AccountConfiguration accountConfiguration = null;
        if (linkedList.size() > 0)
            accountConfiguration = (AccountConfiguration) linkedList.get(0);
        return accountConfiguration;
    }
    /**
     * Returns the value of the first matching row, or null when no row matches.
     */
    public String getAccountConfigurationValueByCode(String code)
    {
        // No account or enterprise filter is applied here.
        LinkedList linkedList = getAll(" where code ='" + escapeSql(code) + "' and isDeleted = 0",
                false);
        String value = null;
        if(linkedList.size() > 0) {
            AccountConfiguration accountConfiguration = (AccountConfiguration) linkedList.get(0);
            value = accountConfiguration.getValue();
        }
        return value;
    }

    public List<String> getAccountConfigurationArrayListByCode(String code, String enterprise_id)
    {
        // Same enterprise filter as getAccountConfigurationByCodeAndEnterpriseCode. The value is
        // then split on commas with the surrounding spaces trimmed, for example "a , b,c" becomes
        // [a, b, c], in a fixed-size list. Returns null when no row matches.
        String where = " where code ='" + escapeSql(code) + "' and isDeleted = 0 and (enterprise_id = (select enterprise_id from Enterprise where enterprise_code like '" +
                escapeSql(enterprise_id) + "') OR enterprise_id IS NULL OR enterprise_id = '') order by enterprise_id desc limit 1";
        LinkedList linkedList = getAll(where, false);

        List<String> spareList = null;
        if (linkedList.size() > 0) {
            AccountConfiguration accountConfiguration = (AccountConfiguration) linkedList.get(0);
            spareList = Arrays.asList(accountConfiguration.getValue().split("\\s*,\\s*"));
        }
        return spareList;
    }

    /**
     * The enterprise code comes from Constants.enterpriseCode. Returns "" when no row matches.
     */
    public String getPatientAppHelplineEmail()
    {
        String query = " where code ='PATIENT_APP_HELPLINE' and isDeleted = 0 and (enterprise_id = (select enterprise_id from Enterprise where enterprise_code like '" +
                Constants.enterpriseCode + "') OR enterprise_id IS NULL OR enterprise_id = '') order by enterprise_id desc limit 1";

        LinkedList ll = this.getAll(query, false);
        String value = "";
        if(ll.size() > 0) {
            AccountConfiguration accountConfiguration = (AccountConfiguration) ll.get(0);
            value = accountConfiguration.getValue();
        }
        return value;
    }

    public String getPatientAppHelplineNumber()
    {
        // The fallback accepts rows whose enterprise_id is null or '306', rather than the empty
        // string used in getPatientAppHelplineEmail. Returns "" when no row matches.
        String query = " where code ='PATIENT_APP_HELPLINE_NUMBER' and isDeleted = 0 and (enterprise_id = (select enterprise_id from Enterprise where enterprise_code like '" +
                Constants.enterpriseCode + "') OR enterprise_id IS NULL OR enterprise_id = '306') order by enterprise_id desc limit 1";

        LinkedList ll = this.getAll(query, false);
        String value = "";
        if (ll.size() > 0){
            AccountConfiguration accountConfiguration = (AccountConfiguration) ll.get(0);
            value = accountConfiguration.getValue();
        }
        return value;
    }


    public String getPrimaryKeyValue() {
        return String.valueOf(account_configuration_id);
    }

    public XtrSQLWrapper getInstance() {
        return new AccountConfiguration();
    }

    /**
     * Uses the same account filter as getAccountConfigurationByCodeAndAccountCode but returns only
     * the value, with "" when no row matches.
     */
    public String getAccountConfigurationValueByCodeAndAccountCode(String code, String accountCode) {
        String where = " where code ='" + escapeSql(code) + "' and isDeleted = 0 and (account_id = " +
                "(select account_id from Account where code like '" + escapeSql(accountCode) + "') " +
                "OR account_id IS NULL OR account_id = '') order by account_id desc limit 1";
        LinkedList ll = this.getAll(where,false);
        String value = "";
        if (ll.size() > 0) {
            AccountConfiguration accountConfiguration = (AccountConfiguration) ll.get(0);
            value = accountConfiguration.getValue();
        }
        return value;
    }

    public String getAccountConfigurationValueByCodeAndAccountID(String code, int accountId) {
        // Matches the exact account id and the code by LIKE, with no isDeleted condition, in
        // ascending account_id order. Returns "" when no row matches.
        String query = "where (account_id= " + accountId + " ) and code like '" + escapeSql(code) + "' " +
                "order by account_id ";
        LinkedList ll = this.getAll(query,false);
        String value = "";
        if (ll.size() > 0) {
            AccountConfiguration accountConfiguration = (AccountConfiguration) ll.get(0);
            value = accountConfiguration.getValue();
        }
        return value;
    }

    public static AccountConfiguration getAcTableHandler() {
        if(acTableHandler == null){
            acTableHandler = new AccountConfiguration();
        }
        return acTableHandler;
    }
    }
