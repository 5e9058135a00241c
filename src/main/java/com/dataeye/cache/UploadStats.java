package com.dataeye.cache;

import com.dataeye.core.Util;
import com.dataeye.message.StatInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one "oss" stat per upload attempt (network, outcome, time taken, size), sent with the next
 * channel upload.
 */
public class UploadStats {
	public static void record(String name, String label, boolean success, long elapsedMs, int bytes) {
		if (EventStore.getInstance() == null) {
			return;
		}
		StatInfo stat = new StatInfo();
		stat.statName = name;
		stat.statTime = Util.currentTimeSeconds();
		stat.statCount = 1;
		stat.statType = success ? 1 : 0;
		stat.statUnit = label;
		stat.statTotal = elapsedMs;
		Map extras = new HashMap();
		extras.put("bytes", String.valueOf(bytes));
		stat.statExtras = extras;
		EventStore.getInstance().saveOss(stat);
	}
}
