/*
 * Reports impressions and clicks of resource locations. Impressions, single or batched, go out
 * under one event id with a resPairs parameter that is a JSON array of Base64-encoded serialized
 * pairs, so one shape serves both. Clicks send the location and resource ids as plain parameters.
 * Every method only logs and returns when the SDK is uninitialized or the input is null or empty.
 */
package com.dataeye.channel.tv;

import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.EventTracker;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;
import com.dataeye.message.KeyValuePair;
import com.dataeye.serial.Base64Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DCResourceLocation {

    /**
     * 推荐位曝出
     * 
     * @param dcResourcePair
     *            推荐位对象
     */
	public static void onShow(DCResourcePair dcResourcePair) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onShow fail , DataEye SDK need init first!");
			return;
		}
		if (dcResourcePair == null) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onShow fail , resPair is null!");
			return;
		}
        String eventId = "_DESelf_Channel_RL_Show";
        Map<String, String> map = new HashMap<String, String>();
        ArrayList<String>resPairs=new ArrayList<String>();
        // A single pair still becomes a one-element array, matching what onBatchShow sends.
        resPairs.add(Base64Encoder.encode(dcResourcePair.toByteArray()));
        JSONArray jsonArray = new JSONArray(resPairs);
        map.put("resPairs", jsonArray.toString());
        EventTracker.onEventWithParams(eventId, map);
        InterfaceCounter.addInvoke("DCResourceLocation_onShow");
    }
    
    /**
     * 批量推荐位曝出
     * 
     * @param dcResourcePairs 推荐位对象数组
     */
    @SuppressWarnings("unchecked")
	public static void onBatchShow(ArrayList dcResourcePairs) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onBatchShow fail , DataEye SDK need init first!");
			return;
		}
		// An empty list is rejected like null, so a batch event always carries at least one pair.
		if (dcResourcePairs == null || dcResourcePairs.isEmpty()) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onBatchShow fail , resPair is null!");
			return;
		}

        String eventId = "_DESelf_Channel_RL_Show";
        Map<String, String> map = new HashMap<String, String>();
        ArrayList<String>resPairs=new ArrayList<String>();
        for(int i=0;i<dcResourcePairs.size();i++){
        	// Each element must be a non-null DCResourcePair: another type fails the cast with
        	// ClassCastException and a null fails at toByteArray, aborting the whole batch before
        	// anything is recorded.
        	KeyValuePair dcResourcePair=(DCResourcePair) dcResourcePairs.get(i);
        	resPairs.add(Base64Encoder.encode((dcResourcePair.toByteArray())));
        }
        JSONArray jsonArray = new JSONArray(resPairs);
        map.put("resPairs", jsonArray.toString());
        EventTracker.onEventWithParams(eventId, map);
        InterfaceCounter.addInvoke("DCResourceLocation_onBatchShow");
    }

    /**
     * 推荐位点击
     * 
     * @param dcResourcePair 推荐位对象
     */
	public static void onClick(DCResourcePair dcResourcePair) {
		if (!CacheFactory.initialized) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onClick fail , DataEye SDK need init first!");
			return;
		}

		if (dcResourcePair == null) {
			Logger.logDefaultTrace("Invoke DCResourceLocation.onClick fail , resPair is null!");
			return;
		}
        String eventId = "_DESelf_Channel_RL_Click";
        Map<String, String> map = new HashMap<String, String>();
        // value1 holds the location id and value2 the resource id, as set by the DCResourcePair
        // constructor.
        map.put("rlId", dcResourcePair.value1);
        map.put("resId", dcResourcePair.value2);
        EventTracker.onEventWithParams(eventId, map);
        InterfaceCounter.addInvoke("DCResourceLocation_onClick");
    }

  
}
