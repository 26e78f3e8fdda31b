/*
 * Declares one callback that receives an update type string when an action finishes.
 */
package com.selsadex.controller;

public interface ForceUpdateActionFinishCallback {
	
	public void onActionFinish(String updateType);
}
