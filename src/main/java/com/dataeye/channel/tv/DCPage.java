/*
 * Page-view tracking: onEntry opens a timed navigation event labelled with the page name and
 * carrying session and resume times, and onExit closes it with the same event id and label. Both
 * only log until the SDK is initialized, and both bump an invocation counter.
 */
package com.dataeye.channel.tv;

import com.dataeye.core.Util;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.EventTracker;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;

import java.util.HashMap;
import java.util.Map;
import com.dataeye.cache.CacheUploader;

public class DCPage {

    public static void onEntry(String pageName)
    {
    	if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCPage.onEntry fail , DataEye SDK need init first!");
			return;
		}
        String eventId = "_DESelf_Channel_PageNavigation";
        Map<String,String> pv = new HashMap<String, String>();
        pv.put("pageName", pageName);
        // loginTime is the session start and resumeTime the current time, both in seconds.
        pv.put("loginTime", String.valueOf(CacheUploader.getSessionStartSec()));
        pv.put("resumeTime", String.valueOf(Util.currentTimeSeconds()));
        EventTracker.onEventBeginWithLabel(eventId, pv,pageName);
        InterfaceCounter.addInvoke("DCPage_onEntry");
    }
    
    public static void onExit(String pageName)
    {
    	if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCPage.onExit fail , DataEye SDK need init first!");
			return;
		}
    	
        String eventId = "_DESelf_Channel_PageNavigation";
        EventTracker.onEventEndWithLabel(eventId, pageName);
        InterfaceCounter.addInvoke("DCPage_onExit");
    }

}
