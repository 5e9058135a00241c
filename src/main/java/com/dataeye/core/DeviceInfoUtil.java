package com.dataeye.core;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.dataeye.cache.DeviceInfo;
import com.dataeye.message.ReportRequest;
import com.dataeye.protocol.AppRecord;
import com.dataeye.protocol.EventRecord;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * What ConfigTask collects for the next report: the installed apps (from DeviceInfo.collectAppList)
 * and the ringtones' titles.
 */
class DeviceInfoUtil {

	static void collectInstalledApps(Context context) {
		List<AppRecord> apps = new ArrayList<AppRecord>();
		try {
			JSONArray list = new JSONArray(DeviceInfo.collectAppList(context));
			for (int i = 0; i < list.length(); i++) {
				ReportRequest app = new ReportRequest();
				app.readFrom(new ByteReader(Base64Encoder.decode(list.getString(i))));
				AppRecord record = new AppRecord();
				record.fileName = app.token;
				record.appName = app.version;
				record.appVer = app.channel;
				apps.add(record);
			}
		} catch (Exception e) {
			Logger.logException("collectInstalledApps error", e);
		}
		Prefs.appRecords = apps;
	}

	static void collectRingtones(Context context) {
		List<String> titles = new ArrayList<String>();
		try {
			RingtoneManager manager = new RingtoneManager(context);
			Cursor cursor = manager.getCursor();
			while (cursor != null && cursor.moveToNext()) {
				titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		} catch (Exception e) {
			Logger.logException("collectRingtones error", e);
		}
		EventRecord record = new EventRecord();
		record.name = "_DESelf_APP_RINGTONES";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ringtones", TextUtils.join(",", titles));
		record.params = params;
		record.timestamp = Util.currentTimeSeconds();
		Prefs.record(record);
	}
}
