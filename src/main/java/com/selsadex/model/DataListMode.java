package com.selsadex.model;

/** Which records a family-data list shows: the active ones, the inactive ones or all. */
public enum DataListMode {
	Active, Inactive, Both
}
