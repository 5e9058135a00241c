/*
 * Stores a begin or end time record for an event id through Prefs.record.
 */
package com.dataeye.core;

import com.dataeye.protocol.TimeRecord;

public class EventSender {

	public static void sendRecord(String id, String label, boolean begin,
			long timestamp) {
		TimeRecord record = new TimeRecord();
		// The id is cut to 16 characters, unlike the 36 used by Tracker.
		record.eventId = Util.truncate(id, 16);
		record.label = label;

		// A begin record carries hits 1 and maxHits 0; an end record has the reverse.
		if (begin) {
			record.maxHits = 0;
			record.hits = 1;
		} else {
			record.maxHits = 1;
			record.hits = 0;
		}
		record.elapsedMs = timestamp;

		Prefs.record(record);
	}
}
