/*
 * Worker task that gathers installed-app and ringtone data through DeviceInfoUtil, queued by
 * WorkerThread.postConfig.
 */
package com.dataeye.core;

import android.content.Context;

class ConfigTask implements Runnable {
	private final Context context;

	ConfigTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DeviceInfoUtil.collectInstalledApps(context);
		DeviceInfoUtil.collectRingtones(context);
	}
}
