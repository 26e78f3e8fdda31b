// Stand-in for the Zoom meeting SDK (not served): a local meeting host. joinMeeting checks the meeting
// number, returns at once, and then reports CONNECTING and IN_MEETING (or FAILED with the error) to
// every listener on the main looper.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    static final int EVENT_CONNECTING = 1;
    static final int EVENT_IN_MEETING = 2;
    static final int EVENT_FAILED = 3;
    static final int ERROR_NONE = 0;
    static final int ERROR_INVALID_ARGUMENTS = 1;

    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public int joinMeeting(Context context, String meetingNo, String displayName, MeetingOptions options) {
        String number = meetingNo == null ? "" : meetingNo.replace(" ", "").replace("-", "");
        if (context == null || !number.matches("\\d+")) {
            post(EVENT_FAILED, ERROR_INVALID_ARGUMENTS);
            return ERROR_INVALID_ARGUMENTS;
        }
        post(EVENT_CONNECTING, ERROR_NONE);
        post(EVENT_IN_MEETING, ERROR_NONE);
        return ERROR_NONE;
    }

    private void post(final int event, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingServiceListener l : new ArrayList<MeetingServiceListener>(listeners)) {
                    l.onMeetingEvent(event, error, 0);
                }
            }
        });
    }
}
