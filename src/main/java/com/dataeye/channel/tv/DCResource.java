/*
 * Reports resource downloads, searches and download results as events with string parameter maps.
 * Each method first requires SDK initialization and non-empty required arguments, logging and
 * returning early otherwise. It then records one event and increments a per-method invocation
 * counter.
 */
package com.dataeye.channel.tv;

import android.text.TextUtils;

import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.EventTracker;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;

import java.util.HashMap;
import java.util.Map;

public class DCResource {

    /**
     * 下载来自某个资源位的资源
     * 
     * @param resId
     *            资源ID
     * @param rlId
     *            资源位ID
     */
	public static void onDownloadFromResourceLocation(String resId, String rlId) {
		// The init check runs before the argument checks, so an uninitialized SDK always reports
		// that reason.
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadFromResourceLocation fail , DataEye SDK need init first!");
			return;
		}
		if (TextUtils.isEmpty(resId)) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadFromResourceLocation fail , resId is null!");
			return;
		}
        // Shares its event id with onDownloadFromSearch; the two are told apart by the rlId or
        // keyword parameter.
        String eventId = "_DESelf_Channel_Res_Download";
        Map<String, String> pv = new HashMap<String, String>();
        pv.put("resId", resId);
        // rlId is not validated; a null or empty value is still put in the map, since HashMap
        // allows null values.
        pv.put("rlId", rlId);
        EventTracker.onEventWithParams(eventId, pv);
        InterfaceCounter.addInvoke("DCResource_onDownloadFromResourceLocation");
    }

    /**
     * 搜索
     * @param keyword 关键词
     */
	public static void onSearch(String keyword) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResource.onSearch fail , DataEye SDK need init first!");
			return;
		}
		// TextUtils.isEmpty rejects both null and "", but a blank string such as " " passes.
		if (TextUtils.isEmpty(keyword)) {
			Logger.logDefaultTrace("Invoke DCResource.onSearch fail , keyword is null!");
			return;
		}
        String eventId = "_DESelf_Channel_Res_Search";
        Map<String, String> pv = new HashMap<String, String>();
        pv.put("keyword", keyword);
        EventTracker.onEventWithParams(eventId, pv);
        InterfaceCounter.addInvoke("DCResource_onSearch");
    }

    /**
     * 下载来自搜索results的资源
     * 
     * @param resId String
     * @param keyword String
     */
	public static void onDownloadFromSearch(String resId, String keyword) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadFromSearch fail , DataEye SDK need init first!");
			return;
		}
		if (TextUtils.isEmpty(resId)) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadFromSearch fail , resId is null!");
			return;
		}
		// Both resId and keyword are required here, unlike the resource-location download.
		if (TextUtils.isEmpty(keyword)) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadFromSearch fail , keyword is null!");
			return;
		}
        String eventId = "_DESelf_Channel_Res_Download";
        Map<String, String> pv = new HashMap<String, String>();
        pv.put("resId", resId);
        pv.put("keyword", keyword);
        EventTracker.onEventWithParams(eventId, pv);
        // Counter names differ per method even where the event id is shared, so counts stay
        // separate.
        InterfaceCounter.addInvoke("DCResource_onDownloadFromSearch");
    }
    
    /**
     * 下载结果
     * 
     * @param resId String
     */
	public static void onDownloadSuccess(String resId) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadSuccess fail , DataEye SDK need init first!");
			return;
		}
		if (TextUtils.isEmpty(resId)) {
			Logger.logDefaultTrace("Invoke DCResource.onDownloadSuccess fail , resId is null!");
			return;
		}
        // Only resId is sent; the success outcome is carried by the event id rather than by a
        // parameter.
        String eventId = "_DESelf_Channel_Download_Result";
        Map<String, String> pv = new HashMap<String, String>();
        pv.put("resId", resId);
        EventTracker.onEventWithParams(eventId, pv);
        InterfaceCounter.addInvoke("DCResource_onDownloadSuccess");
    }

  
}
