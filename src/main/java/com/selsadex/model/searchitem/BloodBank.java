package com.selsadex.model.searchitem;

/** BloodBank found by the location search. */
public class BloodBank extends SearchItem {
	private static final long serialVersionUID = 1L;
}
