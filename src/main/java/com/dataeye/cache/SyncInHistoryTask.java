package com.dataeye.cache;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.model.UploadBatch;
import com.dataeye.protocol.AccountInfo;

/**
 * Moves the records and attributes of the account that is current when the task is made into a
 * history batch, so that a login or logout that follows does not mix them with the next account's.
 */
class SyncInHistoryTask extends DbTask {
	private final String accountId = AccountManager.getAccountId();
	/** A switch replaces the current record rather than changing it, so this keeps the one of now. */
	private final AccountInfo account = AccountManager.getCurrentAccount();

	@Override
	public Object execute(SQLiteDatabase database) {
		UploadBatch batch = CacheUploader.buildUploadBatch(account, accountId, database, true, false);
		batch.accountId = accountId;
		DbManager.getInstance().cacheHistory(batch, database);
		return null;
	}
}
