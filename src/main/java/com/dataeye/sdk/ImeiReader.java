/*
 * Collects IMEIs slot by slot through TelephonyManager and returns an empty list when
 * READ_PHONE_STATE is not granted.
 */
package com.dataeye.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dataeye.cache.Logger;
import com.dataeye.core.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's IMEIs, one per SIM slot; none without READ_PHONE_STATE.
 */
public class ImeiReader {
    public static List<String> readImeis(Context context) {
        List<String> imeis = new ArrayList<String>();
        if (!Util.hasPermissions(context, "android.permission.READ_PHONE_STATE")) {
            return imeis;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                String imei = tm.getImei(slot);
                // Empty or null IMEIs are skipped, so the list can be shorter than the slot count.
                if (!TextUtils.isEmpty(imei)) {
                    imeis.add(imei);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop but keeps the IMEIs found so far.
            Logger.logDefault("IMEI not readable: " + e.getMessage());
        }
        return imeis;
    }
}
