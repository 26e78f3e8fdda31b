/*
 * Each received broadcast is sent on to the GCMIntentService class in the app's own package and
 * then answered with RESULT_OK. startWakefulService holds a wake lock while that service starts.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/** Hands a pushed GCM message, with its extras, to the app's GCMIntentService. */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The class name is built from the package name, so the service must sit at the package
        // root under exactly that simple name.
        ComponentName service = new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // setComponent changes the received intent itself, so every extra of the message goes to
        // the service unchanged.
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
