package com.dataeye.cache;

import com.dataeye.core.WorkerThread;

/**
 * The periodic upload, every CacheFactory.uploadPeriod milliseconds while the app is in front.
 * resume starts it; flush stops the pending tick before an upload that the caller makes itself.
 */
public class UploadConfig {
	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			CacheFactory.uploadAsync(false);
			WorkerThread.getHandler().postDelayed(this, CacheFactory.uploadPeriod);
		}
	};

	public static void resume() {
		WorkerThread.getHandler().removeCallbacks(tick);
		WorkerThread.getHandler().postDelayed(tick, CacheFactory.uploadPeriod);
	}

	public static void flush() {
		WorkerThread.getHandler().removeCallbacks(tick);
	}
}
