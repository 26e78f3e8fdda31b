/*
 * Contract for analytics backends: one-time setup with a key, then named events.
 */
package com.selsadex.controller.analytics;

import android.content.Context;

public interface AnalyticsTracker {

	 void init(Context context, String key);
	    void sendEvent(Context context, String event);

}
