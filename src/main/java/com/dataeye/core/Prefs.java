/*
 * Holds the tracker's static state and turns recorded data into reports. init must run first;
 * until it succeeds with an app key, enabled stays false. The record methods fill the queues under
 * the class lock, and buildReport copies and empties them in one locked step. flush posts the
 * result through Util.postSucceeded and stores it Base64-encoded in SyncDbHelper when the post
 * fails. resume and pause keep the session clock in whole seconds.
 */
package com.dataeye.core;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.protocol.AppRecord;
import com.dataeye.protocol.EventRecord;
import com.dataeye.protocol.ReportRequest;
import com.dataeye.protocol.TimeRecord;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * State of the DCZApp tracker: the app key and channel, the session, the events begun under a key,
 * and the records queued for the next report. A report whose post fails is kept in SyncDbHelper and
 * sent first by the next flush.
 */
public class Prefs {
	public static boolean enabled = false;
	public static boolean sourceReported = false;

	private static boolean initialized = false;
	private static Context context = null;
	private static String appKey = "";
	private static String channel = "";
	private static int loginTime = 0;
	private static int resumeTime = 0;
	private static int pauseTime = 0;

	private static final Map<String, EventRecord> begun = new HashMap<String, EventRecord>();
	private static final List<EventRecord> events = new ArrayList<EventRecord>();
	private static final List<TimeRecord> timeRecords = new ArrayList<TimeRecord>();
	/**
	 * Null means no app records are queued; buildReport sets it back to null after copying.
	 */
	static List<AppRecord> appRecords = null;

	static String reportUrl = Util.serverUrl("https://collector.example/report");

	/**
	 * Runs once. Empty ids are read from the manifest's DC_APPID and DC_CHANNEL; without an app key
	 * the tracker stays disabled.
	 */
	public static synchronized void init(Context ctx, String key, String channelId) {
		if (initialized) {
			return;
		}
		// Set before the app key is checked, so a call without a key is not retried by a later
		// init.
		initialized = true;
		context = ctx.getApplicationContext();
		// An empty key replaces both ids with the ones read from the manifest, even a channel that
		// was passed in.
		if (TextUtils.isEmpty(key)) {
			DeviceInfo.loadAppId(context);
			DeviceInfo.loadChannel(context);
			key = DeviceInfo.appId;
			channelId = DeviceInfo.channelId;
		}
		appKey = key;
		channel = channelId == null ? "" : channelId;
		enabled = !TextUtils.isEmpty(appKey);
		if (!enabled) {
			Logger.logError("DataEye init fail, Please check DC_APPID in AndroidManifest.xml.");
			return;
		}
		// The store, device info, identity and database are set up before the config request is
		// posted, and only when an app key exists.
		PreferenceStore.open(context, context.getPackageName());
		DeviceInfo.collectDeviceInfo(context);
		IdentityManager.init(context);
		SyncDbHelper.init(context);
		WorkerThread.postConfig(context);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * A resume more than 30 seconds after the last pause starts a new session.
	 */
	public static synchronized void resume() {
		resumeTime = Util.currentTimeSeconds();
		// Example: paused at 1000 and resumed at 1025 is 25 seconds, so loginTime stays; resumed
		// at 1040 is 40 seconds, so loginTime becomes 1040. The first resume always sets it.
		if (loginTime == 0 || resumeTime - pauseTime > 30) {
			loginTime = resumeTime;
		}
		EventSender.sendRecord(context.getPackageName(), "session", true, resumeTime);
	}

	public static synchronized void pause() {
		pauseTime = Util.currentTimeSeconds();
		EventSender.sendRecord(context.getPackageName(), "session", false, pauseTime);
	}

	/** Seconds from the last resume to the last pause. */
	public static int sessionSeconds() {
		return pauseTime - resumeTime;
	}

	public static int getLoginTime() {
		return loginTime;
	}

	public static synchronized void record(EventRecord record) {
		events.add(record);
	}

	public static synchronized void record(TimeRecord record) {
		timeRecords.add(record);
	}

	public static synchronized void recordKey(String key, EventRecord record) {
		begun.put(key, record);
	}

	/**
	 * Ends the event begun under key and queues it, with its duration and the params of both
	 * calls; the end call's params win. Without a begun event the record is queued as it is. The
	 * begun event stays, so it can be logged again.
	 */
	public static synchronized void logKey(String key, EventRecord record) {
		// Example: begun at 1000 with params {a=1, b=2} and logged at 1060 with {b=3}: the record
		// gets timestamp 1000, duration 60 and params {a=1, b=3}.
		EventRecord start = begun.get(key);
		int now = Util.currentTimeSeconds();
		if (start != null) {
			Map params = new HashMap();
			if (start.params != null) {
				params.putAll(start.params);
			}
			if (record.params != null) {
				params.putAll(record.params);
			}
			record.params = params;
			record.timestamp = start.timestamp;
			record.duration = now - start.timestamp;
		} else {
			record.timestamp = now;
		}
		record.count = now;
		record(record);
	}

	/** Ends the event begun under key, queues it and forgets it. */
	public static synchronized void endKey(String key) {
		EventRecord start = begun.get(key);
		if (start != null) {
			EventRecord record = new EventRecord();
			record.name = start.name;
			// logKey must run before the removal, since it looks the begun event up again under
			// the same key.
			logKey(key, record);
			begun.remove(key);
		}
	}

	public static void endWithLabel(String key) {
		endKey(key);
	}

	public static synchronized void finish(String key) {
		begun.remove(key);
	}

	/** Begins the timed event of a page with these params. */
	public static void page(String pageName, Map params) {
		Tracker.trackTimedEvent(pageName, params);
	}

	/** Forgets the events begun and the login time; the queued records stay for the next flush. */
	public static synchronized void clearAll() {
		begun.clear();
		loginTime = 0;
	}

	public static synchronized boolean isUploadPending() {
		// Reports stay pending until the identity is activated, which happens only after a post is
		// accepted.
		return !events.isEmpty() || !timeRecords.isEmpty() || appRecords != null
				|| !IdentityManager.isActivated() || SyncDbHelper.readRecords() != null;
	}

	/**
	 * Sends the reports kept from failed flushes, then a new one with the queued records. The
	 * first activation time is saved after a report is accepted.
	 */
	public static void flush() {
		// Kept reports are posted in the map's order, and each is deleted only after its post
		// succeeds. The first failure stops the loop, so that report and the rest stay for the
		// next flush. The new report is still built and posted after such a failure.
		Map kept = SyncDbHelper.readRecords();
		if (kept != null) {
			for (Iterator it = kept.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				ReportRequest old = new ReportRequest();
				old.readFrom(new ByteReader(Base64Encoder.decode((String) entry.getValue())));
				if (!post(old)) {
					break;
				}
				SyncDbHelper.deleteRecord((Integer) entry.getKey());
			}
		}
		// The queues are emptied here, before posting, so from now on the records exist only in
		// this report; a failed post saves them to the database.
		ReportRequest request = buildReport();
		if (!post(request)) {
			SyncDbHelper.insertRecord(Base64Encoder.encode(request.toByteArray()));
		}
	}

	/**
	 * Copy and clear happen under the class lock, so a record added from another thread lands
	 * either in this report or in the next one.
	 */
	private static synchronized ReportRequest buildReport() {
		ReportRequest request = new ReportRequest();
		request.appKey = appKey;
		request.deviceId = IdentityManager.getUid();
		request.packageName = context.getPackageName();
		request.extra = channel;
		request.timestamp = Util.currentTimeSeconds();
		request.networkType = Util.getNetworkType(context);
		if (DeviceInfo.deviceInfo != null) {
			request.osVersion = DeviceInfo.deviceInfo.osVersion;
			request.imei = DeviceInfo.deviceInfo.imei;
			request.mac = DeviceInfo.deviceInfo.macAddress;
			request.model = DeviceInfo.deviceInfo.model;
			request.brand = DeviceInfo.deviceInfo.brand;
		}
		request.events = new ArrayList(events);
		request.timeRecords = new ArrayList(timeRecords);
		if (appRecords != null) {
			request.appRecords = new ArrayList(appRecords);
		}
		events.clear();
		timeRecords.clear();
		appRecords = null;
		return request;
	}

	/**
	 * Any exception counts as a failed post; the activation time is saved once, on the first
	 * accepted report.
	 */
	private static boolean post(ReportRequest request) {
		try {
			if (Util.postSucceeded(reportUrl, request)) {
				if (!IdentityManager.isActivated()) {
					IdentityManager.saveActiveTime(Util.currentTimeSeconds());
				}
				return true;
			}
		} catch (Exception e) {
			Logger.logException("flush error", e);
		}
		return false;
	}
}
