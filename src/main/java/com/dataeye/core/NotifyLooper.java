/*
 * Keeps one repeating flush on the worker thread's handler: each tick posts a flush and schedules
 * itself again, and stop cancels the chain.
 */
package com.dataeye.core;

/**
 * While the app is in front, flushes the queued records every 30 seconds on the worker thread.
 */
class NotifyLooper {
	private static final long PERIOD_MS = 30000L;

	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			WorkerThread.postFlush();
			WorkerThread.getHandler().postDelayed(this, PERIOD_MS);
		}
	};

	static void start() {
		// Removing first means a second start restarts the wait instead of running two chains side
		// by side.
		WorkerThread.getHandler().removeCallbacks(tick);
		WorkerThread.getHandler().postDelayed(tick, PERIOD_MS);
	}

	static void stop() {
		WorkerThread.getHandler().removeCallbacks(tick);
	}
}
