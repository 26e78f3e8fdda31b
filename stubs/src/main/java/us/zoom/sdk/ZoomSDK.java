// Stand-in for the Zoom meeting SDK (not served): the local meeting host needs no set-up, so it is
// always initialized.
package us.zoom.sdk;

public class ZoomSDK {
    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return true;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
