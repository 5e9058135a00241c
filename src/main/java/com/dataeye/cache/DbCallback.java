package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Receives what a DbTask returned, while its database is still open.
 */
public interface DbCallback {
	void onResult(Object result, SQLiteDatabase database);
}
