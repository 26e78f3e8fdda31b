/*
 * Wraps the app's default SharedPreferences in one process-wide instance that stores strings, and
 * ints written as strings, after passing them through XtrCrypto.encrypt with a per-device ID. It
 * reads them back through XtrCrypto.decrypt, or through XtrCryptoDeprecated.decrypt for values in
 * the older format. Booleans skip that step and are stored as plain preference booleans. All
 * writes go through one shared Editor, so puts and removes stay pending until commitChanges,
 * clearAll, storePass or addRequestedPermission commits them.
 */
package com.selsadex.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selsadex.PrxLogger;
import com.selsadex.XtrCrypto;
import com.selsadex.XtrCryptoDeprecated;
import com.selsadex.utils.DeviceUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceManager {

    /**
     * Created on the first call to getPreferenceManagerInstance and kept for the process; the
     * Context passed on later calls is ignored.
     */
    private static SharedPreferenceManager instance;
    private SharedPreferences preferences;
    /**
     * One Editor shared by every caller, so changes staged by different callers are all persisted
     * by whichever commit runs first.
     */
    private SharedPreferences.Editor editor;
    /**
     * Computed once at construction and passed to every encrypt and decrypt call.
     */
    private String deviceId;
    private List<PropertyChangeListener> listeners = new ArrayList<>();

    private SharedPreferenceManager() {
    }

    private SharedPreferenceManager(Context context) {
        PrxLogger.i("TAG", "CONTEXT, name of package = "+context.getPackageName());
        deviceId = DeviceUtilities.generateDeviceId(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Each listener gets a fresh event whose source is this manager; the object argument is not
     * used.
     */
    public void notifyListeners(Object object, String property, String oldValue, String newValue) {
        for (PropertyChangeListener name : listeners) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    public void addChangeListener(PropertyChangeListener newListener) {
        listeners.add(newListener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Synchronized so two threads calling at once cannot construct two instances.
     */
    public static synchronized SharedPreferenceManager getPreferenceManagerInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceManager(context);
        }
        return instance;
    }

    /**
     * Returns "0" when the key holds a non-string value (getString throws ClassCastException), so
     * getIntValue turns such a key into 0; a missing key passes null to decrypt.
     */
    public String getStringValue(String key) {
        String str = "0";
        String str2;
        try {
            str2 = preferences.getString(key, null);
        } catch (ClassCastException e) {
            return str;
        }
        return XtrCrypto.decrypt(str2, deviceId);
    }

    public String getStringValueDeprecated(String key) {
        String str = "0";
        String str2;
        try {
            str2 = preferences.getString(key, null);
        } catch (ClassCastException e) {
            return str;
        }
        return XtrCryptoDeprecated.decrypt(str2, deviceId);
    }

    /**
     * Unlike the one-argument form, the default also goes through decrypt, and a
     * ClassCastException is not caught here.
     */
    public String getStringValue(String key, String defaultvalue) {
        return XtrCrypto.decrypt(preferences.getString(key, defaultvalue), deviceId);
    }

    /**
     * Only stages the change; commitChanges must run to persist it.
     */
    public void addStringValue(String key, String value) {
        editor.putString(key, XtrCrypto.encrypt(value, deviceId));
    }

    /**
     * Any failure while reading or parsing, such as a stored "abc", yields 0, as does an empty
     * result.
     */
    public int getIntValue(String key) {
        try {
            String value = getStringValue(key);
            if (!TextUtils.isEmpty(value))
                return Integer.parseInt(value);
        } catch (Exception e) {
            // unreadable values fall back to 0
        }
        return 0;
    }

    public int getIntValueDeprecated(String key) {
        try {
            String value = getStringValueDeprecated(key);
            if (!TextUtils.isEmpty(value))
                return Integer.parseInt(value);
        } catch (Exception e) {
            // unreadable values fall back to 0
        }
        return 0;
    }

    /**
     * Unlike getIntValue, a non-numeric stored value makes Long.parseLong throw to the caller.
     */
    public long getLongValue(String key) {
        String value = getStringValue(key);
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return 0;
    }

    public void addIntValue(String key, int value) {
        addStringValue(key, String.valueOf(value));
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void commitChanges() {
        editor.commit();
    }

    public void clearAll() {
        editor.clear().commit();
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public boolean isEmailVerified() {
        return getBooleanValue("IS_EMAIL_VERIFIED", true);
    }

    public void storePass(String pass) {
        addStringValue("PASSWORD", pass);
        commitChanges();
    }

    /**
     * Reads the same PASSWORD key as getStoredPass, but through the older decrypt.
     */
    public String getOldStoredPass() {
        return XtrCryptoDeprecated.decrypt(preferences.getString("PASSWORD", null), deviceId);
    }

    public String getStoredPass() {
        return XtrCrypto.decrypt(preferences.getString("PASSWORD", null), deviceId);
    }

    public void remove(String refId) {
        editor.remove(refId);
    }

    // tracks whether a permission has already been requested
    public boolean isPermissionAlreadyRequested(String permission) {
        return getBooleanValue(permission, false);
    }

    /**
     * Stored as a plain boolean keyed by the permission string itself, so
     * isPermissionAlreadyRequested reads it back without decrypting; committed immediately.
     */
    public void addRequestedPermission(String permissionObjString) {
        editor.putBoolean(permissionObjString, true);
        editor.commit();
    }
}
