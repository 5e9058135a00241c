/*
 * Routes SDK messages to logcat under the tag "DCLOG" or, when notifyEnabled is set, to status-bar
 * notifications, with one static flag gating each kind of output.
 */
package com.dataeye.core;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class Logger {
	/**
	 * Gates notifications and info logs; off by default.
	 */
	public static boolean notifyEnabled = false;
	/**
	 * Gates error and exception logs; on by default.
	 */
	public static boolean errorLogEnabled = true;

	public static void showNotification(Context context, int nid, String message) {
		if (notifyEnabled && context != null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(android.R.drawable.btn_star_big_on)
					.setContentTitle("DataEye GameAnalytics")
					.setContentText(message).setAutoCancel(true);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// A negative id is replaced by a random one from 0 to 999, so separate messages
			// usually get separate notifications.
			if (nid < 0)
				nid = new Random().nextInt(1000);
			notificationManager.notify(nid, builder.getNotification());
		} else {
			// Without notifications enabled or without a context, the message goes to the error
			// log instead.
			Logger.logError("DataEye GameAnalytics:" + message);
		}
	}

	public static void notifyMessage(String message) {
		// Uses the context held by Prefs, and -1 so each call gets a random notification id.
		showNotification(Prefs.getContext(), -1, message);
	}

	public static void debugLog(String message) {
		if (notifyEnabled) {
			Log.i("DCLOG", message);
		}
	}

	public static void logException(String message, Throwable e) {
		if (errorLogEnabled) {
			Log.e("DCLOG", message, e);
		}
	}

	public static void logError(String message) {
		if (errorLogEnabled) {
			Log.e("DCLOG", message);
		}
	}

}
