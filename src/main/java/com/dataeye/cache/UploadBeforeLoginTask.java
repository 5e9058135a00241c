package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sends the events recorded before login.
 */
class UploadBeforeLoginTask extends DbTask {
	@Override
	public Object execute(SQLiteDatabase database) {
		return CacheUploader.uploadBeforeLogin(database);
	}
}
