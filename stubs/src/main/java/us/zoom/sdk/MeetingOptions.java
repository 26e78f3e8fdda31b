// Stand-in for the Zoom meeting SDK (not served): options of a join.
package us.zoom.sdk;

public class MeetingOptions {
    public boolean no_driving_mode;
}
