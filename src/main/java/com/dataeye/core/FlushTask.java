/*
 * Worker task that calls Prefs.flush only when Prefs reports an upload pending.
 */
package com.dataeye.core;

class FlushTask implements Runnable {
	FlushTask() {
	}

	@Override
	public void run() {
		if (Prefs.isUploadPending()) {
			Prefs.flush();
		}
	}
}
