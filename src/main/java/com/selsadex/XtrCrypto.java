/*
 * Encrypts and decrypts strings with AES-GCM under two kinds of key: a random 256-bit field key
 * made on first use and kept Base64-encoded in private preferences, and a key hashed from a device
 * id, which is recomputed on each call and never stored. Each ciphertext is the Base64 of a fresh
 * 12-byte IV followed by the GCM output, so encrypting the same text twice gives different
 * strings. Decryption returns its input whenever it cannot open it, so callers may pass plain or
 * empty text. init must run before the field-key methods are used.
 */
package com.selsadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of stored fields (with a random key kept in the app's private preferences)
 * and of preference values (with a key made from the device id). Text that is not a ciphertext of
 * the key decrypts to itself, so plain rows and default values pass through.
 */
public class XtrCrypto {

    private static final String TAG = "XtrCrypto";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_STORE = "xtr_crypto";
    private static final String KEY_NAME = "field_key";
    private static final int IV_LENGTH = 12;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Shared by every encryption to draw the IVs; GCM needs a new IV for each message under the
     * same key.
     */
    private static final SecureRandom random = new SecureRandom();

    private static Context appContext;
    /**
     * Cached once loaded or generated, and cleared only by resetSecretKey.
     */
    private static SecretKey fieldKey;

    /** Called once by the application before any field is read or written. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The class lock keeps two first calls from each generating and storing a different key.
     * commit writes synchronously, so the key is on disk before any value encrypted with it is
     * returned.
     */
    private static synchronized SecretKey getFieldKey() throws Exception {
        if (fieldKey == null) {
            SharedPreferences store = appContext.getSharedPreferences(KEY_STORE, Context.MODE_PRIVATE);
            String stored = store.getString(KEY_NAME, null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                fieldKey = generator.generateKey();
                store.edit().putString(KEY_NAME, Base64.encodeToString(fieldKey.getEncoded(), Base64.NO_WRAP)).commit();
            } else {
                fieldKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
        }
        return fieldKey;
    }

    /** Drops the field key; the next encryption makes a new one (rows written before become unreadable). */
    public static synchronized void resetSecretKey() {
        // Clearing the cache as well as the stored copy makes the next getFieldKey generate a new
        // key instead of reusing the old one.
        fieldKey = null;
        if (appContext != null) {
            appContext.getSharedPreferences(KEY_STORE, Context.MODE_PRIVATE).edit().remove(KEY_NAME).commit();
        }
    }

    private static SecretKey deviceKey(String deviceId) throws Exception {
        // SHA-256 gives 32 bytes, which is an AES-256 key; the same id always yields the same key,
        // so values can be read back without storing it.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(deviceId).getBytes(UTF8));
        return new SecretKeySpec(hash, "AES");
    }

    private static String encrypt(String value, SecretKey key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag: a 5-byte value gives 21 bytes, 33 with the IV, and 44
        // Base64 characters.
        byte[] sealed = cipher.doFinal(value.getBytes(UTF8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String value, SecretKey key) {
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            // 28 bytes is the IV plus the tag, the least any ciphertext here can have; shorter
            // input is taken as plain text.
            if (data.length < IV_LENGTH + 16) {
                return value;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            // Text that is not Base64, or whose tag does not check under this key, ends here and
            // comes back unchanged.
            return value;
        }
    }

    public static String encrypt(String value) {
        // null and empty strings are returned as they are, without a key lookup.
        if (value == null || value.length() == 0) {
            return value;
        }
        try {
            return encrypt(value, getFieldKey());
        } catch (Exception e) {
            // Failure is thrown rather than answered with the plain text, so this path either
            // returns ciphertext or nothing.
            throw new IllegalStateException("field encryption failed", e);
        }
    }

    public static String decrypt(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        try {
            return decrypt(value, getFieldKey());
        } catch (Exception e) {
            // Reached when the key cannot be loaded, for example before init; the input comes back
            // as with any unreadable value.
            PrxLogger.e(TAG, "decrypt: " + e.getMessage());
            return value;
        }
    }

    public static String encrypt(String value, String deviceId) {
        // Unlike the field variant, an empty string is encrypted here: it gives 28 bytes, or 40
        // Base64 characters.
        if (value == null) {
            return null;
        }
        try {
            return encrypt(value, deviceKey(deviceId));
        } catch (Exception e) {
            throw new IllegalStateException("preference encryption failed", e);
        }
    }

    public static String decrypt(String value, String deviceId) {
        if (value == null || value.length() == 0) {
            return value;
        }
        try {
            return decrypt(value, deviceKey(deviceId));
        } catch (Exception e) {
            PrxLogger.e(TAG, "decrypt: " + e.getMessage());
            return value;
        }
    }
}
