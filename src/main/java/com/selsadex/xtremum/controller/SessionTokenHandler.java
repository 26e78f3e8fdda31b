/*
 * Reads the stored TOKEN through SharedPreferenceManager to tell whether a session exists.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.utils.DeviceUtilities;

/** Tells whether a logged-in session (a stored TOKEN) exists. */
public class SessionTokenHandler {
	private final SharedPreferenceManager preferenceManager;

	public SessionTokenHandler(Context context) {
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
	}

	public boolean isSessionPresent() {
		// A missing or empty token both count as no session.
		return !DeviceUtilities.isNullOrEmpty(preferenceManager.getStringValue("TOKEN"));
	}
}
