/*
 * Persists SDK messages in the SQLite tables dataeye_agenda_log and dataeye_history_log as Base64
 * text of their serialized bytes, and reads them back as SessionInfo, StatInfo and InitRequest
 * objects. init must run first: it creates the single instance and the shared
 * DataEyeDatabaseHelper, and later calls change nothing. Reads and deletes work on a database the
 * caller passes in. loadEvents and loadOss record each agenda row id they read in pendingIds, a
 * list a caller can pass to deleteAgenda and empty with clearPendingIds.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.message.InitRequest;
import com.dataeye.sdk.DataEyeDatabaseHelper;
import com.dataeye.message.SessionInfo;
import com.dataeye.message.StatInfo;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.core.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventStore {

	private static EventStore instance;
	/**
	 * Shared by loadEvents and loadOss and never emptied by them, so ids pile up across calls
	 * until clearPendingIds runs.
	 */
	public static ArrayList pendingIds = new ArrayList();

	public static EventStore getInstance() {
		return instance;
	}

	public static void clearPendingIds() {
		pendingIds.clear();
	}

	public static void init(Context context, String dataSource) {
		if (instance != null) {
			return;
		}
		instance = new EventStore(context, dataSource);
	}

	/**
	 * Assigned in the constructor, so getDbHelper returns null until init has run.
	 */
	private static DataEyeDatabaseHelper dbHelper;

	public static DataEyeDatabaseHelper getDbHelper() {
		return dbHelper;
	}

	private EventStore(Context context, String dataSource) {
		dbHelper = new DataEyeDatabaseHelper(context, dataSource);
	}

	/**
	 * account_id is always written as an empty string. The write goes through WorkerThread.execSql rather
	 * than through a caller-supplied database.
	 */
	public void saveAgenda(String type, ByteStruct bs) {
		WorkerThread.execSql(
				"insert  or replace into dataeye_agenda_log(type,account_id ,agenda_data)  values(?,?,?)",
				new Object[] { type, "", Base64Encoder.encode(bs.toByteArray()) });

	}

	/**
	 * Runs at once on the caller's database and thread, with no agenda type or account column.
	 */
	public static void saveHistory(ByteStruct bs, SQLiteDatabase db) {

		db.execSQL(
				"insert  or replace into dataeye_history_log( history_data )  values( ? )",
				new Object[] { Base64Encoder.encode(bs.toByteArray()) });
	}

	public void saveEvent(SessionInfo info) {
		saveAgenda("event", info);
	}

	public void saveOss(StatInfo info) {
		saveAgenda("oss", info);
	}

	public ArrayList loadEvents(SQLiteDatabase db) {

		String type = "event";

		// The _id desc order returns the newest rows first; an empty result gives an empty list.
		Cursor c = db.query("dataeye_agenda_log", null,
				"  type=? ", new String[] { type }, null, null, " _id desc ",
				null);

		ArrayList result = new ArrayList();

		try {

			if (c.getCount() == 0) {
				return result;
			}
			c.moveToFirst();
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				// The id is recorded before its row is decoded, so a row that fails to decode
				// still leaves its id in pendingIds with no object in the result.
				pendingIds.add(id);
				String data = c.getString(c.getColumnIndex("agenda_data"));
				SessionInfo si = new SessionInfo();

				ByteReader br = new ByteReader(Base64Encoder.decode(data));
				si.readFrom(br);
				result.add(si);

			} while (c.moveToNext());
		} catch (Throwable e) {
			// A failure stops the walk and returns the objects decoded so far; the finally block
			// still closes the cursor.
			return result;
		} finally {
			c.close();
		}

		return result;

	}

	/**
	 * Same walk as loadEvents for rows of type oss, decoded as StatInfo, with ids added to the
	 * same pendingIds list.
	 */
	public ArrayList loadOss(SQLiteDatabase db) {
		String type = "oss";
		Cursor c = db.query("dataeye_agenda_log", null, "  type=?",
				new String[] { type }, null, null, "_id desc", null);

		ArrayList result = new ArrayList();

		try {

			if (c.getCount() == 0) {
				return result;
			}
			c.moveToFirst();
			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				pendingIds.add(id);
				String data = c.getString(c.getColumnIndex("agenda_data"));
				StatInfo si = new StatInfo();

				ByteReader br = new ByteReader(Base64Encoder.decode(data));
				si.readFrom(br);
				result.add(si);

			} while (c.moveToNext());
		} catch (Throwable e) {
			return result;
		} finally {
			c.close();
		}

		return result;

	}

	/**
	 * Each InitRequest is keyed by its row _id, the value deleteHistory takes; these ids do not go
	 * into pendingIds.
	 */
	public HashMap loadHistory(SQLiteDatabase db) {

		Cursor c = db.query("dataeye_history_log", new String[] { "*" }, null,
				null, null, null, " _id desc ", null);

		HashMap result = new HashMap();

		try {

			if (c.getCount() == 0) {
				return result;
			}

			c.moveToFirst();

			do {
				int id = c.getInt(c.getColumnIndex("_id"));
				String data = c.getString(c.getColumnIndex("history_data"));

				InitRequest initRequest = new InitRequest();

				initRequest.readFrom(new ByteReader(Base64Encoder.decode(data)));

				result.put(id, initRequest);

			} while (c.moveToNext());
		} catch (Throwable e) {
			return result;
		} finally {
			c.close();
		}
		return result;
	}

	public static void deleteAgenda(SQLiteDatabase db, List id) {

		// The ids are joined into a comma list inside an IN clause, e.g. ids 3, 7 and 9 give _id
		// IN (3,7,9).
		String idStr = TextUtils.join(",", id.toArray());

		db.execSQL(String.format("DELETE FROM dataeye_agenda_log WHERE _id IN (%s)", idStr));

	}

	public static void deleteHistory(SQLiteDatabase db, Integer id) {
		db.execSQL(String
				.format("DELETE FROM dataeye_history_log WHERE _id = %s", id));

	}

}
