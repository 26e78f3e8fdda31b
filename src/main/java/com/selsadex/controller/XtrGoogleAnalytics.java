package com.selsadex.controller;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selsadex.CoreSystemContext;

/**
 * Utility class for Google Analytics data push.
 */
public class XtrGoogleAnalytics {

    public XtrGoogleAnalytics(){}

    /**
     *Method to add any event which has to be tracked for specified category, event and its label.
     * @param category - string value
     * @param evt - string value
     * @param label - string value
     */
    public static void setEvent(Context context, String category, String evt, String label) {

        // With a null context nothing is sent.
        if (context != null) {
            // The application context must be a CoreSystemContext, or the cast throws.
            Tracker analTracker = ((CoreSystemContext)context.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);
            // Build and send an Event.

            analTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(evt).setLabel(label).build());
        }

    }

    /**
     *Method to add any screen which has to be tracked for specified screen name.
     * @param screenName - string value
     */
    public static void setScreen(Context context, String screenName) {
        if (context != null) {
            Tracker analTracker = ((CoreSystemContext)context.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);

            // The screen name stays set on the tracker for the hits it sends afterwards.
            analTracker.setScreenName(screenName);
            analTracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    /**
     *Method to send the time a process took for the specified category.
     * @param category - string value
     * @param timeStampStart - long value of time of process start
     * @param timeStampEnd - long value of time of process last operation
     */
    public static void setTiming(Context context, String category, Long timeStampStart, Long timeStampEnd){

        if (context != null) {
            // Plain difference, for example start 1000 and end 1750 give 750. A null argument
            // throws NullPointerException on unboxing.
            long timeTaken = timeStampEnd - timeStampStart;   //estimating the time taken
            Tracker analTracker = ((CoreSystemContext)context.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);

            analTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(timeTaken)
                    .setVariable("variable")
                    .setLabel("label")
                    .build());
        }
    }

}
