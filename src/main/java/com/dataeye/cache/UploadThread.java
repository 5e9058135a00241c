/*
 * Runs once: sleeps a second, then, with a context and a connected network, flushes UploadConfig
 * and starts an async upload unless the last upload was too recent.
 */
package com.dataeye.cache;

import android.content.Context;
import com.dataeye.core.Util;

public class UploadThread extends Thread {
	private Context context;

	public UploadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			sleep(1000);
			if (context == null) {
				return;
			}
			if (Util.isNetworkConnected(context)) {
				UploadConfig.flush();
				if (CacheUploader.getTimeSinceLastUpload() > 2) {
					CacheFactory.uploadAsync(false);
				}
			}
		} catch (Exception e) {
			// Any failure, including interruption of the sleep, is only logged.
			Logger.logSelfError("Invoke DCUpload error ,reason:"
					+ e.getMessage(), e);
		}
	}
}
