package com.selsadex.model;

import android.content.Context;

import com.selsadex.controller.XtrErrorHelper;

/** Turns a server error code into the message shown to the user. */
public class ErrorHandler {
	private static ErrorHandler instance;

	public static ErrorHandler getErrorHandlerInstance(Context context) {
		if (instance == null) {
			instance = new ErrorHandler();
		}
		return instance;
	}

	public String getMessage(String errorCode) {
		return XtrErrorHelper.getMessage(errorCode);
	}
}
