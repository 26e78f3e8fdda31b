/*
 * Names two user actions, registering by QR code and importing a health record.
 */
package com.selsadex.xtremum;

public enum UserDefinedActions {
	REGISTER_BY_QR_CODE, IMPORT_HEALTH_RECORD
}
