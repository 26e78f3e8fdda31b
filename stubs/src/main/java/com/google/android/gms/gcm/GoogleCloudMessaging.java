// Stand-in for the GCM push service (not served): registration ids are made on this machine and kept
// per sender in the app's preferences, so a later register() for the same sender returns the same id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final Context app;
    private final SharedPreferences store;

    private GoogleCloudMessaging(Context app) {
        this.app = app;
        store = app.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new GoogleCloudMessaging(app);
        }
        return instance;
    }

    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.trim().length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String id = store.getString(senderId, null);
        if (id == null) {
            byte[] b = new byte[33];
            new SecureRandom().nextBytes(b);
            id = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (!store.edit().putString(senderId, id).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return id;
    }
}
