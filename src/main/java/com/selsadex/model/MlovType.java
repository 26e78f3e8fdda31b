/*
 * Holds one list-of-values type row, keyed by the text id mlov_type_id, and returns the rows a
 * query selects as an ArrayList.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.LinkedList;

/** A list-of-values type (Gender, Status, BloodGroup ...), synced master data. */
public class MlovType extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private String mlov_type_id;
	private String mlov_type;
	private boolean isDeleted;
	private String lastTimestamp;

	public ArrayList<MlovType> getAllMlovTypeList(String query, boolean isFullQuery) {
		// The query and flag go straight to getAll, and the result is copied into a new ArrayList
		// in the same order.
		LinkedList<MlovType> list = getAll(query, isFullQuery);
		return new ArrayList<MlovType>(list);
	}

	public String getMlov_type_id() {
		return mlov_type_id;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"mlov_type_id", "mlov_type", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "mlov_type_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return mlov_type_id;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new MlovType();
	}
}
