package com.dataeye.cache;

import com.dataeye.core.Util;
import com.dataeye.model.OnlineRecord;

/**
 * The online time of a session, from startSession (on resume) to endSession. Before login in
 * report mode 2 it is kept as a no-login record.
 */
public class SessionTracker {
	private static int startSec = 0;
	/** Counts the starts, so that PauseReporter can tell whether the app came back. */
	static int starts = 0;

	public static void startSession() {
		if (startSec == 0) {
			startSec = Util.currentTimeSeconds();
		}
		starts++;
	}

	public static void endSession() {
		if (startSec == 0 || AccountManager.getCurrentAccount() == null) {
			return;
		}
		OnlineRecord record = new OnlineRecord();
		record.loginTime = startSec;
		record.onlineSeconds = Util.currentTimeSeconds() - startSec;
		record.level = AccountManager.getCurrentAccount().level;
		startSec = 0;
		if (CacheUploader.reportMode == 2 && !AccountManager.isLoggedIn()) {
			DbManager.getInstance().cacheNoLoginRecord("NoLoginAccoundId", record);
		} else {
			CacheUploader.cacheOnlineRecord(record);
		}
	}
}
