package com.dataeye.cache;

import android.content.Context;

/**
 * Posted by DeviceInfo.init: collects the device record and the installed apps off the caller's thread.
 */
class InitRunnable implements Runnable {
	private final Context context;

	InitRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DeviceInfo.collectDeviceInfo(context);
		DeviceInfo.collectAppDetails(context);
	}
}
