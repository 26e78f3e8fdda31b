/*
 * Application class that runs the CoreSystemContext start-up unchanged.
 */
package com.selsadex.xtremum;

import com.selsadex.CoreSystemContext;

public class ApplicationContext extends CoreSystemContext {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
