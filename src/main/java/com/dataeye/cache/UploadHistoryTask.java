package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sends the kept batches, oldest first, until one fails.
 */
class UploadHistoryTask extends DbTask {
	@Override
	public Object execute(SQLiteDatabase database) {
		return CacheUploader.uploadAllCached(database);
	}
}
