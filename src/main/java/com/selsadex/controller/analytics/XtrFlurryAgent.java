/*
 * Wraps the Flurry analytics library behind AnalyticsTracker as an eagerly created singleton.
 * Every method first checks the enableFlurryFlag config flag, so with the flag off each call does
 * nothing. Callers are expected to call init first, then open sessions and send events, and close
 * timed events with endTimedEvent.
 */
package com.selsadex.controller.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;

public class XtrFlurryAgent implements AnalyticsTracker {

    private static XtrFlurryAgent instance = new XtrFlurryAgent();

    public static XtrFlurryAgent getInstance() {
        return instance;
    }

    @Override
    public void init(Context context, String key) {
    	// The builder and the static init call both receive the same context and key, so setup
    	// runs through both entry points.
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    	new FlurryAgent.Builder().withLogEnabled(false).build(context, key);
    	
    	FlurryAgent.setLogEnabled(false);
		FlurryAgent.setLogLevel(android.util.Log.DEBUG);
    	
        FlurryAgent.setLogEvents(true);
       FlurryAgent.init(context, key);
    	}
        
    }

	@Override
    public void sendEvent( Context context, String event) {
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    	// Passing true starts a timed event, which stays open until endTimedEvent is called with
    	// the same event name.
    	FlurryAgent.logEvent(event, true);
       
    	}
    }
    
    public void setLocation(float latitude, float longitude){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    		FlurryAgent.setLocation(latitude, longitude);
    	}
    }
    
    public void endTimedEvent(String event){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    	FlurryAgent.endTimedEvent(event);
    	}
    }
    
    public void onEndSession(Context context){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    		FlurryAgent.onEndSession(context);
    	}
    }
    
    public void setReportLocation(boolean reportLocation){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    		FlurryAgent.setReportLocation(true);
    	}
    }
    
    public void onStartSession(Context context){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    		FlurryAgent.onStartSession(context);
    	}
    }
    
    public void onStartSession(Context context, String apiKey){
    	if(DeviceUtilities
				.isConfigFlagEnable(Constants.enableFlurryFlag)){
    		FlurryAgent.onStartSession(context, apiKey);
    	}
    }

}
