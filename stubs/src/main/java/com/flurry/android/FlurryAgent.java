// Stand-in for the Flurry analytics agent (the served 12.x SDK lacks init, setLocation, setLogLevel,
// setLogEvents and onStartSession(Context, String)): keeps sessions, events and timed-event durations
// on this machine and logs them when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent-standin";
    private static String apiKey;
    private static boolean logEnabled = true;
    private static int logLevel = Log.WARN;
    private static boolean logEvents = true;
    private static boolean reportLocation = true;
    private static float[] location;
    private static int openSessions;
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();
    private static final List<String> events = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static final class Builder {
        private boolean logEnabled = true;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public void build(Context context, String key) {
            setLogEnabled(logEnabled);
            init(context, key);
        }
    }

    public static synchronized void init(Context context, String key) {
        if (context == null || key == null || key.length() == 0) {
            throw new IllegalArgumentException("Context and API key must be given");
        }
        apiKey = key;
        log(Log.INFO, "init " + key);
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static synchronized void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static synchronized void setLocation(float latitude, float longitude) {
        location = reportLocation ? new float[]{latitude, longitude} : null;
    }

    public static synchronized void onStartSession(Context context) {
        if (apiKey == null) {
            log(Log.WARN, "session started before init");
            return;
        }
        openSessions++;
        log(Log.DEBUG, "session start (" + openSessions + ")");
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (apiKey == null) {
            init(context, key);
        }
        onStartSession(context);
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        log(Log.DEBUG, "session end (" + openSessions + ")");
    }

    public static synchronized void logEvent(String event, boolean timed) {
        if (apiKey == null || event == null) {
            return;
        }
        // Events stay only in this in-memory list and the log; the real Flurry SDK sends logged
        // events to Flurry's analytics servers, which this stub never does.
        events.add(event);
        if (timed) {
            timedEvents.put(event, System.currentTimeMillis());
        }
        if (logEvents) {
            log(Log.DEBUG, "event " + event + (timed ? " (timed)" : "")
                    + (location != null ? " at " + location[0] + "," + location[1] : ""));
        }
    }

    public static synchronized void endTimedEvent(String event) {
        Long start = timedEvents.remove(event);
        if (start != null && logEvents) {
            log(Log.DEBUG, "event " + event + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    private static void log(int level, String msg) {
        if (logEnabled && level >= logLevel) {
            Log.println(level, TAG, msg);
        }
    }
}
