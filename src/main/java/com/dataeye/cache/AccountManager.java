/*
 * Keeps the device id (uid) and its activation time, plus a saved record per account. initAccount
 * or initForAppService must run first. They build the storage directories, then load the
 * "uid|actTime" record from preferences, else from a file, else generate a new uid, and keep both
 * stores in step. initAccount also loads the device account into currentAccount, which
 * clearAccount and every account setter except setAccountId dereference. Each account change is
 * saved at once as a Base64 ByteWriter encoding in preferences, keyed by the MD5 of the account
 * id.
 */
package com.dataeye.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.protocol.AccountInfo;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import com.dataeye.core.Util;

/**
 * 账号缓存
 */
public class AccountManager {

    /**
     * Directory of the oid file: on the SD card when it is mounted at init, otherwise in internal
     * storage.
     */
    public static String deidDir = "";
    /**
     * The uid file directory on the SD card; fallbackUidDir is its internal-storage twin. Both
     * include DeviceInfo.appId, so each app id gets its own uid file.
     */
    public static String uidDir = "";
    public static String fallbackUidDir = "";
    /**
     * File names, inside the directories above, for the uid record and the oid.
     */
    public static String uidKey = "uid";
    public static String oidKey = "oid";
    // 存放当前最新的uid和激活时间
    public static String uid = "";
    /**
     * Activation time taken from the stored record; 0 means not yet activated, as isActive checks.
     */
    public static int actTime = 0;

    /**
     * 初始化uid和oid的存储目录
     */
    private static void initDirs(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        if (Util.isSdCardMounted()) {
            deidDir = Util.getSdCardPath(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + packageName + File.separator;
        } else {
            deidDir = Util.getInternalDir(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + packageName + File.separator;
        }
        // Each directory is created right away so that later writeFile calls can find it.
        Util.ensureDir(deidDir);
        // uid directory
        uidDir = Util.getSdCardPath(context) + File.separator + ".SystemService" + File.separator + DeviceInfo.appId + File.separator;
        // uidDir is built from the SD card path even when no card is mounted; persistUid and
        // loadUidFromFile check the mount state again on each call and use fallbackUidDir instead.
        Util.ensureDir(uidDir);
        // fallback uid directory
        fallbackUidDir = Util.getInternalDir(context) + File.separator + ".SystemService" + File.separator + DeviceInfo.appId + File.separator;
        Util.ensureDir(fallbackUidDir);
    }

    public static void initAccount(Context context) {

        Logger.logSelf("AccountFactory init context-------------" + context);
        // 初始化路径
        initDirs(context);

        // The directories must exist first, because this may read and write the uid file. Example:
        // the stored record "TVab12|1500" gives uid "TVab12" and actTime 1500.
        String[] uidAndActTime = loadUidAndActTime(context);
        uid = uidAndActTime[0];
        actTime = Integer.valueOf(uidAndActTime[1]);
        startScheduler();

        // Restores the saved record of the device account, so currentAccount is non-null from here
        // on.
        currentAccount = loadAccount(uid);
        Logger.logSelf("isActive uid=" + uid + "; actTime= " + actTime);
        // actTime 0 means this uid is not yet activated; the installed app list is then reported
        // as an event and the start is marked as the first one.
        if (!isActive()) {
            // 未激活时上报应用列表
            String eventName = "_DESelf_App_List";
            HashMap<String, String> params = new HashMap<String, String>();
            String appList = DeviceInfo.collectAppList(context);
            params.put("appList", appList);
            EventTracker.onEventWithParams(eventName, params);

            CacheFactory.setFirstStart(true);
        }
    }

    /**
     * Lighter start for a service process: same directories and uid loading, but no scheduler, no
     * app-list event, and currentAccount is left untouched.
     */
    public static void initForAppService(Context context) {
        initDirs(context);
        Logger.logSelf("MonitorService initByAppService ---------------- context : " + context);
        String[] uidAndActTime = loadUidAndActTime(context);
        uid = uidAndActTime[0];
        actTime = Integer.valueOf(uidAndActTime[1]);
    }

    /**
     * 判断激活
     */
    public static boolean isActive() {
        if (actTime != 0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the uid and replaces only the activation time. It writes the "uid|time" record to
     * preferences and to the file before updating the field, so isActive turns true only after
     * both writes.
     */
    public static void updateActTime(int activeTime) {
        String uidAndActTime = uid + "|" + activeTime;
        // 存储最新的Uid和激活时间到PreferenceStore
        String preferenceKey = DeviceInfo.appId + "_"
                + "DC_UID_ActTime";
        PreferenceStore
                .putString(preferenceKey, uidAndActTime);
        // 存储最新的Uid和激活时间到文件
        persistUid(uidAndActTime);
        actTime = activeTime;
    }

    public static String getUid() {
        return uid;
    }



    /**
     * 启动账号任务
     */
    public static void startScheduler() {
        LoginTask.startTask();
    }

    /**
     * Looks up the record in this order: preferences, then the uid file, then a new uid with
     * activation time 0. Whichever source answers, both stores end up with the same record: a
     * preference hit rewrites the file, and a file hit or a new uid is copied into preferences.
     */
    private static String[] loadUidAndActTime(Context context) {
        String uidAndActTime = null;

        Logger.logSelf("MonitorService initUIDAndActTime 11111111 context : " + context);
        // PreferenceStore
        String preferenceKey = DeviceInfo.appId + "_"
                + "DC_UID_ActTime";
        uidAndActTime = PreferenceStore.getString(preferenceKey,
                null);

        if (TextUtils.isEmpty(uidAndActTime)) {
            // 从文件中读取uid
            uidAndActTime = loadUidFromFile();
            if (TextUtils.isEmpty(uidAndActTime)) {
                Logger.logSelf("MonitorService initUIDAndActTime 22222222 context : " + context);
                // 生成新的uid 默认激活时间为0
                // 获取service 的 context
                Context appServiceContext = CacheFactory.getServiceContext();
                String newUid = null;
                // The service context from CacheFactory is used for generation when there is one;
                // otherwise the caller's context is used.
                if (appServiceContext != null) {
                    newUid = generateUid(appServiceContext);
                } else {
                    newUid = generateUid(context);
                }
                uidAndActTime = newUid + "|" + 0;
                // 保存到文件
                persistUid(uidAndActTime);
            }
            // 保存到PreferenceStore
            PreferenceStore.putString(preferenceKey, uidAndActTime);
            Logger.logSelf("MonitorService initUIDAndActTime 3333333333 context : " + context);
        } else {
            Logger.logSelf("MonitorService initUIDAndActTime 444444444444 context : " + context);
            // 如果 Preference 存在uid, 则更新文件缓存
            persistUid(uidAndActTime);
        }

        // 解析uid和激活时间
        String[] uidAndActTimeArray = uidAndActTime.split("\\|");
        // The record was split on "\\|" because a bare | means alternation in a regex. Element 0
        // is the uid and element 1 the activation time.
        return uidAndActTimeArray;
    }

    /**
     * Writes the SD-card uid file when the card is mounted at this moment, else the internal one;
     * the choice is made on each call, not at init.
     */
    private static void persistUid(String text) {
        if (Util.isSdCardMounted()) {
            Util.writeFile(uidDir + uidKey,
                    text);
        } else {
            Util.writeFile(fallbackUidDir + uidKey,
                    text);
        }
    }

    /**
     * Reads the same file that persistUid would pick, and also stores the result in the static uid
     * field.
     */
    private static String loadUidFromFile() {
        if (Util.isSdCardMounted()) {
            uid = Util.readFirstLine(uidDir + uidKey);
        } else {
            uid = Util.readFirstLine(fallbackUidDir + uidKey);
        }
        return uid;
    }

    /**
     * The oid lives in deidDir, whose path depends on the package name, not on appId.
     */
    private static void persistOid(String text) {
        Util.writeFile(deidDir + oidKey,
                text);
    }

    private static String loadOid() {
        return Util.readFirstLine(deidDir + oidKey);
    }

    /**
     * 生成uid：mac地址 + 设备识别码 经哈希得到，两者都不可用时使用备用id
     *
     * @return uid
     */
    public static String generateUid(Context context) {
        Logger.logSelf("MonitorService generateUID context : " + context);
        String uid = null;
        String deidSeed = null;
        // mac地址
        String mac = Util.getMacAddress(context);
        // 设备唯一识别码
        String deviceCode = Util.getImei(context);

        // 系统设备id
        String deviceInfo = null;
        // A uid is derived from hardware ids when either the MAC or the IMEI is non-empty and not
        // an all-zero placeholder; the two strings are concatenated and hashed with MD5.
        if ((!TextUtils.isEmpty(mac) && !"00:00:00:00:00:00".equals(mac)) || (!TextUtils.isEmpty(deviceCode) && !"0000000000000".equals(deviceCode) && !"0".equals(deviceCode))) {
            deviceInfo = mac + deviceCode;
            deidSeed = Util.md5(deviceInfo);
        } else {
            // Neither id is usable, so a stored or random fallback id is used instead.
            deidSeed = generateFallbackId();
        }
        // Every generated uid carries the "TV" prefix.
        uid = "TV" + deidSeed;
        return uid;
    }

    /**
     * Returns the oid already in the oid file if there is one, so repeated calls give the same
     * value. Otherwise it hashes the current millis followed by a random 0–999 (millis 5000 and 42
     * give the MD5 of "500042") and stores the result.
     */
    public static String generateFallbackId() {
        String oidFromFile = loadOid();
        if (!TextUtils.isEmpty(oidFromFile)) {
            return oidFromFile;
        }
        Random random = new Random();
        int rand = random.nextInt(1000);
        String oid = Util.md5(System.currentTimeMillis() + "" + rand);
        // 保存oid到文件
        persistOid(oid);
        return oid;
    }

    /** Where the player's first registration came from; sent with the register time. */
    public static String registerSource = "";

    /** The account whose data is recorded: the device account (uid) until a login. */
    private static AccountInfo currentAccount = null;

    public static AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public static String getAccountId() {
        // Falls back to the device uid while no account record is loaded, that is before
        // initAccount.
        return currentAccount != null ? currentAccount.accountId : uid;
    }

    /** The device account, to which a logout returns. */
    public static String getCurrentAccountId() {
        return uid;
    }

    public static boolean isAccountEmpty() {
        return TextUtils.isEmpty(getAccountId());
    }

    public static boolean isLoggedIn() {
        return currentAccount != null && currentAccount.loggedIn;
    }

    public static boolean isRegistered() {
        // An account counts as registered once a positive register time has been set.
        return currentAccount != null && currentAccount.registerTime > 0;
    }

    /** Logs the account in, restoring what was saved for it. */
    public static void setAccountId(String accountId) {
        // loadAccount restores any fields saved for this id; the login flag and the login time in
        // seconds are then set and saved.
        currentAccount = loadAccount(accountId);
        currentAccount.loggedIn = true;
        currentAccount.loginTime = Util.currentTimeSeconds();
        saveAccount(currentAccount);
    }

    /** Logs the current account out and returns to the device account. */
    public static void clearAccount() {
        // The logged-out state is saved under the old id before switching, so a later setAccountId
        // with that id finds loggedIn false along with its other saved fields.
        currentAccount.loggedIn = false;
        saveAccount(currentAccount);
        currentAccount = loadAccount(uid);
    }

    /**
     * Like the other setters below, this changes currentAccount and saves it at once.
     * currentAccount must be non-null, which initAccount ensures.
     */
    public static void setRegisterTime(int registerTime) {
        currentAccount.registerTime = registerTime;
        saveAccount(currentAccount);
    }

    public static void setAccountType(int accountType) {
        currentAccount.accountType = accountType;
        saveAccount(currentAccount);
    }

    public static void setLevel(int level) {
        currentAccount.level = level;
        saveAccount(currentAccount);
    }

    public static void setGender(int gender) {
        currentAccount.gender = gender;
        saveAccount(currentAccount);
    }

    public static void setAge(int age) {
        currentAccount.age = age;
        saveAccount(currentAccount);
    }

    public static void setGameServer(String gameServer) {
        currentAccount.gameServer = gameServer;
        saveAccount(currentAccount);
    }

    public static void addTag(String tag) {
        // Empty and duplicate tags are ignored, and nothing is saved unless the list changed;
        // removeTag likewise saves only when the tag was present.
        if (!TextUtils.isEmpty(tag) && !currentAccount.tags.contains(tag)) {
            currentAccount.tags.add(tag);
            saveAccount(currentAccount);
        }
    }

    public static void removeTag(String tag) {
        if (currentAccount.tags.remove(tag)) {
            saveAccount(currentAccount);
        }
    }

    /**
     * Saved as IdentityManager.saveAccount saves it: the encoded record under "DC_ACCOUNT_" and the
     * hash of the id.
     */
    private static void saveAccount(AccountInfo account) {
        // Hashing the id gives every account a key of fixed form, whatever characters the id
        // holds.
        PreferenceStore.putString("DC_ACCOUNT_" + Util.md5(account.accountId),
                Base64Encoder.encode(account.toByteArray()));
    }

    /**
     * Always returns an object: with no saved value, the fields keep AccountInfo's defaults.
     * accountId is set after reading, so the result always carries the requested id.
     */
    private static AccountInfo loadAccount(String accountId) {
        AccountInfo account = new AccountInfo();
        String value = PreferenceStore.getString("DC_ACCOUNT_" + Util.md5(accountId), "");
        if (!TextUtils.isEmpty(value)) {
            account.readFrom(new ByteReader(Base64Encoder.decode(value)));
        }
        account.accountId = accountId;
        return account;
    }
}
