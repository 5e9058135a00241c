/*
 * Static entry points for session, event and page tracking: each call builds an EventRecord or a
 * key and hands it to Prefs, which stores and sends the data. Timed and labelled events use a key
 * of "DC_Event_" plus the event name cut to 36 characters and, when labelled, "_" plus the label
 * cut to 36, so start, log, end and finish calls for the same id and label meet on the same key.
 * resumeSession starts a session and NotifyLooper; pauseSession pauses it and starts a
 * BackgroundChecker.
 */
package com.dataeye.core;

import android.content.Context;

import java.util.Map;

import com.dataeye.protocol.EventRecord;

/**
 * 跟踪用户会话，事件，页面
 */
public class Tracker {

	public static void resumeSession(Context context) {
		try {
			// Prefs is initialised here without extra arguments; when the SDK is disabled the
			// method stops before resuming the session.
			Prefs.init(context, null, null);
			if (!Prefs.enabled) {
				return;
			}
			Prefs.resume();
			NotifyLooper.start();
		} catch (Throwable e) {
			Logger.logException("[DCAgent.onResume]:error", e);
		}
	}

	public static void pauseSession(Context context) {
		// Unlike resumeSession, failures here reach the caller.
		if (!Prefs.enabled) {
			return;
		}
		Prefs.pause();
		new BackgroundChecker(context).start();
	}

	public static void trackEvent(String id, Map params) {
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		record.params = params;
		// For a plain event the count field holds the current time in seconds.
		record.count = Util.currentTimeSeconds();
		Prefs.record(record);
	}
	
	public static void trackTimedEvent(String id, Map params) {
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		record.params = params;
		record.timestamp = Util.currentTimeSeconds();
		record.count = Util.currentTimeSeconds();
		Prefs.recordKey("DC_Event_" + record.name, record);
	}
	
	
	public static void trackEventWithLabel(String id, Map params, String label){
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		record.timestamp = Util.currentTimeSeconds();
		record.count = Util.currentTimeSeconds();
		record.params = params;
		// For id "level" and label "boss" the key is "DC_Event_level_boss".
		String key = "DC_Event_" + record.name + "_" + Util.truncate(label, 36);
		Prefs.recordKey(key, record);
	} 
	
	public static void endEvent(String id, String label) {
		String key = "DC_Event_" + Util.truncate(id, 36) + "_" + Util.truncate(label, 36);
		Prefs.endKey(key);
	}

	public static void endEventWithLabel(String id, String label) {
		String key = "DC_Event_" + Util.truncate(id, 36) + "_" + Util.truncate(label, 36);
		Prefs.endWithLabel(key);
	}

	public static void trackPage(String pageName,
			Map params) {
		Prefs.page(pageName, params);
	}

	public static void logEvent(String id, Map params) {
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		record.params = params;
		Prefs.logKey("DC_Event_" + record.name, record);
	}

	public static void logEventLabel(String id, String label) {
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		String key = "DC_Event_" + record.name + "_" + Util.truncate(label, 36);
		Prefs.logKey(key, record);
	}
	
	public static void logEventWithLabel(String id, Map params,
			String label) {
		EventRecord record = new EventRecord();
		record.name = Util.truncate(id, 36);
		record.params = params;
		String key = "DC_Event_" + record.name + "_" + Util.truncate(label, 36);
		Prefs.logKey(key, record);
	}

	public static void finishEvent(String eventId, String label) {
		// Logs the labelled event first, then finishes the same key.
		logEventLabel(eventId, label);
		String key = "DC_Event_" + Util.truncate(eventId, 36) + "_" + Util.truncate(label, 36);
		Prefs.finish(key);
	}
	
}
