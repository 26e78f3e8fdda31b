/*
 * Stateless lazy singleton; each call asks DeviceUtilities again, so the answer reflects the
 * network at that moment.
 */
package com.selsadex.model;

import android.content.Context;

import com.selsadex.utils.DeviceUtilities;

/** Tells whether the device has a connected network. */
public class CheckNetworkStatus {
	private static CheckNetworkStatus instance;

	public static CheckNetworkStatus getCheckNetworkStatusInstance() {
		if (instance == null) {
			instance = new CheckNetworkStatus();
		}
		return instance;
	}

	public boolean isConnectedToInternet(Context context) {
		return DeviceUtilities.isNetworkAvailable(context);
	}
}
