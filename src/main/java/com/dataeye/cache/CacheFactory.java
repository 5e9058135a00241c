package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.core.Util;
import com.dataeye.core.WorkerThread;
import com.dataeye.message.InitRequest;
import com.dataeye.message.IntPair;
import com.dataeye.message.SessionInfo;
import com.dataeye.message.StatusCode;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * State and uploads of the channel library. Events are kept in EventStore until an upload sends
 * them as one InitRequest; a batch whose post fails is kept as history and sent again later. The
 * session clock and the upload time are CacheUploader's.
 */
public class CacheFactory {
	public static boolean initialized = false;
	/** Page tracking on onResume and onPause. */
	public static boolean uploadEnabled = false;
	/** Milliseconds between the periodic uploads of UploadConfig. */
	public static long uploadPeriod = 90000L;
	public static boolean monitorServiceDisabled = false;
	private static boolean firstStart = false;
	private static Context serviceContext = null;

	static String uploadUrl = Util.serverUrl("https://collector.example/channel");

	public static synchronized void init(Context context, String appId, String channelId) {
		CacheUploader.setAppContext(context);
		Logger.refreshFileFlag();
		if (initialized) {
			return;
		}
		PreferenceStore.open(context, context.getPackageName());
		DeviceInfo.init(context, appId, channelId, null);
		if (!DeviceInfo.initialized) {
			return;
		}
		EventStore.init(context, DeviceInfo.appId);
		AccountManager.initAccount(context);
		initialized = true;
		Logger.logDefault("DataEye SDK init success!  AppId: " + DeviceInfo.appId + "; ChannelId:" + DeviceInfo.channelId);
	}

	public static void setFirstStart(boolean first) {
		firstStart = first;
	}

	public static Context getServiceContext() {
		return serviceContext;
	}

	public static void setServiceContext(Context context) {
		serviceContext = context;
	}

	public static void cacheRequest(SessionInfo info) {
		if (EventStore.getInstance() != null) {
			EventStore.getInstance().saveEvent(info);
		}
	}

	/**
	 * Keeps a begun event under its key; pageCount holds its begin time in seconds.
	 */
	public static void saveRequest(String key, SessionInfo info) {
		info.pageCount = Util.currentTimeSeconds();
		PreferenceStore.putString(key, Base64Encoder.encode(info.toByteArray()));
	}

	/**
	 * Ends the event begun under key: its duration (in startTime, as onEventDuration keeps it) is
	 * now minus the begin time, the end call's params override the stored ones, and it is cached.
	 */
	public static void loadRequest(String key, SessionInfo info) {
		String value = PreferenceStore.getString(key, "");
		if (TextUtils.isEmpty(value)) {
			return;
		}
		SessionInfo begun = new SessionInfo();
		begun.readFrom(new ByteReader(Base64Encoder.decode(value)));
		Map params = new HashMap();
		if (begun.sessionExtras != null) {
			params.putAll(begun.sessionExtras);
		}
		if (info.sessionExtras != null) {
			params.putAll(info.sessionExtras);
		}
		info.sessionExtras = params;
		info.pageCount = begun.pageCount;
		info.eventCount = Util.currentTimeSeconds();
		info.startTime = info.eventCount - begun.pageCount;
		cacheRequest(info);
		PreferenceStore.remove(key);
	}

	public static void uploadAsync(final boolean onlySync) {
		WorkerThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				upload(onlySync);
			}
		});
	}

	public static void uploadHistoryAsync() {
		WorkerThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				uploadHistory(CacheUploader.getAppContext());
			}
		});
	}

	public static void uploadOnNetworkChange(Context context) {
		uploadHistory(context);
	}

	/**
	 * Sends the cached events and stats, or with onlySync only the device record. The rows sent
	 * are deleted either way; a batch that fails goes to history.
	 */
	static synchronized void upload(boolean onlySync) {
		if (!initialized) {
			return;
		}
		try {
			SQLiteDatabase db = EventStore.getDbHelper().getDatabase();
			InitRequest request = buildRequest(onlySync);
			EventStore.clearPendingIds();
			if (!onlySync) {
				request.events = EventStore.getInstance().loadEvents(db);
				request.stats = EventStore.getInstance().loadOss(db);
			}
			boolean sent = post(request);
			if (!EventStore.pendingIds.isEmpty()) {
				EventStore.deleteAgenda(db, EventStore.pendingIds);
				EventStore.clearPendingIds();
			}
			if (sent) {
				firstStart = false;
				if (!AccountManager.isActive()) {
					AccountManager.updateActTime(Util.currentTimeSeconds());
				}
				uploadHistory(db);
			} else {
				EventStore.saveHistory(request, db);
			}
		} catch (Throwable t) {
			Logger.logDefaultError("DataEye SDK upload data error , reason:" + t.getMessage(), t);
		}
	}

	private static InitRequest buildRequest(boolean onlySync) {
		InitRequest request = new InitRequest();
		request.appId = DeviceInfo.appId;
		request.appKey = AccountManager.getUid();
		request.device = new StatusCode();
		request.device.code = AccountManager.isActive() ? 1 : 0;
		Map extras = new HashMap();
		extras.put("CHANNELID", DeviceInfo.channelId);
		extras.put("APPVERSION", DeviceInfo.appVersion);
		extras.put("FIRSTSTART", firstStart ? "1" : "0");
		extras.put("INVOKELOG", InterfaceCounter.toBitString());
		if (DeviceInfo.deviceInfo != null) {
			request.imei = DeviceInfo.deviceInfo.imei;
			request.osVersion = DeviceInfo.deviceInfo.osVersion;
			request.sdkVersion = DeviceInfo.deviceInfo.sdkVersion;
			extras.put("DEVICEINFO", Base64Encoder.encode(DeviceInfo.deviceInfo.toByteArray()));
		}
		request.extras = extras;
		if (!onlySync) {
			request.records = new ArrayList();
			request.records.add(new IntPair(CacheUploader.getSessionStartSec(), Util.currentTimeSeconds()));
		}
		return request;
	}

	private static boolean post(InitRequest request) {
		long start = System.currentTimeMillis();
		boolean wifi = Util.isWifi(CacheUploader.getAppContext());
		boolean result = false;
		String label = "upload";
		try {
			result = Util.postSucceeded(uploadUrl, request);
		} catch (Throwable t) {
			label = "upload:" + t.getMessage();
			Logger.logDefaultError("Invoke CacheFactory.post error, reason:" + t.getMessage(), t);
		}
		UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", label, result,
				System.currentTimeMillis() - start, request.toByteArray().length);
		if (result) {
			CacheUploader.lastUploadTimeSec = Util.currentTimeSeconds();
		}
		return result;
	}

	private static void uploadHistory(Context context) {
		if (EventStore.getInstance() == null && context != null) {
			EventStore.init(context, PreferenceStore.loadCurrent(context, "DC_APPID", DeviceInfo.appId));
		}
		if (EventStore.getInstance() != null) {
			uploadHistory(EventStore.getDbHelper().getDatabase());
		}
	}

	/**
	 * Sends the history batches one by one, deleting each that is sent, and stops at the first
	 * that fails.
	 */
	private static synchronized void uploadHistory(SQLiteDatabase db) {
		HashMap history = EventStore.getInstance().loadHistory(db);
		for (Iterator it = history.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!post((InitRequest) entry.getValue())) {
				return;
			}
			EventStore.deleteHistory(db, (Integer) entry.getKey());
		}
	}
}
