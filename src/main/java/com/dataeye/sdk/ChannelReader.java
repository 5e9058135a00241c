/*
 * Two independent lookups, neither cached: each call opens the APK or reads the file again.
 */
package com.dataeye.sdk;

import android.content.Context;

import com.dataeye.cache.Logger;
import com.dataeye.core.Util;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The channel that a build carries: in the APK as an empty entry META-INF/dcchannel_CHANNEL
 * (readChannelId), or as a line DC_CHANNEL=CHANNEL in the file dc_channel.ini in the app's files
 * folder (readChannelIdFromFile). Each gives "" when there is none.
 */
public class ChannelReader {
    private static final String ENTRY_PREFIX = "META-INF/dcchannel_";
    private static final String KEY = "DC_CHANNEL=";

    public static String readChannelId(Context context) {
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                // The first entry with the prefix wins; for example, META-INF/dcchannel_store1
                // gives store1.
                for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(ENTRY_PREFIX)) {
                        return name.substring(ENTRY_PREFIX.length());
                    }
                }
            } finally {
                // Closed in finally, so the APK file is released both on return and on an
                // exception.
                apk.close();
            }
        } catch (Exception e) {
            // Any failure to open or scan the APK is logged and gives "".
            Logger.logDefault("No channel in the APK: " + e.getMessage());
        }
        return "";
    }

    public static String readChannelIdFromFile(Context context) {
        // Only the first line is checked. For example, "DC_CHANNEL= store1 " gives "store1", while
        // a null line or a line with another key gives "".
        String line = Util.readFirstLine(new File(context.getFilesDir(), "dc_channel.ini").getPath());
        if (line != null && line.startsWith(KEY)) {
            return line.substring(KEY.length()).trim();
        }
        return "";
    }
}
