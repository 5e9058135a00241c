package com.dataeye.sdk;

/**
 * Switches of DCProject, set before init.
 */
public class DCConfig {
    /** Where init reads the channel from: 0 nowhere, 1 the APK (ChannelReader.readChannelId), 2 a file (ChannelReader.readChannelIdFromFile). */
    public static int channelSource = 0;
    /** Leaves the MAC address and the IMEIs out of the device record. */
    public static boolean disableDeviceInfo = false;
    /** UploadRetryThread sends the cached events too, not only the history. */
    public static boolean isRealtime = false;
}
