package com.dataeye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity receiver declared in the manifest: a network change starts MessageReceiveTask, which
 * uploads the history at most once per 30 seconds (lastTime, in seconds).
 */
public class DCMessageReceiver extends BroadcastReceiver {
    static int lastTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        new MessageReceiveTask(this, context.getApplicationContext()).execute();
    }
}
