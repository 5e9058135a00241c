/*
 * Counts calls to each public SDK method and reports them as a string of 0 and 1 flags. A fixed
 * set of keys, each set to zero, is registered when the class loads; addInvoke raises only keys in
 * that set, and toBitString reads them back in the order they were registered.
 */
package com.dataeye.cache;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InterfaceCounter {
	/**
	 * Keeping insertion order fixes each method's position in the toBitString output.
	 */
	private static LinkedHashMap counters = new LinkedHashMap();

	static {
		initCounters();
	}

	/**
	 * 调用次数初始化,例如 counters.put("DCEvent_onEventDuration", 0);
	 */
	public static void initCounters() {
		counters.put("DCAgent_onResume", 0);
		counters.put("DCAgent_onPause", 0);
		counters.put("DCAgent_onKillProcessOrExit", 0);
		counters.put("DCAgent_initConfig", 0);
		counters.put("DCAgent_setDebugMode", 0);
		counters.put("DCAgent_getUid", 0);
		counters.put("DCAgent_setUploadInterval", 0);
		counters.put("DCAgent_uploadNow", 0);
		counters.put("DCAgent_setVersion", 0);

		counters.put("DCEvent_onEvent", 0);
		counters.put("DCEvent_onEventBegin", 0);
		counters.put("DCEvent_onEventEnd", 0);
		counters.put("DCEvent_onEventDuration", 0);
		counters.put("DCEvent_onEventCount", 0);

		counters.put("DCResource_onDownloadFromResourceLocation", 0);
		counters.put("DCResource_onSearch", 0);
		counters.put("DCResource_onDownloadFromSearch", 0);

		counters.put("DCResourceLocation_onShow", 0);
		counters.put("DCResourceLocation_onBatchShow", 0);
		counters.put("DCResourceLocation_onClick", 0);

		counters.put("DCMessageReceiver_onReceive", 0);
		counters.put("DCResource_onDownloadSuccess", 0);

		counters.put("DCPage_onEntry", 0);
		counters.put("DCPage_onExit", 0);
	}

	/**
	 * 输出0/1组成的字符串
	 */
	public static String toBitString() {
		StringBuffer counterString = new StringBuffer();
		// One character per key, 24 in all, in initCounters order; e.g. if only DCAgent_onResume
		// and DCEvent_onEvent were called, positions 1 and 10 are 1 and the rest are 0.
		for (Map.Entry entry : (Set<Map.Entry>) counters.entrySet()) {
			counterString.append(((Integer) entry.getValue()).intValue() > 0 ? "1": "0");
		}
		return counterString.toString();
	}

	/**
	 * 计数加1
	 */
	public static void addInvoke(String key) {
		try {
			if (counters != null && !TextUtils.isEmpty(key)) {
				// Unknown keys are ignored rather than added, so the output length stays the same.
				if (counters.containsKey(key)) {
					int value = ((Integer) counters.get(key)).intValue();
					counters.put(key, value + 1);
				}
			}
		} catch (Exception e) {
			Logger.logSelfError("Invoke DCInterfaceCounter.addInvoke error, reason:" + e.getMessage(), e);
		}
	}
}
