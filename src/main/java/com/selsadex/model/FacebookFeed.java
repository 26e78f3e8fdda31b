/*
 * Holds one news post with its text, picture URL, creation time, picture bytes and a status,
 * persisted through XtrSQLWrapper keyed by the feed id string. getHandler hands out one shared
 * instance, created on its first call, for table-level calls.
 */
package com.selsadex.model;

/** A post of the hospital's news page, kept with its picture and whether it was viewed (DatabaseHandler.EventStatus). */
public class FacebookFeed extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private static FacebookFeed tableHandler;
	private String feed_id;
	private String message;
	private String picture_url;
	private String createdTime;
	/**
	 * The picture bytes are listed among the pojo fields next to picture_url.
	 */
	private byte[] imageByte;
	private int status;

	public static FacebookFeed getHandler() {
		if (tableHandler == null) {
			tableHandler = new FacebookFeed();
		}
		return tableHandler;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"feed_id", "message", "picture_url", "createdTime", "imageByte", "status"};
	}

	@Override
	public String getPrimaryKey() {
		return "feed_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key is the feed id text itself, not a number; a null feed_id gives a null key value.
		return feed_id;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new FacebookFeed();
	}
}
