/*
 * Maps the Account table for XtrSQLWrapper: getPojoFields names the stored columns after the
 * fields, getPrimaryKey and getPrimaryKeyValue identify a row, and getInstance gives a blank
 * object. Lookups run on the shared object from getHandler and return the first match or null.
 */
package com.selsadex.model;

import java.util.LinkedList;

/** Account (hospital) row of the synced master data. */
public class Account extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private static Account tableHandler;
	private long account_id;
	private String code;
	private String account_name;
	private long account_care_type_id;
	private long enterprise_id;
	private boolean isDeleted;
	private String lastTimestamp;

	public static Account getHandler() {
		if (tableHandler == null) {
			tableHandler = new Account();
		}
		return tableHandler;
	}

	/** The first account the query gives, or null. */
	public Account getAccount(String query, boolean isFullQuery) {
		// The callers below pass a where clause with isFullQuery false and a whole SELECT with
		// true.
		LinkedList<Account> accounts = getAll(query, isFullQuery);
		// Further matches are ignored; which row comes first depends on the query's order.
		return accounts.isEmpty() ? null : accounts.getFirst();
	}

	public Account getAccountByAccountCode(String accountCode) {
		LinkedList<Account> accounts = getAll("where code = ?", false, accountCode);
		return accounts.isEmpty() ? null : accounts.getFirst();
	}

	/** Code of the account that owns the location, or null. */
	public String getAccountCodeByLocationId(String locationId) {
		// The ? takes locationId; the join returns the account whose account_id the location row
		// holds.
		LinkedList<Account> accounts = getAll("SELECT a.* FROM Account a join Location l on l.account_id = a.account_id where l.location_id = ?",
				true, locationId);
		return accounts.isEmpty() ? null : accounts.getFirst().getCode();
	}

	public String getCode() {
		return code;
	}

	public String getAccount_name() {
		return account_name;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"account_id", "code", "account_name", "account_care_type_id", "enterprise_id", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "account_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key as text, for example 42 becomes "42".
		return String.valueOf(account_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Account();
	}
}
