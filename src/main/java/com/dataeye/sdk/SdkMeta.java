/*
 * Holds the SDK version string as a constant with a static getter.
 */
package com.dataeye.sdk;

/**
 * The version of this SDK, sent in the device record.
 */
public class SdkMeta {
    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
