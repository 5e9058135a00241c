/*
 * Wraps two SharedPreferences files. One is per user: open picks it from a uid and keeps it in a
 * static field that getString, putString, getLong, putLong and remove all use. The other,
 * dc.current.preferences, is opened on each saveCurrent and loadCurrent call and needs no open.
 */
package com.dataeye.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装类
 */
public class PreferenceStore {

    /** 偏好设置文件命名格式 */
    public static String prefFileFormat = "dc.%1$s.preferences";
    /** 偏好设置对象 */
    private static SharedPreferences prefs = null;

    /**
     * The uid fills the format, e.g. uid 42 selects dc.42.preferences; a later call points every
     * accessor at the new file.
     */
    public static void open(Context ctx, String uid) {
        prefs = ctx.getApplicationContext().getSharedPreferences(
                String.format(prefFileFormat, uid), Context.MODE_PRIVATE);
    }

    /**
     * Before open() has run, this returns defVal. putString then does nothing, and remove returns
     * false.
     */
    public static String getString(String key, String defVal) {
        try {
            if (prefs != null) {
                return prefs.getString(key, defVal);
            }
        } catch (Exception e) {
            Logger.logSelfError("Get SharedPreferences Info , error"
                    + e.getMessage(), e);
        }
        return defVal;
    }

    public static void putString(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    /**
     * Returns defVal before open; unlike getString, exceptions are not caught here.
     */
    public static long getLong(String key, long defVal) {
        return prefs != null ? prefs.getLong(key, defVal) : defVal;
    }

    public static void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }

    public static boolean remove(String key) {
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            return editor.remove(key).commit();
        }
        return false;
    }


    /**
     * Uses the Context passed each time, so it works before open; DeviceInfo.init stores the app
     * id, channel and version here.
     */
    public static void saveCurrent(Context ctx, String key, String value) {
        SharedPreferences cSprefs = ctx.getSharedPreferences(
                "dc.current.preferences", Context.MODE_PRIVATE);

        if (cSprefs != null) {
            SharedPreferences.Editor editor = cSprefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }


    public static String loadCurrent(Context ctx, String key, String defVal) {
        SharedPreferences cSprefs = ctx.getSharedPreferences(
                "dc.current.preferences", Context.MODE_PRIVATE);

        if (cSprefs != null) {
            return cSprefs.getString(key, defVal);
        }
        return defVal;
    }
}
