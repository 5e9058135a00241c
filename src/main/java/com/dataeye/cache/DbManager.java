package com.dataeye.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.EventRecord;
import com.dataeye.model.OnlineRecord;
import com.dataeye.model.PaymentRecord;
import com.dataeye.model.UploadBatch;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Part 2's store over DatabaseHelper: agenda rows of records by kind and account, and history rows
 * of failed batches. Writes run as DbTasks on TaskExecutor; the ids of the rows that a batch reads
 * are collected in clearCondition until clearRecords deletes them.
 */
public class DbManager {
	private static DbManager instance = null;
	private static DatabaseHelper helper = null;
	public static ArrayList clearCondition = new ArrayList();

	static final String NO_LOGIN_EVENT = "NoLoginEvent";
	static final String NO_LOGIN_ONLINE = "NoLoginOnlineRecord";

	public static synchronized void init(Context context) {
		if (instance == null) {
			helper = new DatabaseHelper(context.getApplicationContext());
			instance = new DbManager();
		}
	}

	public static DbManager getInstance() {
		return instance;
	}

	public static DatabaseHelper getHelper() {
		return helper;
	}

	public static void refresh() {
		clearCondition.clear();
	}

	/** Kept under the record's kind, the simple name of its class. */
	public void cacheRecord(String accountId, ByteStruct record) {
		save(record.getClass().getSimpleName(), accountId, record);
	}

	public void cacheNoLoginRecord(String accountId, ByteStruct record) {
		save(record instanceof OnlineRecord ? NO_LOGIN_ONLINE : NO_LOGIN_EVENT, accountId, record);
	}

	private void save(final String type, final String accountId, final ByteStruct record) {
		TaskExecutor.execute(new DbTask() {
			@Override
			public Object execute(SQLiteDatabase database) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("account_id", accountId);
				values.put("agenda_data", Base64Encoder.encode(record.toByteArray()));
				return database.insert("dataeye_agenda_log", null, values);
			}
		});
	}

	public ArrayList loadEvents(String accountId, SQLiteDatabase db) {
		return load(db, "EventRecord", accountId, new EventRecord());
	}

	public ArrayList loadPayments(String accountId, SQLiteDatabase db) {
		return load(db, "PaymentRecord", accountId, new PaymentRecord());
	}

	public ArrayList loadOnlineRecords(String accountId, SQLiteDatabase db) {
		return load(db, "OnlineRecord", accountId, new OnlineRecord());
	}

	public ArrayList loadNoLoginEvents(SQLiteDatabase db) {
		return load(db, NO_LOGIN_EVENT, null, new EventRecord());
	}

	public ArrayList loadNoLoginOnlineRecords(SQLiteDatabase db) {
		return load(db, NO_LOGIN_ONLINE, null, new OnlineRecord());
	}

	/**
	 * Oldest first; a null account reads every account's rows of the kind.
	 */
	private ArrayList load(SQLiteDatabase db, String type, String accountId, ByteStruct template) {
		ArrayList result = new ArrayList();
		Cursor c = accountId == null
				? db.query("dataeye_agenda_log", null, "type=?", new String[] { type }, null, null, "_id")
				: db.query("dataeye_agenda_log", null, "type=? and account_id=?", new String[] { type, accountId },
						null, null, "_id");
		try {
			while (c.moveToNext()) {
				clearCondition.add(c.getInt(c.getColumnIndex("_id")));
				ByteStruct record = template.getClass().newInstance();
				record.readFrom(new ByteReader(Base64Encoder.decode(c.getString(c.getColumnIndex("agenda_data")))));
				result.add(record);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return result;
	}

	public void clearRecords(SQLiteDatabase db, List ids) {
		if (!ids.isEmpty()) {
			EventStore.deleteAgenda(db, ids);
		}
	}

	public void cacheHistory(UploadBatch request, SQLiteDatabase db) {
		EventStore.saveHistory(request, db);
	}

	public HashMap<Integer, UploadBatch> loadHistory(SQLiteDatabase db) {
		HashMap<Integer, UploadBatch> result = new HashMap<Integer, UploadBatch>();
		Cursor c = db.query("dataeye_history_log", null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				UploadBatch batch = new UploadBatch();
				batch.readFrom(new ByteReader(Base64Encoder.decode(c.getString(c.getColumnIndex("history_data")))));
				result.put(c.getInt(c.getColumnIndex("_id")), batch);
			}
		} finally {
			c.close();
		}
		return result;
	}

	public void deleteHistory(SQLiteDatabase db, Integer id) {
		EventStore.deleteHistory(db, id);
	}
}
