package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.UploadBatch;

/**
 * Moves the records of the account that is current when the task is made into a history batch, so
 * that a login or logout that follows does not mix them with the next account's.
 */
class SyncInHistoryTask extends DbTask {
	private final String accountId = AccountManager.getAccountId();

	@Override
	public Object execute(SQLiteDatabase database) {
		UploadBatch batch = CacheUploader.buildUploadBatch(accountId, database, true, false);
		batch.accountId = accountId;
		DbManager.getInstance().cacheHistory(batch, database);
		return null;
	}
}
