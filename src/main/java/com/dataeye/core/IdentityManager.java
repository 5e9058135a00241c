/*
 * Gives the device a persistent uid and the app an account record, keeping copies both in
 * PreferenceStore and in files on external storage so that either can restore the other. init must
 * run first: it builds the directories, loads or creates the "uid|activeCount" pair, then loads or
 * creates the account. Activation is tracked by the active count, where 0 means not yet activated,
 * and saveActiveTime updates it in both stores. Account writes go to preferences at once and to
 * the account file later through the worker thread.
 */
package com.dataeye.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.protocol.AccountInfo;

public class IdentityManager {
	/**
	 * The directory paths are empty until init fills them in; the file helpers join them with a
	 * file name.
	 */
	public static String systemDir = "";
	public static String deidDir = "";
	public static String accountDir = "";
	public static String dataeyeDir = "";
	// 固定的文件名
	public static String uidKey = "uid";
	public static String oidKey = "oid";
	public static String uid = "";
	public static int activeCount = 0; // 激活时间，0 表示未激活

	/**
	 * Set to 1 when loadAccount finds no stored account and makes a fresh one.
	 */
	public static int newAccount = 0;

	/**
	 * Cached by the first loadAccount; isRegistered and setRegistered read it without a null
	 * check.
	 */
	private static AccountInfo account = null;

	public static void init(Context context) {
		String pkgName = context.getApplicationContext().getPackageName();
		// systemDir and deidDir do not contain the package name, so they are the same paths for
		// every app using this code; accountDir is per package and dataeyeDir lies in internal
		// storage.
		systemDir = Util.getSdCardPath(context) + File.separator
				+ ".SystemService" + File.separator;
		Util.ensureDir(systemDir);
		deidDir = Util.getSdCardPath(context) + File.separator
				+ ".SystemService" + File.separator + "DEID" + File.separator;
		Util.ensureDir(deidDir);
		accountDir = Util.getSdCardPath(context)
				+ File.separator
				+ pkgName
				+ File.separator
				+ ".account" + File.separator;
		Util.ensureDir(accountDir);

		dataeyeDir = context.getFilesDir().getAbsolutePath() + File.separator
				+ ".dataeye" + File.separator;
		Util.ensureDir(dataeyeDir);

		// The stored value must hold a '|' followed by an integer; for "ab12|0" uid becomes "ab12"
		// and activeCount 0, so the app is not activated and a flush is queued.
		String[] values = loadUidAndTime();
		uid = values[0];
		activeCount = Integer.valueOf(values[1]);

		loadAccount();
		if (!isActivated())
			WorkerThread.postFlush();
	}

	public static boolean isActivated() {
		return activeCount != 0;
	}

	public static void saveActiveTime(int activeCount) {
		// Both the preference and the file get the new "uid|count" pair before the field changes.
		String value = IdentityManager.uid + "|" + activeCount;
		PreferenceStore.putString("DC_UID_ActTime", value);
		writeUidFile(value);
		IdentityManager.activeCount = activeCount;
	}

	public static String getUid() {
		return uid;
	}

	public static boolean hasAccount() {
		return account != null;
	}

	public static boolean isRegistered() {
		return account.registered != 0;
	}

	public static String getAccountId() {
		// Without an account the uid is returned as the account id.
		return account != null ? account.accountId : getUid();
	}

	public static AccountInfo getAccount() {
		return account;
	}

	public static void loadAccount() {
		// Loads at most once; later calls keep the cached account even if the stores change.
		if (account == null) {
			account = readAccount(getUid());
			if (account == null) {
				account = new AccountInfo();
				account.accountId = getUid();
				account.synced = false;
				newAccount = 1;
			}
		}
	}

	/**
	 *先读取sharePrefs，如果没读取到，再读取account文件
	 */
	private static AccountInfo readAccount(String accountId) {
		String akey = md5Key(accountId);
		// The preference key is "DC_ACCOUNT_" plus the MD5 key of the account id, the same key
		// saveAccount writes.
		String value = PreferenceStore.getString("DC_ACCOUNT_" + akey, "");
		AccountInfo accountInfo = null;
		// The account file is read only when the preference is empty; a preference value that
		// fails to decode gives null without trying the file.
		if (!TextUtils.isEmpty(value)) {
			try {
				byte[] data = Base64Encoder.decode(value);
				accountInfo = new AccountInfo();
				accountInfo.readFrom(new ByteReader(data));
			} catch (Throwable e) {
				accountInfo = null;
			}

		} else {
			accountInfo = readAccountFile(accountId);
		}
		return accountInfo;
	}

	/**
	 * 标识是否已经向服务器注册过
	 */
	public static void setRegistered(int registered) {
		account.registered = registered;
		saveAccount(account);
	}

	/**
	 * 1.备份到共享文件 2.存储在shareprefs
	 */
	public static synchronized void saveAccount(AccountInfo accountInfo) {
		String akey = md5Key(accountInfo.accountId);
		byte[] data = accountInfo.toByteArray();
		String value = Base64Encoder.encode(data);
		PreferenceStore.putString("DC_ACCOUNT_" + akey, value);
		// postWriteText decodes the Base64 to bytes and FileWriteTask encodes them again, so the
		// file receives the same text as the preference, written later on the worker thread.
		WorkerThread
				.postWriteText(accountDir + akey, value);
	}

	private static String md5Key(String key) {
		return Util.md5(key);
	}

	private static String[] loadUidAndTime() {
		// Preferences win; the SD file fills in when they are empty; a new id with count 0 is made
		// only when both are empty, and the result is then copied back into preferences.
		String value = PreferenceStore.getString("DC_UID_ActTime", null);
		if (TextUtils.isEmpty(value)) {
			value = readUidFile();
			if (TextUtils.isEmpty(value)) {
				String deid = buildDeviceId();
				value = deid + "|0";
				writeUidFile(value);
			}
			PreferenceStore.putString("DC_UID_ActTime", value);

		} else {
			// When preferences hold the value, the file is rewritten so the SD copy matches them.
			writeUidFile(value);
		}

		String[] values = value.split("\\|");
		return values;
	}

	private static void writeUidFile(String value) {
		// Nothing is written when external storage is not mounted, and readUidFile then returns
		// null.
		if (Util.isSdCardMounted()) {
			Util.writeFile(systemDir + uidKey, value);
		}
	}

	private static String readUidFile() {
		if (Util.isSdCardMounted()) {
			return Util.readFirstLine(systemDir + uidKey);
		} else {
			return null;
		}
	}

	private static AccountInfo readAccountFile(String accountId) {

		if (Util.isSdCardMounted()) {
			String akey = md5Key(accountId);
			// Only the first line of the file is decoded; a decode error is logged and the method
			// returns null.
			String accountStr = Util.readFirstLine(accountDir + akey);
			if (!TextUtils.isEmpty(accountStr)) {
				try {
					byte[] data = Base64Encoder.decode(accountStr);
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.readFrom(new ByteReader(data));
					return accountInfo;
				} catch (Throwable e) {
					Logger.logException("", e);
				}

			}
		}
		return null;
	}


	private static void writeOidFile(String value) {
		if (Util.isSdCardMounted()) {
			Util.writeFile(deidDir + oidKey, value);
		}
	}

	private static String readOidFile() {
		String value = null;
		if (Util.isSdCardMounted()) {
			value = Util.readFirstLine(deidDir + oidKey);
		}
		return value;
	}

	/*
	 * 根据 IMEI 和 MAC 生成设备id，两者都无效时使用随机生成的id
	 */
	public static String buildDeviceId() {
		String deviceId = null;
		String imei = DeviceInfo.deviceInfo.imei;
		String macAddress = DeviceInfo.deviceInfo.macAddress;
		// A random id is used only when the IMEI is empty and the MAC is empty or one of the
		// placeholder values shown; otherwise the id is the MD5 key of the IMEI followed by the
		// MAC.
		if (TextUtils.isEmpty(imei)
				&& (TextUtils.isEmpty(macAddress) || "0000000000000"
						.equals(macAddress) || "0".equals(macAddress))) {
			deviceId = generateId();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(imei).append(macAddress);
			deviceId = Util.md5(sb.toString());
		}

		return deviceId;
	}

	public static String generateId() {
		// While the oid file exists its id is reused, so the random id stays the same across
		// calls.
		String deviceId = readOidFile();
		if (deviceId == null) {
			// The seed is the current milliseconds followed by a number from 0 to 999; with 5000
			// ms and 42 it is "500042".
			String rmd = String.valueOf(new Random().nextInt(1000));
			String seed = String.valueOf(System.currentTimeMillis()) + rmd;
			deviceId = Util.md5(seed);
			writeOidFile(deviceId);
		}
		return deviceId;
	}
}
