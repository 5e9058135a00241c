package com.dataeye.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dataeye.message.DeviceInfoData;

import java.util.List;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.Logger;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.core.Util;
import com.dataeye.core.WorkerThread;

public class DCProject {
    public static boolean initialized = false;
    public static String appVersion = "";
    public static String appId = "";
    public static String channelId = "";
    public static DeviceInfoData deviceInfo = null;
    private final static String[] requiredPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
    };

    public static void init(Context context, String appId, String channelId) {
        // Both values must be non-empty; if either is empty, neither argument is used.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            DCProject.appId = appId;
            DCProject.channelId = channelId;
        }
        // A non-empty channel from the file (2) or from readChannelId (1) overrides the channel
        // passed in; other non-zero values read nothing.
        if (DCConfig.channelSource != 0) {
            String iniChannelId = "";
            if (DCConfig.channelSource == 2) {
                iniChannelId = ChannelReader.readChannelIdFromFile(context);
            } else if (DCConfig.channelSource == 1) {
                iniChannelId = ChannelReader.readChannelId(context);
            }
            if (!TextUtils.isEmpty(iniChannelId)) {
                DCProject.channelId = iniChannelId;
            }
        }
        //AppId没配置（或没有有效配置）
        if (TextUtils.isEmpty(DCProject.appId)) {
            // A channel set above is kept; the check below loads the manifest's when there is none.
            loadAppId(context);
            if (TextUtils.isEmpty(DCProject.appId)) {
                initialized = false;
                Logger.logDefaultTrace("DataEye SDK init fail , Please check APPID in AndroidManifest.xml. ");
                return;
            } else {
                // A length other than 32 only logs a warning; init still continues.
                if (DCProject.appId.length() != 32) {
                    Logger.logDefaultTrace("Warning: maybe APPID configuration error , please check it!");
                }
            }
        }
        //ChannelId没配置（或没有有效配置）
        if (TextUtils.isEmpty(DCProject.channelId)) {
            loadChannelId(context);
            if (TextUtils.isEmpty(DCProject.channelId)) {
                initialized = false;
                Logger.logDefaultTrace("DataEye SDK init fail , Please check CHANNELID in AndroidManifest.xml. ");
                return;
            }
        }

        // initialized becomes true as soon as the work is posted, before InitRunnable has run on
        // the worker.
        CacheFactory.init(context, DCProject.appId, DCProject.channelId);
        WorkerThread.getHandler().post(new InitRunnable(context));
        initialized = true;
        Logger.logDefault("DCProject init successful!");
    }

    public static void setVersion(String version) {
        try {
            Logger.logDefault("Invoke DCProject.setVersionFromUser setVersion = " + version);
            if(!TextUtils.isEmpty(version)) {
                // Only a non-empty version is stored; appVersion is re-read below in every case.
                PreferenceStore.saveCurrent(CacheUploader.getAppContext(), "DC_APPVERSION", version);
            }
            appVersion = DeviceInfo.appVersion = Util.getAppVersion(CacheUploader.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collectDeviceInfo(Context context) {
        deviceInfo = new DeviceInfoData();
        // Only the MAC address and IMEIs are blanked; all other device fields are still collected.
        if (DCConfig.disableDeviceInfo) {
            deviceInfo.macAddress = "";
            deviceInfo.imei = "";
            deviceInfo.imei2 = "";
        } else {
            deviceInfo.macAddress = Util.getMacAddress(context);
            Logger.logDefault("mac:" + deviceInfo.macAddress);
            List<String> imeis = ImeiReader.readImeis(context);
            deviceInfo.imei = (imeis != null && imeis.size() > 0) ? imeis.get(0) + "" : "";
            Logger.logDefault("imei:" + deviceInfo.imei);
            // The second IMEI is used only when exactly two are returned.
            deviceInfo.imei2 = (imeis != null && imeis.size() == 2) ? imeis.get(1) + "" : "";
            Logger.logDefault("imei2:" + deviceInfo.imei2);
        }
        deviceInfo.sdkVersion = SdkMeta.getSdkVersion();
        deviceInfo.osVersion = Util.getOsVersion();
        deviceInfo.model = Util.getBrand();
        deviceInfo.resolution = Util.getResolution(context);
        deviceInfo.language = Util.getLanguage();
        deviceInfo.timeZone = Util.getTimeZone();
        deviceInfo.carrier = Util.getSimOperator(context);
        deviceInfo.ipAddress = Util.getIpAddress(context);
        deviceInfo.cpuAbi = Util.getCpuAbi();
        deviceInfo.androidId = Util.getAndroidId(context);
        // "ADR".equals("U3D") is always false, so location depends only on the permission check.
        if (Util.hasPermissions(context, requiredPermissions)
                && !"ADR".equals("U3D")) {
            String[] addressData = LocationUtil.getLocation(context);
            // On null, latitude and longitude keep their default values.
            if (addressData != null) {
                deviceInfo.latitude = addressData[0];
                deviceInfo.longitude = addressData[1];
            }
        }
    }

    /**
     * 加载渠道号
     */
    public static void loadChannelId(Context context) {
        String ch = readMetaData(context, "DC_CHANNEL");
        if (TextUtils.isEmpty(ch)) {
            // A missing or blank value is stored as "" rather than null.
            channelId = "";
        } else {
            channelId = ch;
        }
    }

    /**
     * 加载应用app id
     */
    public static void loadAppId(Context ctx) {
        // May store null; the TextUtils.isEmpty checks in init treat null as empty.
        appId = readMetaData(ctx, "DC_APPID");
    }

    /**
     * 读取meta-data信息
     */
    private static String readMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; the resulting exception is
            // caught and null is returned. Non-string values are converted with toString and
            // trimmed.
            Object v = info.metaData.get(key);
            return v == null ? null : v.toString().trim();
        } catch (Exception e) {
            return null;
        }
    }
}
