// Stand-in for the Zoom meeting SDK (not served): the listener of meeting events.
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
