package com.selsadex.model.searchitem;

/** Laboratory found by the location search. */
public class Laboratory extends SearchItem {
	private static final long serialVersionUID = 1L;
}
