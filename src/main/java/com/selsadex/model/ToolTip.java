package com.selsadex.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.LinkedList;

/** A first-use hint shown beside the view tagged childViewTag on one screen, until it is marked viewed. */
public class ToolTip extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private int id;
	private String screenName;
	private String childViewTag;
	private String tooltipText;
	private int sequenceNo;
	private boolean isViewed;

	/** The unviewed hints of a screen (its fragment's simple name), in display order. */
	public ArrayList<ToolTip> getToolTips(String screenName) {
		LinkedList<ToolTip> list = getAll("where screenName = ? and isViewed = 0 order by sequenceNo", false, screenName);
		return new ArrayList<ToolTip>(list);
	}

	public String getChildViewTag() {
		return childViewTag;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}

	/** Stores the viewed flag. */
	public void updateStatus() {
		ContentValues values = new ContentValues();
		values.put("isViewed", isViewed ? 1 : 0);
		db.update("ToolTip", values, "id = ?", new String[] {String.valueOf(id)});
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"id", "screenName", "childViewTag", "tooltipText", "sequenceNo", "isViewed"};
	}

	@Override
	public String getPrimaryKey() {
		return "id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ToolTip();
	}
}
