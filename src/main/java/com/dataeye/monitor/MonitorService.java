/*
 * A started service: registeAppId stores an app id under a key built from the package name. Each
 * start reads that id into DeviceInfo.appId, sets up accounts and the upload context with this
 * service, and then starts the history upload. CacheFactory.monitorServiceDisabled turns the
 * service off at its next start.
 */
package com.dataeye.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.Logger;
import com.dataeye.cache.PreferenceStore;

/**
 * The service that DCAppService.startMonitorService starts: it runs beside the app with the app id
 * registered for its package, keeps the uid and sends the history that the app left behind.
 */
public class MonitorService extends Service {

	public static void registeAppId(Context context, String packageName, String appId) {
		// The key carries the package name, and onStartCommand reads it back with its own
		// getPackageName, so the id is found only when both names match.
		PreferenceStore.saveCurrent(context, "DC_MONITOR_APPID_" + packageName, appId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CacheFactory.setServiceContext(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (CacheFactory.monitorServiceDisabled) {
			Logger.logSelf("MonitorService disabled, stopping");
			stopSelf();
			// Not sticky, so the system does not restart a disabled service after killing it.
			return START_NOT_STICKY;
		}
		DeviceInfo.appId = PreferenceStore.loadCurrent(this, "DC_MONITOR_APPID_" + getPackageName(), DeviceInfo.appId);
		AccountManager.initForAppService(this);
		CacheUploader.setAppContext(this);
		CacheFactory.uploadHistoryAsync();
		// Sticky, so the system recreates the service after killing it and calls onStartCommand
		// again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start commands.
		return null;
	}
}
