/*
 * Holds one table's sync record: its id, its name, a last timestamp as text, a deleted flag as
 * text and a change count. It is filled through setters and read through getters, and has no logic
 * of its own.
 */
package com.selsadex.model;

/** Sync state of one master table: how many rows changed on the server and when (getUpdatedTable). */
public class TableInfo {
	private String updateTableId;
	private String tableName;
	private String lastTimestamp;
	private String isDeleted;
	private int updateCount;

	public String getUpdateTableId() {
		return updateTableId;
	}

	public void setUpdateTableId(String updateTableId) {
		this.updateTableId = updateTableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Returns the int field boxed as an Integer, so callers never get null from this getter even
	 * though the type allows it.
	 */
	public Integer getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
}
