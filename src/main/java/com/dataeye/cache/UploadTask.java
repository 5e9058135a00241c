package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sends a new batch, then the history when the batch was accepted.
 */
class UploadTask extends DbTask {
	private final boolean onlySyncInRequest;

	UploadTask(boolean onlySyncInRequest) {
		this.onlySyncInRequest = onlySyncInRequest;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		boolean sent = CacheUploader.uploadAndClear(AccountManager.getAccountId(), database, onlySyncInRequest);
		if (sent) {
			CacheUploader.uploadAllCached(database);
		}
		return sent;
	}
}
