/*
 * Background task that uploads cached data when the network is connected, throttled by the static
 * DCMessageReceiver.lastTime that all tasks share. A run uploads only if at least 30 seconds have
 * passed since the last successful upload, and then moves lastTime forward. It always returns
 * null.
 */
package com.dataeye;

import android.content.Context;
import android.os.AsyncTask;

import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.Logger;
import com.dataeye.core.Util;

class MessageReceiveTask extends AsyncTask {
	final DCMessageReceiver receiver;
	private final Context context;

	MessageReceiveTask(DCMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (Util.isNetworkConnected(context)) {
			// 两次上传间隔至少30秒
			if (Util.currentTimeSeconds() - DCMessageReceiver.lastTime >= 30) {
				try {
					CacheUploader.uploadOnNetworkChange(context);
					Logger.logDefault("Invoke DCMessageReceiver.receive, "
							+ "reason: network connected，times:"
							+ (Util.currentTimeSeconds() - DCMessageReceiver.lastTime) + "s");
					// lastTime moves only after uploadOnNetworkChange returns. With lastTime 100,
					// a run at 125 is skipped and a run at 131 uploads and sets 131. If the upload
					// throws, the next run may try again at once.
					DCMessageReceiver.lastTime = Util.currentTimeSeconds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
