package com.dataeye;

import android.content.Context;
import android.os.AsyncTask;

import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.DcLogger;
import com.dataeye.cache.DeviceUtils;

class MessageReceiveTask extends AsyncTask {
	final DCMessageReceiver receiver;
	private final Context context;

	MessageReceiveTask(DCMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (DeviceUtils.isNetworkConnected(context)) {
			// 两次上传间隔至少30秒
			if (DeviceUtils.nowSeconds() - DCMessageReceiver.lastTime >= 30) {
				try {
					CacheUploader.uploadOnNetworkChange(context);
					DcLogger.debug("Invoke DCMessageReceiver.receive, "
							+ "reason: network connected，times:"
							+ (DeviceUtils.nowSeconds() - DCMessageReceiver.lastTime) + "s");
					DCMessageReceiver.lastTime = DeviceUtils.nowSeconds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
