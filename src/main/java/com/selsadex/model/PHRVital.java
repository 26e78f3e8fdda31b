/*
 * Holds one vital row with its name, code, unit, description, value limits, step and type. It
 * returns query results either as a list or as a map ordered by vital code.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeMap;

/** A vital the app records (height, weight, glucose ...), with its unit and limits (synced master data). */
public class PHRVital extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int vital_id;
	private String vital_name;
	private String vital_code;
	private String vital_unit;
	private String description;
	private int mlov_id;
	private int min_value;
	private int max_value;
	private float steps;
	private int vital_type_id;
	private boolean is_deleted;
	private String lastTimestamp;

	/**
	 * The query and flag go straight to getAll, and the result is copied in the same order.
	 */
	public ArrayList<PHRVital> getPHRVitalList(String query, boolean isFullQuery) {
		LinkedList<PHRVital> list = getAll(query, isFullQuery);
		return new ArrayList<PHRVital>(list);
	}

	/** The vitals the query selects, keyed by vital code in code order. */
	public LinkedHashMap<String, PHRVital> getPHRVitalMapSortByVitalCode(String query, boolean isFullQuery) {
		// Built through a TreeMap so the returned LinkedHashMap keeps ascending code order; e.g.
		// codes "WT", "BP", "HT" come out as BP, HT, WT.
		TreeMap<String, PHRVital> sorted = new TreeMap<String, PHRVital>();
		LinkedList<PHRVital> list = getAll(query, isFullQuery);
		for (PHRVital vital : list) {
			// Vitals without a code are left out; when two share a code, the later one in query
			// order wins.
			if (vital.vital_code != null) {
				sorted.put(vital.vital_code, vital);
			}
		}
		return new LinkedHashMap<String, PHRVital>(sorted);
	}

	public int getVitalId() {
		return vital_id;
	}

	public String getVitalName() {
		return vital_name;
	}

	public String getVitalCode() {
		return vital_code;
	}

	public String getVitalunit() {
		return vital_unit;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the type id as text, e.g. 3 gives "3"; mlov_id, the limits and steps have no
	 * accessors here.
	 */
	public String getVitalTypeId() {
		return String.valueOf(vital_type_id);
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"vital_id", "vital_name", "vital_code", "vital_unit", "description", "mlov_id", "min_value",
				"max_value", "steps", "vital_type_id", "is_deleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "vital_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PHRVital();
	}
}
