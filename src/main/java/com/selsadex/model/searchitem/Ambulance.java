package com.selsadex.model.searchitem;

/** Ambulance found by the location search. */
public class Ambulance extends SearchItem {
	private static final long serialVersionUID = 1L;
}
