package com.selsadex.view.custom.actioncards;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;

/**
 * Listener for the member updates the action cards send (blood group, base location). The card
 * has already saved the change locally and gone, so the outcome is only logged.
 */
public class MemberEventHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {

	private static final String logTag = MemberEventHandler.class.getSimpleName();

	@Override
	public void onResponse(String obj, String responseTag) {
		PrxLogger.i(logTag, "Member update " + responseTag + " sent: " + obj);
	}

	@Override
	public void onError(VolleyError error) {
		PrxLogger.e(logTag, "Member update failed: " + XtrErrorHelper.getMessage(error.getMessage()));
	}
}
