/*
 * Holds one consulting room row linking a user, a location and a room name, persisted through
 * XtrSQLWrapper with roomId as key.
 */
package com.selsadex.model;

/** A consulting room of the logged-in doctor at one of the doctor's locations. */
public class DoctorRoom extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long roomId;
	private long userId;
	private long locationId;
	private String roomName;
	private boolean isDeleted;
	private String lastTimestamp;

	public long getRoomId() {
		return roomId;
	}

	public long getLocationId() {
		return locationId;
	}

	/**
	 * Only the user id can be set from outside; the room and location ids are read-only here.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"roomId", "userId", "locationId", "roomName", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "roomId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(roomId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorRoom();
	}
}
