package com.selsadex.view.custom.tooltips;

/**
 * One entry of a tooltip popup: the id it reports when tapped and its text.
 */
public class XtrToolTipItem {

	private int actionId;
	private String title;
	/** A sticky item leaves the popup open when tapped. */
	private boolean sticky;

	public XtrToolTipItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSticky() {
		return sticky;
	}
}
