/*
 * Wraps android.util.Base64 with NO_WRAP on both sides, so encode never inserts line breaks and
 * decode expects the same form.
 */
package com.dataeye.serial;

import android.util.Base64;

/**
 * Plain Base64 on one line, so that an encoded value fits a preference or a one-line file.
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
