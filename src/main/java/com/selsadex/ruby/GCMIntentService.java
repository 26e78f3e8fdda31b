/*
 * Exposes the library's GCM intent service under this app's package, unchanged.
 */
package com.selsadex.ruby;

public class GCMIntentService extends com.selsadex.xtremum.GCMIntentService {
}
