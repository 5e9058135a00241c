/*
 * Starts the SDK's monitor service from a context, but only after the SDK has been initialized.
 * The app id is registered first, then an intent with a fixed action, aimed at the caller's own
 * package, starts the service. Every failure is caught and logged.
 */
package com.dataeye.channel.tv;

import android.content.Context;
import android.content.Intent;

import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.Logger;
import com.dataeye.monitor.MonitorService;

public class DCAppService extends MonitorService {
	
	public static void startMonitorService(Context context)
	{
		try {
			if (CacheFactory.initialized) {
				Logger.logSelf("startMonitorService -------------" + context);
				// Registers the app id under this package before the service is started.
				registeAppId(context, context.getPackageName(), DeviceInfo.appId);
				String action = "com.dataeye.channel.action.INVOKE_SERVICE";
				Intent intent = new Intent();
				intent.setAction(action);
				// Services can only be started by an explicit intent since Android 5.
				intent.setPackage(context.getPackageName());
				context.startService(intent);
				Logger.logSelf("Invoke DCMonitorService.startMonitorService()  success!");
			} else {
				Logger.logSelf("Invoke DCMonitorService.startMonitorService()  fail , DataEye SDK need init first!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logSelfError("Invoke DCMonitorService.startMonitorService()  fail , reason:" + e.toString(), e);
		}
	}
}
