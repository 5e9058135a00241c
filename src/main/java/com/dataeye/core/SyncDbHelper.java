/*
 * Keeps a single-table SQLite queue of text records, dataeye_sync, keyed by autoincrement ids.
 * insertRecord uses the helper made by init, so init must run first; readRecords and deleteRecord
 * open their own helper on the Prefs context. Each call opens the database and closes it before
 * returning.
 */
package com.dataeye.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步数据的数据库帮助类
 *
 */
public class SyncDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the next open run onUpgrade, which drops the table and its rows.
	 */
	private static final int VERSION = 2;
	private static final String DATABASE_NAME = "dataeye_database.db";

	private final String dropSql = "DROP TABLE IF EXISTS dataeye_sync";
	private final String createSql = "CREATE TABLE dataeye_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, content VARCHAR not null default '')";
	
	private static SyncDbHelper instance = null;
	
	public SyncDbHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is dropped and created anew.
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// Dropping first lets onCreate and onUpgrade both end with an empty table of the current
		// shape.
		db.execSQL(dropSql);
		db.execSQL(createSql);
	}
	
	public static void init(Context context) {
		instance = new SyncDbHelper(context);
	}
	
	public static void insertRecord(String info){
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("content", info);
			db.insert("dataeye_sync", null, values);
		} finally {
			db.close();
		}
	}
	
	public static Map readRecords(){
		SQLiteDatabase db = new SyncDbHelper(Prefs.getContext()).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("dataeye_sync", null, null, null, null, null, null, null);
			// An empty table gives null, not an empty map.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			// Keys are the boxed _id integers and values the content strings; deleteRecord takes
			// such a key.
			Map records = new HashMap();
			cursor.moveToFirst();
			do {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				records.put(id, content);
			} while (cursor.moveToNext());

			return records;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public static void deleteRecord(int id){
		SQLiteDatabase db = new SyncDbHelper(Prefs.getContext()).getWritableDatabase();
		try {
			// Deletes at most one row, matched by its id passed as a string argument.
			db.delete("dataeye_sync", "_id=?", new String[] { id + "" });
		} finally {
			db.close();
		}
	}
}
