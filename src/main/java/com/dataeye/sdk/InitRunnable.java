/*
 * Runs the startup steps in order: the device record must exist before it is shared with
 * DeviceInfo, and both come before the retry uploads start.
 */
package com.dataeye.sdk;

import android.content.Context;

import com.dataeye.cache.DeviceInfo;

/**
 * Posted by DCProject.init: collects the device record, hands it to the uploads, and starts the
 * retried uploads.
 */
class InitRunnable implements Runnable {
    private final Context context;

    InitRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DCProject.collectDeviceInfo(context);
        DeviceInfo.deviceInfo = DCProject.deviceInfo;
        UploadRetryThread.startTask();
    }
}
