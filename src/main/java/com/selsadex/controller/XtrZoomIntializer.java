package com.selsadex.controller;

import android.content.Context;

import com.selsadex.PrxLogger;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/**
 * This class is used for joining a meeting once the Zoom SDK is initialized
 */
public class XtrZoomIntializer {
  /**
   *
   * @param activity - context from which this method is called
   * @param listener - listener for meeting service callbacks
   * @param meetingNo - meeting no for joining an meeting
   * @param meetingPassWord - password of the meeting no
   */
  public static void checkAndIntializeZoom(Context activity,
                                           MeetingServiceListener listener,
                                           String meetingNo,
                                           String meetingPassWord) {
    ZoomSDK cSdk = ZoomSDK.getInstance();
    // If the SDK is not initialized, nothing happens and the listener gets no callback.
    if (cSdk.isInitialized()) {
      MeetingService meetingService = cSdk.getMeetingService();
      // Adds the listener on every call, so repeated calls register it again.
      meetingService.addListener(listener);

      MeetingOptions opts = new MeetingOptions();
      opts.no_driving_mode = true;

      int ret = meetingService.joinMeeting(activity,
          meetingNo,
          meetingPassWord,
          opts);

      // The join result code is only logged.
      PrxLogger.i("TAG", "onClickBtnJoinMeeting, ret=" + ret);
    }
  }
}
