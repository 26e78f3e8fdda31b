package com.selsadex.model.searchitem;

/** Pharmacy found by the location search. */
public class Pharmacy extends SearchItem {
	private static final long serialVersionUID = 1L;
}
