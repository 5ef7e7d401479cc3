package com.baidu.cloudenterprise.kernel.encode;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as lower-case hex, as used in request signatures.
 */
public class HashUtils {

    /**
     * SHA-1 of the UTF-8 bytes of text, as 40 lower-case hex digits. Null or empty text gives
     * null.
     */
    public static String hash(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexEncoder.toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
