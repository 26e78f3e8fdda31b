package com.selsadex;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The earlier preference scheme (AES-128/ECB keyed by the MD5 of the device id), kept to read old values. */
public class XtrCryptoDeprecated {

    public static String decrypt(String value, String deviceId) {
        if (value == null || value.length() == 0) {
            return value;
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(deviceId).getBytes(utf8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), utf8);
        } catch (Exception e) {
            return value;
        }
    }
}
