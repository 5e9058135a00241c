package com.dataeye.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * 账号缓存
 */
public class AccountManager {

    public static String deidDir = "";
    public static String uidDir = "";
    public static String fallbackUidDir = "";
    public static String uidKey = "uid";
    public static String oidKey = "oid";
    // 存放当前最新的uid和激活时间
    public static String uid = "";
    /**
     * A value of 0 means not yet activated.
     */
    public static int actTime = 0;

    /**
     * 初始化uid和oid的存储目录
     */
    private static void initDirs(Context context) {
        // The uid and oid paths are empty until this runs, so it must come before any load or
        // persist.
        String cachePath = context.getApplicationContext().getPackageName();
        if (AppUtils.hasExternalStorage()) {
            deidDir = AppUtils.getExternalDir(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + cachePath + File.separator;
        } else {
            deidDir = AppUtils.getInternalDir(context) + File.separator + ".SystemService" + File.separator + "DEID" + File.separator + cachePath + File.separator;
        }
        AppUtils.makeDirs(deidDir);
        // uid directory
        uidDir = AppUtils.getExternalDir(context) + File.separator + ".SystemService" + File.separator + DeviceInfo.appId + File.separator;
        AppUtils.makeDirs(uidDir);
        // fallback uid directory
        fallbackUidDir = AppUtils.getInternalDir(context) + File.separator + ".SystemService" + File.separator + DeviceInfo.appId + File.separator;
        AppUtils.makeDirs(fallbackUidDir);
    }

    public static void initAccount(Context context) {

        Logger.log("AccountFactory init context-------------" + context);
        // 初始化路径
        initDirs(context);

        // The stored form is "uid|actTime". A value without '|' makes the [1] index throw, and a
        // non-numeric time makes valueOf throw.
        String[] uidAndActTime = loadUidAndActTime(context);
        uid = uidAndActTime[0];
        actTime = Integer.valueOf(uidAndActTime[1]);
        // Only this entry point starts LoginTask and reports the app list when the account is not
        // yet activated.
        startScheduler();

        Logger.log("isActive uid=" + uid + "; actTime= " + actTime);
        if (!isActive()) {
            // 未激活时上报应用列表
            String eventName = "_DESelf_App_List";
            HashMap<String, String> params = new HashMap<String, String>();
            String appList = DeviceInfo.getAppList(context);
            params.put("appList", appList);
            EventTracker.trackEvent(eventName, params);

            CacheFactory.setFirstStart(true);
        }
    }

    public static void initForAppService(Context context) {
        initDirs(context);
        Logger.log("MonitorService initByAppService ---------------- context : " + context);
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

    public static void updateActTime(int activeTime) {
        String uuid = uid;
        String uidAndActTime = uuid + "|" + activeTime;
        // 存储最新的Uid和激活时间到PreferenceStore
        String preferenceKey = DeviceInfo.appId + "_"
                + "DC_UID_ActTime";
        // The preference is written first, then the file, then memory, so a failure part way
        // leaves the stored copies ahead of actTime.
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
        LoginTask.start();
    }

    private static String[] loadUidAndActTime(Context context) {
        String uidAndActTime = null;

        Logger.log("MonitorService initUIDAndActTime 11111111 context : " + context);
        // PreferenceStore
        String preferenceKey = DeviceInfo.appId + "_"
                + "DC_UID_ActTime";
        uidAndActTime = PreferenceStore.getString(preferenceKey,
                null);

        // Lookup order is preference, then file, then a new uid with time 0. Whatever is found
        // ends up in both stores.
        if (TextUtils.isEmpty(uidAndActTime)) {
            // 从文件中读取uid
            uidAndActTime = loadUidFromFile();
            if (TextUtils.isEmpty(uidAndActTime)) {
                Logger.log("MonitorService initUIDAndActTime 22222222 context : " + context);
                // 生成新的uid 默认激活时间为0
                // 获取service 的 context
                Context appServiceContext = CacheFactory.getServiceContext();
                String newUid = null;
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
            Logger.log("MonitorService initUIDAndActTime 3333333333 context : " + context);
        } else {
            Logger.log("MonitorService initUIDAndActTime 444444444444 context : " + context);
            // 如果 Preference 存在uid, 则更新文件缓存
            persistUid(uidAndActTime);
        }

        // 解析uid和激活时间
        String[] uidAndActTimeArray = uidAndActTime.split("\\|");
        return uidAndActTimeArray;
    }

    private static void persistUid(String text) {
        if (AppUtils.hasExternalStorage()) {
            AppUtils.writeFile(uidDir + uidKey,
                    text);
        } else {
            AppUtils.writeFile(fallbackUidDir + uidKey,
                    text);
        }
    }

    private static String loadUidFromFile() {
        if (AppUtils.hasExternalStorage()) {
            // This also sets the static uid to the raw "uid|actTime" text, until initAccount or
            // initForAppService replaces it.
            uid = AppUtils.readFile(uidDir + uidKey);
        } else {
            uid = AppUtils.readFile(fallbackUidDir + uidKey);
        }
        return uid;
    }

    private static void persistOid(String text) {
        AppUtils.writeFile(deidDir + oidKey,
                text);
    }

    private static String loadOid() {
        String oidFromFile = null;
        oidFromFile = AppUtils.readFile(deidDir + oidKey);
        return oidFromFile;
    }

    /**
     * 生成uid：mac地址 + 设备识别码 经哈希得到，两者都不可用时使用备用id
     *
     * @return uid
     */
    public static String generateUid(Context context) {
        Logger.log("MonitorService generateUID context : " + context);
        String uid = null;
        String deidSeed = null;
        // mac地址
        String mac = AppUtils.getMacAddress(context);
        // 设备唯一识别码
        String deviceCode = AppUtils.getDeviceId(context);
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = AppUtils.getDeviceId(context);
        }

        // 系统设备id
        String deviceInfo = null;
        // One usable MAC or device code is enough. A null half is concatenated as the text "null".
        if ((!TextUtils.isEmpty(mac) && !"00:00:00:00:00:00".equals(mac)) || (!TextUtils.isEmpty(deviceCode) && !"0000000000000".equals(deviceCode) && !"0".equals(deviceCode))) {
            deviceInfo = mac + deviceCode;
            deidSeed = AppUtils.hash(deviceInfo);
        } else {
            deidSeed = generateFallbackId();
        }
        uid = "TV" + deidSeed;
        return uid;
    }

    public static String generateFallbackId() {
        String oidFromFile = loadOid();
        // A saved oid is reused, so the fallback id stays stable while its file exists.
        if (!TextUtils.isEmpty(oidFromFile)) {
            return oidFromFile;
        }
        Random random = new Random();
        int rand = random.nextInt(1000);
        // The current millis plus a random 0 to 999 are hashed. The result is saved so later calls
        // return the same id.
        String oid = AppUtils.hash(System.currentTimeMillis() + "" + rand);
        // 保存oid到文件
        persistOid(oid);
        return oid;
    }
}
