// Stand-in for Google Analytics' Tracker: stamps each hit with its tracking id and current screen and
// hands it to the GoogleAnalytics stand-in.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> h = new HashMap<String, String>(hit);
        h.put("tid", trackingId);
        if (screenName != null) {
            h.put("cd", screenName);
        }
        analytics.sentHits.add(h);
        Log.d("GAv4-standin", "hit " + h);
    }
}
