/*
 * Decides, one second after a pause, whether the app has left the foreground; if so it stops
 * NotifyLooper and, for sessions longer than two seconds, queues a flush on WorkerThread. It runs
 * as its own short-lived thread, started once per pause by Tracker.pauseSession.
 */
package com.dataeye.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

public class BackgroundChecker extends Thread {
	/**
	 * Used by both checks; a null context ends the run after an error log.
	 */
	private Context context;

	public BackgroundChecker(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// The check happens only after this one-second wait, so a resume that comes within
			// that second is already reflected in the process importance.
			sleep(1000);
			if (context == null) {
				Logger.logError("backend check,context null,error,return");
				return;
			}
			if (isAppInBackground(context)) {
				NotifyLooper.stop();
				// Sessions of two seconds or less are not flushed here.
				if (Prefs.sessionSeconds() > 2) {
					WorkerThread.postFlush();
				}
			}
		} catch (InterruptedException e) {
			Logger.logException("", e);
		}
	}

	// 本应用有非前台进程时视为在后台，否则以是否锁屏为准
	private boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : processes) {
			if (processInfo.processName.equals(context.getPackageName())
					&& processInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return isKeyguardLocked();
	}

	/**
	 * True while the keyguard restricts input, which makes the app count as in the background.
	 */
	private boolean isKeyguardLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			return true;
		}
		return false;
	}
}
