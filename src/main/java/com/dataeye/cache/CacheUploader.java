/*
 * Collects game analytics records, keeps them in a local SQLite store or in preferences, and
 * uploads them as batches. init must succeed first: it sets the application context, opens
 * preferences and the database, and loads the device and account data that the batch builders
 * read. Record methods hand events to DbManager under the current account id. Upload paths build
 * one UploadBatch from device, account, session and cached rows, post it to syncUrl, and on
 * failure save it as a history row that later history uploads resend and delete. Session and level
 * timers are static millisecond fields shared by all callers.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.DCConfigParams;
import com.dataeye.model.EventRecord;
import com.dataeye.model.EventRecord2;
import com.dataeye.model.OnlineRecord;
import com.dataeye.model.PaymentRecord;
import com.dataeye.model.SessionInfo;
import com.dataeye.model.TimeInfo;
import com.dataeye.model.UploadBatch;
import com.dataeye.protocol.AccountInfo;
import com.dataeye.serial.ByteReader;
import com.dataeye.serial.Base64Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.dataeye.core.Util;

public class CacheUploader {
    /**
     * Application context kept by setAppContext; null until the first setAppContext or init call,
     * and read by uploads for network and device lookups.
     */
    private static Context appContext;
    /**
     * Set true only at the end of a fully successful init; later init calls then return right
     * after refreshing the logger.
     */
    public static boolean initialized = false;
    /**
     * Session timeout in milliseconds: a gap longer than this since lastSessionMs starts a new
     * session.
     */
    public static long syncIntervalMs = 30000L;
    /**
     * Seconds of the last successful post; starts at class load, so getTimeSinceLastUpload counts
     * from then until the first success.
     */
    public static int lastUploadTimeSec = Util.currentTimeSeconds();
    /**
     * 1 is reported as DEFAULT; 2 makes full uploads wait until the current account is logged in
     * and is reported as AFTER_LOGIN.
     */
    public static int reportMode = 1;
    /**
     * Passed to DeviceInfo.init during init.
     */
    public static String extraParams = "";
    /**
     * Reset only by resetSessionTimes and sent in seconds as the SESSIONTIME extra.
     */
    public static long firstStartMs;
    /**
     * Session start, sent in seconds as the SessionInfo start.
     */
    public static long sessionStartMs;
    /**
     * Reference point for level time; moved by the level methods and by both session resets.
     */
    public static long levelStartMs;
    /**
     * Last activity time, compared against syncIntervalMs to decide whether the session expired.
     */
    public static long lastSessionMs;

    /**
     * Starts a fresh session when none exists, when the last activity is older than
     * syncIntervalMs, or when the clock moved back. With the default 30000, a last touch 45000 ms
     * ago resets; one 10000 ms ago keeps the session.
     */
    public static final void refreshSessionIfExpired() {
        if (sessionStartMs == 0) {
            // session信息不存在时, 则初始化session信息
            resetSessionTimes();
        } else {
            long curr = System.currentTimeMillis();
            // Resets when the gap exceeds syncIntervalMs; the next branch also resets on a zero or
            // negative gap, so a call in the same millisecond as the last touch starts a new
            // session too.
            if (curr - lastSessionMs > syncIntervalMs) {
                // session失效时, 则初始化session信息
                resetSessionTimes();
            } else if (curr - lastSessionMs <= 0) {
                // 由于调整时间, 导致时间重置, 则初始化session信息
                resetSessionTimes();
            }
        }
    }

    /**
     * Sets all four clocks to now, firstStartMs included; resetSessionClock below does the same
     * but leaves firstStartMs alone.
     */
    public static void resetSessionTimes() {
        firstStartMs = System.currentTimeMillis();
        sessionStartMs = System.currentTimeMillis();
        levelStartMs = System.currentTimeMillis();
        lastSessionMs = sessionStartMs;
    }

    /**
     * Keeps firstStartMs, so the SESSIONTIME extra still points at the first start.
     */
    public static void resetSessionClock() {
        sessionStartMs = System.currentTimeMillis();
        levelStartMs = System.currentTimeMillis();
        lastSessionMs = sessionStartMs;
    }

    /**
     * Marks activity now and, when an account is current, banks the time spent on its level so far
     * through saveLevelSpentTime.
     */
    public static final void updateLastSession() {
        lastSessionMs = System.currentTimeMillis();
        if (AccountManager.getCurrentAccount() != null) {
            saveLevelSpentTime(AccountManager.getCurrentAccount().level);
        }
    }

    /**
     * Keeps only the first context, stored as its application context so no activity-scoped
     * context is held; later calls are ignored.
     */
    public static void setAppContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Truncates to whole seconds and narrows to int; e.g. 12345 ms gives 12.
     */
    public static int getSessionStartSec() {
        return (int) (sessionStartMs / 1000);
    }

    public static int getFirstStartSec() {
        return (int) (firstStartMs / 1000);
    }

    /**
     * SDK初始化
     */
    public static void init(Context context, String appId, String channel) {
        // The context is stored and the logger refreshed on every call, before the initialized
        // check.
        setAppContext(context);

        // 初始化 Logger
        Logger.refreshFileFlag();
        if (initialized) {
            return;
        }
        // 检查权限
        if (!Util.hasPermissions(context, requiredPermissions)) {
            // Any missing entry of requiredPermissions stops init here with initialized still
            // false, so a later call tries again.
            Logger.logDefaultTrace("DataEye SDK init fail , Please check uses-permission in AndroidManifest.xml. ");
            return;
        }
        // 初始化 Preferences
        PreferenceStore.open(context, context.getPackageName());
        // 初始化 DbManager
        DbManager.init(context);
        // 初始化 DeviceInfo

        DeviceInfo.init(context, appId, channel, extraParams);
        // A failed DeviceInfo init also leaves initialized false, and nothing below runs.
        if (!DeviceInfo.initialized) {
        	return;
        }

        // 初始化 DCConfigParams
        DCConfigParams.init();
        //设置监听
        DCConfigParams.setDCUpdateListener(new DcUpdateListener());
        //初始化 params
        DCConfigParams.update();

        // 初始化 AccountManager
        AccountManager.initAccount(context);

        // 初始化 ErrorEventBuilder
        ErrorEventBuilder.init(context);

        Logger.logDefault("DataEye SDK init success!  AppId: "
                + DeviceInfo.appId + "; ChannelId:" + DeviceInfo.channelId + ";AppVersion:" + DeviceInfo.appVersion);
        Logger.logDefault("DataEye SDK init success!  ReportMode:" + reportMode);

        // Set last, so any early return above leaves the SDK uninitialized and a later init call
        // retries the whole sequence.
        initialized = true;
    }

    /**
     * 缓存游戏事件
     */
    public static synchronized void cacheRecord(EventRecord record) {
        // 当前帐号id为null时, 表示未登录
        if (AccountManager.getCurrentAccount() != null) {
            // 已经调用登录接口后, 缓存游戏事件
            DbManager.getInstance().cacheRecord(AccountManager.getAccountId(), record);
        }
    }

    /**
     * 缓存未登录时的游戏事件
     */
    public static synchronized void cacheNoLoginRecord(EventRecord record) {
        // 缓存未登录前的游戏事件
        String accountId = "NoLoginAccoundId";
        // Records before login go under one fixed account id, apart from real accounts;
        // fillFromDatabase reads them back through loadNoLoginEvents.
        DbManager.getInstance().cacheNoLoginRecord(accountId, record);
    }

    /**
     * 缓存游戏事件2
     */
    public static void cacheEventRecord(EventRecord2 record) {
        // 当前帐号id为null时, 表示未登录
        if (AccountManager.getCurrentAccount() != null) {
            // 已经调用登录接口后, 缓存游戏事件
            DbManager.getInstance().cacheRecord(AccountManager.getAccountId(), record);
        }
    }

    /**
     * 缓存充值
     */
    public static synchronized void cachePaymentRecord(PaymentRecord record) {
        // 当前帐号id为null时, 表示未登录
        if (AccountManager.getCurrentAccount() != null) {
            // 已经调用登录接口后, 缓存游戏事件
            DbManager.getInstance().cacheRecord(AccountManager.getAccountId(), record);
        }
    }

    /**
     * 缓存在线时长
     */
    public static void cacheOnlineRecord(OnlineRecord record) {
        // 当前帐号id为null时, 表示未登录
        if (AccountManager.getCurrentAccount() != null) {
            // 已经调用登录接口后, 缓存游戏事件
            DbManager.getInstance().cacheRecord(AccountManager.getAccountId(), record);
        }
    }

    /**
     * 把不能缓存在DB的事件关闭前保存
     */
    public static void storeRecord(String key, EventRecord eventInfo) {
        // Stamps the save time; loadRecord later turns it into a span ending at the next load.
        eventInfo.startTime = Util.currentTimeSeconds();
        // The serialized bytes are Base64-encoded so they fit a string preference.
        PreferenceStore.putString(key, Base64Encoder.encode(eventInfo.toByteArray()));
    }

    /**
     * 把不能缓存在DB的事件下次进入后缓存
     */
    public static void loadRecord(String key, EventRecord eventInfo) {
        // When nothing is stored under the key, eventInfo is left untouched and nothing is cached.
        String value = PreferenceStore.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        EventRecord eventInfoCache = new EventRecord();
        try {
            eventInfoCache.readFrom(new ByteReader(Base64Encoder.decode(value)));
            // With a saved start, eventInfo becomes a span from that start to now; e.g. a saved
            // start of 1000 s and now 1090 s gives duration 90. With no saved start the record is
            // cached as passed.
            if (eventInfoCache.startTime > 0) {
                eventInfo.duration = Util.currentTimeSeconds() - eventInfoCache.startTime;
                // The passed params are added last, so on a duplicate key the current value wins
                // over the saved one.
                if (eventInfoCache.params != null || eventInfo.params != null) {
                    Map ps = new HashMap<>();
                    if (eventInfoCache.params != null) {
                        ps.putAll(eventInfoCache.params);
                    }
                    if (eventInfo.params != null) {
                        ps.putAll(eventInfo.params);
                    }
                    eventInfo.params = ps;
                }
                eventInfo.startTime = eventInfoCache.startTime;
                eventInfo.endTime = Util.currentTimeSeconds();
            }
            // The key is removed only after this call; a decode failure is swallowed and leaves
            // the key in place for the next load.
            cacheRecord(eventInfo);
            PreferenceStore.remove(key);

        } catch (Throwable ignored) {

        }
    }

    /**
     * One pending payment per account id; a second store overwrites the first under the same key.
     */
    public static void storePayment(String accountId, PaymentRecord record) {
        String key = "DC_Pay_" + accountId;
        PreferenceStore.putString(key, Base64Encoder.encode(record.toByteArray()));
    }

    /**
     * Returns false when nothing is stored; otherwise restamps the timestamp to now, sets the
     * history flag as asked, passes the record to cachePaymentRecord, which keeps it only when an
     * account is current, and removes the key. A decode failure is not caught here and reaches the
     * caller with the key still stored.
     */
    public static boolean loadPayment(String accountId, boolean isHistory) {
        String key = "DC_Pay_" + accountId;
        String value = PreferenceStore.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        PaymentRecord eventInfo = new PaymentRecord();
        eventInfo.readFrom(new ByteReader(Base64Encoder.decode(value)));
        eventInfo.timestamp = Util.currentTimeSeconds();
        eventInfo.setHistory(isHistory);
        cachePaymentRecord(eventInfo);
        PreferenceStore.remove(key);
        return true;
    }

    /**
     * Length is whole seconds since session start plus one: a start at second 100 and a clock of
     * 159.8 s gives 159 - 100 + 1 = 60. A current account is needed for its level; the last flag
     * is true while the account is not registered.
     */
    public static final SessionInfo buildSessionInfo() {
        int startSec = getSessionStartSec();
        int lengthSec = (int) (System.currentTimeMillis() / 1000 - startSec);
        SessionInfo session = new SessionInfo(startSec, lengthSec + 1, AccountManager.getCurrentAccount().level, !AccountManager.isRegistered());
        return session;
    }

    /**
     * Sends each stored history batch in turn and deletes its row only after its post succeeds.
     * The first failure stops the loop, leaving that row and the rest for a later call. The result
     * is false on each path.
     */
    public static synchronized boolean uploadCachedRecords(Context context, SQLiteDatabase db) {
        HashMap<Integer, UploadBatch> historyData = DbManager.getInstance().loadHistory(db);
        if (historyData.size() == 0) {
            return false;
        }
        for (Map.Entry<Integer, UploadBatch> entry : historyData.entrySet()) {
            Integer rowId = entry.getKey();
            UploadBatch request = entry.getValue();
            // 数据上报
            boolean result = doUploadHistory(context, request);
            if (!result) {
                Logger.logDefault("DataEye SDK upload data fail!(H)");
                return false;
            }
            // 上报成功，删除DB中缓存的事件
            DbManager.getInstance().deleteHistory(db, rowId);
            Logger.logDefault("DataEye SDK upload data success!(H)");
        }
        return false;
    }

    /**
     * uploadCachedRecords with the stored application context.
     */
    public static synchronized boolean uploadAllCached(SQLiteDatabase db) {
        return uploadCachedRecords(appContext, db);
    }

    /**
     * Builds a full batch for the account and posts it; true only when the post succeeded. On a
     * failed post doUpload saves the batch as history; an exception while building is logged and
     * gives false.
     */
    public static synchronized boolean uploadAndClear(String accountId, SQLiteDatabase db, boolean onlySyncInRequest) {
        boolean result = false;
        try {
            UploadBatch request = buildUploadBatch(accountId, db, onlySyncInRequest, false);
            // 数据上报
            result = doUpload(request, db, false);
            if (result) {
                Logger.logDefault("DataEye SDK upload data success!(A)");
            } else {
                Logger.logDefault("DataEye SDK upload data fail!(A)");
            }
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(A) , reason:" + t.getMessage(), t);
        }
        return result;
    }

    /**
     * Uses the current account record, which fillDeviceInfo reads, so a current account must
     * exist.
     */
    public static UploadBatch buildUploadBatch(String accountId, SQLiteDatabase db, boolean onlySyncInRequest, boolean beforeLogin) {
        return buildUploadBatch(AccountManager.getCurrentAccount(), accountId, db, onlySyncInRequest, beforeLogin);
    }

    /** The batch with the attributes of the given account record. */
    static UploadBatch buildUploadBatch(AccountInfo account, String accountId, SQLiteDatabase db, boolean onlySyncInRequest, boolean beforeLogin) {
        UploadBatch request = new UploadBatch();
        // 设备、帐号、应用等基本信息
        fillDeviceInfo(request, beforeLogin, account);
        // 游戏事件
        fillSessionInfo(onlySyncInRequest, request);
        // 缓存中的游戏事件
        fillFromDatabase(accountId, db, beforeLogin, request);
        //注入appDetail信息
        attachAppDetail(request);
        return request;
    }

    /**
     * appDetails stays null unless the app detail hash changed since the last batch.
     */
    private static void attachAppDetail(UploadBatch request) {
        // App相关联的信息
        ArrayList appDetailInfos = getAppDetailIfChanged();
        request.appDetails = appDetailInfos;
    }

    /**
     * Logged-in batches take the account's events, payments and online records; before-login
     * batches skip those. Both kinds take the no-login events and online records. Each list is
     * attached only when non-empty, so absent parts stay null rather than empty.
     */
    private static void fillFromDatabase(String accountId, SQLiteDatabase db, boolean beforeLoginRequest, UploadBatch request) {
        DbManager.refresh();
        if (!beforeLoginRequest) {
            // 游戏事件
            ArrayList events = DbManager.getInstance().loadEvents(accountId, db);
            // 取出缓存
            if (events != null && events.size() > 0) {
                request.events = new ArrayList<>();
                request.events.addAll(events);
                events.clear();
            }
            // 充值记录
            ArrayList records = DbManager.getInstance().loadPayments(accountId, db);
            if (records != null && records.size() > 0) {
                request.payments = new ArrayList<>();
                request.payments.addAll(records);
                records.clear();
            }
            // 在线时长
            ArrayList onlines = DbManager.getInstance().loadOnlineRecords(accountId, db);
            if (onlines != null && onlines.size() > 0) {
                request.onlineRecords = new ArrayList<>();
                request.onlineRecords.addAll(onlines);
                onlines.clear();
            }
        }
        // 未登录前的游戏事件
        ArrayList eventsNoLogin = DbManager.getInstance().loadNoLoginEvents(db);
        if (eventsNoLogin != null && eventsNoLogin.size() > 0) {
            request.noLoginEvents = new ArrayList<>();
            request.noLoginEvents.addAll(eventsNoLogin);
            eventsNoLogin.clear();
        }
        // 未登录前的在线时长
        ArrayList onlineNoLogin = DbManager.getInstance().loadNoLoginOnlineRecords(db);
        if (onlineNoLogin != null && onlineNoLogin.size() > 0) {
            request.noLoginOnlineRecords = new ArrayList<>();
            request.noLoginOnlineRecords.addAll(onlineNoLogin);
            onlineNoLogin.clear();
        }
        // 清理掉无效的信息
        DbManager.getInstance().clearRecords(db, DbManager.clearCondition);
        // The clearRecords call comes after every load above, so the rows taken into this batch
        // were read before it runs.
        DbManager.refresh();
    }

    /**
     * When onlySyncInRequest is true the batch carries no sessions; otherwise one SessionInfo for
     * the current session, which needs a current account.
     */
    private static void fillSessionInfo(boolean onlySyncInRequest, UploadBatch request) {
        // Session信息
        if (!onlySyncInRequest) {
            request.sessions = new ArrayList<>();
            SessionInfo session = buildSessionInfo();
            request.sessions.add(session);
        }
    }

    /**
     * Posts a batch built with beforeLogin true, so it has no account fields, time info or account
     * rows, only no-login rows and device data. true goes as doUpload's third argument, which
     * skips the activation and register write-back.
     */
    public static synchronized boolean uploadBeforeLogin(SQLiteDatabase db) {
        boolean result = false;
        try {
            UploadBatch request = buildUploadBatch(AccountManager.getAccountId(), db, false, true);
            // 数据上报
            result = doUpload(request, db, true);
            if (result) {
                Logger.logDefault("DataEye SDK upload data success!(BL)");
            } else {
                Logger.logDefault("DataEye SDK upload data fail!(BL)");
            }
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(BL) , reason:" + t.getMessage(), t);
        }
        return result;
    }

    /**
     * Compares the hash saved in preferences with DeviceInfo.appDetailMd5; on a difference it
     * saves the new hash and returns DeviceInfo.appDetails, otherwise null. The hash is saved
     * before the post, so only this batch carries the list; if its post fails, the list goes into
     * history with the batch.
     */
    private static synchronized ArrayList getAppDetailIfChanged() {
        ArrayList list = null;
        String md5 = PreferenceStore.loadCurrent(appContext, "DC_AppDetail_MD5", "");
        if (!md5.equals(DeviceInfo.appDetailMd5)) {
            PreferenceStore.saveCurrent(appContext, "DC_AppDetail_MD5", DeviceInfo.appDetailMd5);
            list = DeviceInfo.appDetails;
        }
        return list;
    }

    /**
     * Posts the batch and records timing, network kind and size in UploadStats. A false post
     * result returns early, and that path and any exception both reach finally with result false,
     * saving the batch as a history row. The third argument is false from uploadAndClear and true
     * from uploadBeforeLogin; only when false are activation and register times written back from
     * timeInfo, which fillDeviceInfo sets only for logged-in batches.
     */
    private static boolean doUpload(UploadBatch request, SQLiteDatabase db, boolean onlySyncInRequest) {
        final long start = System.currentTimeMillis();
        boolean result = false;
        boolean wifi = Util.isWifi(appContext);
        try {

            // The stats tag follows the network state read before the post, not after it.
            if (!Util.postSucceeded(syncUrl, request)) {
                UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload", false, System
                        .currentTimeMillis() - start, request.toByteArray().length);
                return false;
            }
            // 统计一次数据上传成功
            UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload", true, System
                    .currentTimeMillis() - start, request.toByteArray().length);
            // 设置最近一次上传成功时间
            if (!onlySyncInRequest) {
                if (request.timeInfo.activateTime > 0) {
                    AccountManager.updateActTime(request.timeInfo.activateTime);
                }
                if (request.timeInfo.registerTime > 0) {
                    AccountManager.setRegisterTime(request.timeInfo.registerTime);
                }
            }
            // Stamped only on success.
            lastUploadTimeSec = Util.currentTimeSeconds();
            result = true;

        } catch (Throwable t) {
            // 统计一次数据上传失败
            UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload:" + t.getMessage(), false,
                    System.currentTimeMillis() - start, request.toByteArray().length);
            Logger.logDefaultError("Invoke CacheFactory.doUpload error, reason:" + t.getMessage(), t);
        } finally {
            if (!result) {
                // 缓存上报失败的数据
                DbManager.getInstance().cacheHistory(request, db);
            }

        }
        return result;
    }

    /**
     * Like doUpload but with no history fallback: a failed batch is not stored again, and its row
     * stays in the database because uploadCachedRecords deletes only after success. No account
     * times are written back.
     */
    private static boolean doUploadHistory(Context applicationContext, UploadBatch request) {
        final long start = System.currentTimeMillis();
        boolean result = false;
        boolean wifi = Util.isWifi(applicationContext);
        // 注：上报历史数据时，当网络切换时，失败则不重传
        try {
            if (!Util.postSucceeded(syncUrl, request)) {
                UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload", false, System
                        .currentTimeMillis() - start, request.toByteArray().length);
                return false;
            }
            // 统计一次数据上传成功
            UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload", true, System
                    .currentTimeMillis() - start, request.toByteArray().length);
            // 设置最近一次上传成功时间
            lastUploadTimeSec = Util.currentTimeSeconds();
            result = true;

        } catch (Throwable t) {
            // 统计一次数据上传失败
            UploadStats.record(wifi ? "_dc_oss_def_wifi" : "_dc_oss_def_mobi", "upload:" + t.getMessage(), false,
                    System.currentTimeMillis() - start, request.toByteArray().length);
            Logger.logDefaultError("Invoke CacheFactory.doUploadHistory error, reason:" + t.getMessage(), t);
        }
        return result;
    }

    /**
     * Seconds since the last successful post or, before any, since class load.
     */
    public static long getTimeSinceLastUpload() {
        return Util.currentTimeSeconds() - lastUploadTimeSec;
    }

    /**
     * An account record is needed in both modes, because roleName and roleId are read without the
     * beforeLogin check.
     */
    private static void fillDeviceInfo(UploadBatch request, boolean beforeLogin, AccountInfo account) {
        // 设备、帐号、应用等基本信息
        request.appId = DeviceInfo.appId;
        request.channelId = DeviceInfo.channelId;
        request.appVersion = DeviceInfo.appVersion;
        request.uid = AccountManager.getUid();
        // Account id and profile fields go in only for logged-in batches.
        if (!beforeLogin) {
            request.accountId = AccountManager.getAccountId();
            request.accountType = account.accountType;
            request.gender = account.gender;
            request.age = account.age;
            request.gameServer = account.gameServer;
            request.tags = account.tags;
        }
        request.platform = DeviceInfo.deviceInfo.platform;
        request.osVersion = DeviceInfo.deviceInfo.osVersion;
        request.deviceModel = DeviceInfo.deviceInfo.model;
        request.networkType = Util.getNetworkType(appContext);
        request.androidId = Util.getAndroidId(appContext);
        request.roleName = account.roleName;
        request.roleId = account.roleId;
        // 新增扩展字段
        request.extras = new HashMap<>();
        // Extras are rebuilt for each batch.
        request.extras.put("WIFIMAC", Util.getMacAddress(appContext));
        request.extras.put("IMEI", Util.getImei(appContext));
        request.extras.put("SIM_OPERATOR", Util.getSimOperator(appContext));
        request.extras.put("SIM_OPERATOR_ISO", Util.getSimOperatorIso(appContext));
        // Any reportMode other than 1 is labeled AFTER_LOGIN.
        request.extras.put("REPORTMODE", reportMode == 1 ? "DEFAULT" : "AFTER_LOGIN");
        request.extras.put("INVOKELOG", InterfaceCounter.toBitString());
        // First-start time in seconds, as set by resetSessionTimes.
        request.extras.put("SESSIONTIME", getFirstStartSec() + "");
        request.extras.put("TIMEZONE", Util.getTimeZone() + "");

        if (!beforeLogin) {
            // 时间信息
            TimeInfo time = new TimeInfo();
            // Activation and register times are stamped now only while AccountManager reports
            // none; full device info rides only with the activation time. doUpload writes these
            // back after a successful post.
            if (!AccountManager.isActive()) {
                time.activateTime = Util.currentTimeSeconds();
                request.deviceInfo = DeviceInfo.deviceInfo;
            }
            if (!AccountManager.isRegistered()) {
                time.registerTime = Util.currentTimeSeconds();
                time.registerSource = AccountManager.registerSource;
            }
            time.loginTime = account.loginTime;
            request.timeInfo = time;
        }
    }

    /**
     * Synchronous upload on the calling thread. In reportMode 2 a full upload waits until the
     * current account is logged in; with no current account it goes ahead, and onlySyncInRequest
     * skips the wait.
     */
    public static synchronized void upload(boolean onlySyncInRequest) {
        Logger.logDefault("Invoke CacheFactory.upload start [S]");
        if (!onlySyncInRequest && reportMode == 2 && AccountManager.getCurrentAccount() != null && !AccountManager.getCurrentAccount().loggedIn) {
            Logger.logDefault("Invoke UploadAsync ignored, because reportMode= AFTER_LOGIN and login=false");
            return;
        }
        if (onlySyncInRequest) {
            Logger.logDefault("DataEye SDK upload device active info!");
        }
        SQLiteDatabase db = null;
        try {
            db = DbManager.getHelper().openDatabase();
            // 上报未上报成功的数据
            boolean uploadAll = uploadAndClear(AccountManager.getAccountId(), db, onlySyncInRequest);
            // Stored history batches go out only after the fresh batch succeeded.
            if (uploadAll) {
                uploadAllCached(db);
            }
            DbManager.getHelper().closeDatabase(db);
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(S) , reason:" + t.getMessage(), t);
        } finally {
            if (db != null) {
                DbManager.getHelper().closeDatabase(db);
            }
        }
    }

    /**
     * Uses TaskExecutor.schedule rather than execute; a scheduling error is logged, and the finish
     * line is logged either way.
     */
    public static void addSyncInHistory() {
        try {
            SyncInHistoryTask syncTask = new SyncInHistoryTask();
            TaskExecutor.schedule(syncTask);
        } catch (Throwable t) {
            Logger.logDefaultError("Invoke addDCSyncInHistory error, reason:" + t.getMessage(), t);
        }
        Logger.logDefault("Invoke addDCSyncInHistory finish");
    }

    /**
     * Applies the same report-mode gate as upload on the caller's thread, then runs an UploadTask
     * on TaskExecutor; the lock covers only the check and the hand-off.
     */
    public static synchronized void uploadAsync(boolean onlySyncInRequest) {
        Logger.logDefault("Invoke CacheFactory.uploadAsync start [A]");
        try {
            if (!onlySyncInRequest && reportMode == 2 && AccountManager.getCurrentAccount() != null && !AccountManager.getCurrentAccount()
                    .loggedIn) {
                Logger.logDefault("Invoke UploadAsync ignored, because reportMode= AFTER_LOGIN and login=false");
                return;
            }
            if (onlySyncInRequest) {
                Logger.logDefault("DataEye SDK upload device active info!");
            }
            // 异步上传任务
            UploadTask task = new UploadTask(onlySyncInRequest);
            TaskExecutor.execute(task);
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(A) , reason" + t.getMessage(), t);
        }
    }

    /**
     * Sends only stored history batches, on the calling thread, with appContext for the network
     * check.
     */
    public static synchronized void uploadHistoryData() {
        Logger.logDefault("Invoke CacheFactory.uploadHistoryData start [SH]");
        SQLiteDatabase db = null;
        try {
            db = DbManager.getHelper().openDatabase();
            // 上报输入历史
            uploadAllCached(db);
            DbManager.getHelper().closeDatabase(db);
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(SH) , reason:" + t.getMessage(), t);
        } finally {
            if (db != null) {
                DbManager.getHelper().closeDatabase(db);
            }
        }
    }

    /**
     * Hands an UploadHistoryTask to TaskExecutor; scheduling errors are logged, not thrown.
     */
    public static synchronized void uploadHistoryDataAsync() {
        Logger.logDefault("Invoke CacheFactory.uploadHistoryDataAsync start [A]");
        try {
            // 异步上传任务
            UploadHistoryTask task = new UploadHistoryTask();
            TaskExecutor.execute(task);

        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(A) , reason" + t.getMessage(), t);
        }
    }

    /**
     * Hands an UploadBeforeLoginTask to TaskExecutor; scheduling errors are logged, not thrown.
     */
    public static synchronized void uploadBeforeLoginEventAsync() {
        Logger.logDefault("Invoke CacheFactory.uploadBeforeLoginEventAsync start [BL]");
        try {
            // 异步上传任务
            UploadBeforeLoginTask task = new UploadBeforeLoginTask();
            TaskExecutor.execute(task);
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(BL) , reason" + t.getMessage(), t);
        }
    }

    /**
     * 网络环境改变时，需要把历史数据上传
     */
    public static synchronized void uploadOnNetworkChange(Context context) {
        // Initializes DbManager from the passed context and uses it for the network check instead
        // of appContext, which stays null until setAppContext or init has run.
        Logger.logDefault("Invoke CacheFactory.uploadHistoryDataWhenNetworkChange start [N]");
        SQLiteDatabase db = null;
        try {
            DbManager.init(context);
            db = DbManager.getHelper().openDatabase();

            // 上报输入历史
            uploadCachedRecords(context, db);
            DbManager.getHelper().closeDatabase(db);
        } catch (Throwable t) {
            Logger.logDefaultError("DataEye SDK upload data error(N) , reason" + t.getMessage(), t);
        } finally {
            if (db != null) {
                DbManager.getHelper().closeDatabase(db);
            }
        }
    }

    /**
     * Starts a level from zero: the timer moves to now and that level's stored total is removed.
     */
    public static void startLevelTimer(int level) {
        levelStartMs = System.currentTimeMillis();
        String key = "DC_SPENDTIMEINLEVELS_" + level;
        PreferenceStore.remove(key);
    }

    /**
     * Stored total plus the time since levelStartMs, without saving. A negative span after a clock
     * change adds nothing. Example: 5000 ms stored and a timer started 2000 ms ago gives 7000.
     */
    public static long getLevelSpentTime(int level) {
        long sum = 0;
        String key = "DC_SPENDTIMEINLEVELS_" + level;
        sum = PreferenceStore.getLong(key, 0L);
        long curr = System.currentTimeMillis();
        long period = curr - levelStartMs;
        if (period > 0) {
            sum += period;
        }
        return sum;
    }

    /**
     * Same sum as getLevelSpentTime, written back to preferences; the level timer restarts from
     * now, so the next save adds only the time since this one.
     */
    public static void saveLevelSpentTime(int level) {
        long sum = 0;
        String key = "DC_SPENDTIMEINLEVELS_" + level;
        sum = PreferenceStore.getLong(key, 0L);
        long curr = System.currentTimeMillis();
        long period = curr - levelStartMs;
        // A negative span is skipped, but the timer still moves to now.
        if (period > 0) {
            sum += period;
        }
        PreferenceStore.putLong(key, sum);
        levelStartMs = curr;
    }

    /**
     * Endpoint for every batch post, both fresh and history.
     */
    static String syncUrl = Util.serverUrl("https://collector.example/sync");
    /**
     * All three must be granted for init to proceed.
     */
    static final String[] requiredPermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE"};

}
