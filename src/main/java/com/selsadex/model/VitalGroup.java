package com.selsadex.model;

import java.util.HashMap;
import java.util.LinkedList;

/** Membership of a vital in a vital group, with its order and picker (synced master data). */
public class VitalGroup extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int vital_group_id;
	private int group_id;
	private int vital_id;
	private int picker;
	private int sequence_no;
	private boolean isDeleted;
	private String lastTimestamp;

	/** The groups the query selects, keyed by vital id; a later row for the same vital wins. */
	public HashMap<Integer, VitalGroup> getVitalGroupMapByVitalId(String query, boolean isFullQuery) {
		HashMap<Integer, VitalGroup> map = new HashMap<Integer, VitalGroup>();
		LinkedList<VitalGroup> list = getAll(query, isFullQuery);
		for (VitalGroup vitalGroup : list) {
			map.put(vitalGroup.vital_id, vitalGroup);
		}
		return map;
	}

	public int getGroupId() {
		return group_id;
	}

	public int getVitalId() {
		return vital_id;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"vital_group_id", "group_id", "vital_id", "picker", "sequence_no", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "vital_group_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(vital_group_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new VitalGroup();
	}
}
