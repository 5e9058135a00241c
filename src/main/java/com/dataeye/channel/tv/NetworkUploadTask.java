/*
 * Background task for a network change: when the device is connected and at least 30 seconds have
 * passed since DCMessageReceiver.lastTime, it uploads cached data and moves lastTime forward. It
 * always returns null.
 */
package com.dataeye.channel.tv;

import android.content.Context;
import android.os.AsyncTask;

import com.dataeye.core.Util;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.Logger;

class NetworkUploadTask extends AsyncTask
{

    private final Context       context;

    final DCMessageReceiver receiver;

    NetworkUploadTask(DCMessageReceiver receiver, Context context)
    {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        if (Util.isNetworkConnected(context))
        {
            // With lastTime 100 and now 125, the gap is 25, which is under 30, so nothing is sent.
            if(Util.currentTimeSeconds()-DCMessageReceiver.lastTime>=30)//网络监听抖动处理，30秒内的网络连通忽略不处理.
            {
                try
                {
                    CacheFactory.uploadOnNetworkChange(context);
                    Logger.logSelf("Invoke DCMessageReceiver.receive, reason: network connected，times:" + (Util.currentTimeSeconds()-DCMessageReceiver.lastTime) + "s");
                    // Updated only after the upload call returns, so a thrown failure leaves
                    // lastTime unchanged and lets the next change retry.
                    DCMessageReceiver.lastTime=Util.currentTimeSeconds();
                }
                catch (Exception e)
                {
                e.printStackTrace();
                }
            }
           
            
        }

        return null;
    }

}
