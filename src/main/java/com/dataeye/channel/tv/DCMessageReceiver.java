package com.dataeye.channel.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dataeye.cache.InterfaceCounter;

/**
 * Connectivity receiver declared in the manifest: a network change starts NetworkUploadTask, which
 * sends the history at most once per 30 seconds (lastTime, in seconds).
 */
public class DCMessageReceiver extends BroadcastReceiver {
	static int lastTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		new NetworkUploadTask(this, context.getApplicationContext()).execute();
		InterfaceCounter.addInvoke("DCMessageReceiver_onReceive");
	}
}
