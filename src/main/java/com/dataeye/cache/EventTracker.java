/*
 * Turns the public event calls into SessionInfo messages handed to CacheFactory. One-shot and
 * duration events are stamped and passed to cacheRequest at once; begin calls store a partial
 * SessionInfo with saveRequest under a key built from the event name, and the matching end call
 * passes a new SessionInfo with loadRequest under the same key. Each call then bumps a usage
 * counter in InterfaceCounter, but only for a non-empty name not starting with _DESelf_ and only
 * once CacheFactory.initialized is set, so names with that prefix never count.
 */
package com.dataeye.cache;

import android.text.TextUtils;

import com.dataeye.message.SessionInfo;

import java.util.HashMap;
import java.util.Map;
import com.dataeye.core.Util;

public class EventTracker {

	/**
	 * The name is cut by Util.truncate with a limit of 36, and pageCount and eventCount both get
	 * the current time in seconds; the counter check looks at the uncut name.
	 */
	public static void onEvent(String eventName) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);
		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEvent");
			}			
		}
	}

	/**
	 * The caller's map becomes sessionExtras as given; this variant also counts as
	 * DCEvent_onEvent.
	 */
	public static void onEventWithParams(String eventName,
			Map params) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.sessionExtras = params;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);
		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEvent");
			}			
		}
	}

	public static void onEventWithValue(String eventName,
			String eventValue) {
		SessionInfo info = new SessionInfo();
		// The event name is the only key of the extras map, mapped to eventValue, which is stored
		// even when null.
		HashMap sessionExtras = new HashMap();
		sessionExtras.put(eventName,eventValue);
		info.sessionId = Util.truncate(eventName, 36);
		info.sessionExtras = sessionExtras;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEvent");
			}			
		}
	}

	public static void onEventCount(String eventName, int num) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		Map sessionExtras = new HashMap();
		// The count travels as text under _DESelf_Count, e.g. num 5 is stored as 5 in string form.
		sessionExtras.put("_DESelf_Count", String.valueOf(num));
		info.sessionExtras = sessionExtras;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventCount");
			}
		}
		
	}

	public static void onEventDuration(String eventName, long duration) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		// The duration goes into startTime unchanged, while pageCount and eventCount carry the
		// current time.
		info.startTime = duration;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventDuration");
			}			
		}		
	}

	public static void onEventDurationWithValue(String eventName,
			String eventValue, long duration) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.startTime = duration;

		Map sessionExtras = new HashMap();
		// As in onEventWithValue the name is the extras key; all three duration variants count as
		// DCEvent_onEventDuration.
		sessionExtras.put(eventName, eventValue);
		info.sessionExtras = sessionExtras;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventDuration");
			}			
		}		
	}

	public static void onEventDurationWithParams(String eventName, Map params,
			long duration) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.startTime = duration;
		info.sessionExtras = params;
		info.pageCount = Util.currentTimeSeconds();
		info.eventCount = Util.currentTimeSeconds();
		CacheFactory.cacheRequest(info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventDuration");
			}			
		}
	}

	public static void onEventBegin(String eventName) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		// The key is DC_Event_ plus the cut name, so only an end call with the same name after
		// cutting uses it, and a second begin with that name reuses the same key.
		CacheFactory.saveRequest("DC_Event_" + info.sessionId,
				info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventBegin");
			}			
		}
	}

	public static void onEventEnd(String eventName) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		// The SessionInfo passed here carries only the name, under the key onEventBegin used.
		CacheFactory
				.loadRequest("DC_Event_" + info.sessionId, info);
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventEnd");
			}			
		}
	}

	public static void onEventBeginWithParams(String eventName,
			Map params) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.sessionExtras = params;
		// Only this begin variant records a start time; onEventBegin and onEventBeginWithLabel
		// leave startTime at its default.
		info.startTime = Util.currentTimeSeconds();
		CacheFactory.saveRequest("DC_Event_" + info.sessionId,
				info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventBegin");
			}			
		}
	}

	public static void onEventBeginWithLabel(String eventName, Map params,
			String labelKey) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		info.sessionExtras = params;
		// The label, also cut to 36, follows an underscore, e.g. event pay with label a gives
		// DC_Event_pay_a, so runs with different labels use separate keys; onEventEndWithLabel
		// must pass the same label.
		CacheFactory
				.saveRequest(
						"DC_Event_" + info.sessionId + "_"
								+ Util.truncate(labelKey, 36), info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventBegin");
			}			
		}
	}

	public static void onEventEndWithLabel(String eventName,
			String labelKey) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		CacheFactory
				.loadRequest(
						"DC_Event_" + info.sessionId + "_"
								+ Util.truncate(labelKey, 36), info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventEnd");
			}			
		}
	}

	public static void onEventEndWithParams(String eventName,
			Map params) {
		SessionInfo info = new SessionInfo();
		info.sessionId = Util.truncate(eventName, 36);
		// The params given at end go on the SessionInfo passed to loadRequest; onEventEnd passes
		// none.
		info.sessionExtras = params;
		CacheFactory
				.loadRequest("DC_Event_" + info.sessionId, info);		
		if(!TextUtils.isEmpty(eventName)&&!eventName.startsWith("_DESelf_")){
			if(CacheFactory.initialized){
				InterfaceCounter.addInvoke("DCEvent_onEventEnd");
			}			
		}
	}
	
}
