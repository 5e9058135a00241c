package com.dataeye.cache;

import android.content.Context;

/**
 * Started by DCAgent.onPause. When no resume follows within a second, the app has really been
 * left: the session's online time is recorded and the cache is uploaded.
 */
public class PauseReporter extends Thread {
	private final Context context;
	private final int startsAtPause = SessionTracker.starts;

	public PauseReporter(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			sleep(1000);
			if (context != null && SessionTracker.starts == startsAtPause) {
				SessionTracker.endSession();
				CacheUploader.uploadAsync(false);
			}
		} catch (InterruptedException e) {
			Logger.logDefaultError("PauseReporter interrupted", e);
		}
	}
}
