package com.selsadex.xtremum;

/** What a health-trends screen shows or does with the vitals it is given. */
public enum VitalsAction {
	DISPLAYGROUPLIST, DISPLAYVITALLIST, DISPLAYSINGLEVITAL, ADD, EDIT
}
