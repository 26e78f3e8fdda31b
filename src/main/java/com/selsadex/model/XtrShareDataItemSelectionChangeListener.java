/*
 * Callback reporting that obj was added to or removed from array, as isAdd says.
 */
package com.selsadex.model;

import java.util.ArrayList;

public interface XtrShareDataItemSelectionChangeListener {
	void onDataItemSelectionChanged(ArrayList<XtrSQLWrapper> array, XtrSQLWrapper obj, boolean isAdd);
}
