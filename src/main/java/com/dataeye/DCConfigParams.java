/*
 * Holds the online config parameters in a static map loaded from a Base64-encoded ConfigPayload
 * kept in preferences under "DC_CONFIGPARAMS", with its etag under "DC_ETAG". update posts
 * ConfigUpdateTask to the worker thread. On success that task calls saveConfig, which writes both
 * entries and reruns init to reload the map, and then it fires the listeners. The typed getters
 * return defaultValue while the map is null or when a value is missing or cannot be parsed.
 */
package com.dataeye;

import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.model.ConfigPayload;
import com.dataeye.serial.ByteReader;
import com.dataeye.cache.CacheUploader;
import com.dataeye.core.WorkerThread;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.cache.DCUpdateCallback;
import com.dataeye.core.Util;

import java.util.Map;
import com.dataeye.cache.DeviceInfo;

/**
 * 在线配置参数接口。调用update()刷新配置后，可通过getParameterXxx()读取配置值。
 */
public class DCConfigParams {

    /**
     * Each listener is a single static slot: setting it replaces the previous one, and
     * ConfigUpdateTask calls it on the worker thread after a successful save.
     */
    static ConfigParamsUpdateListener updateListener = null;
    static DCUpdateCallback dcUpdateListener = null;
    private static Map parameters = null;

    public static void setConfigParamsUpdateListener(ConfigParamsUpdateListener l) {
        updateListener = l;
    }

    public static void setDCUpdateListener(DCUpdateCallback l) {
        dcUpdateListener = l;
    }

    /**
     * 在后台线程向服务器请求刷新数据，刷新成功后如果有回调，则调用回调。
     * 请务必保证回调函数是异步的，否则可能导致DataEye SDK线程阻塞。
     */
    public static void update() {
        // Posting returns at once, and the call is counted only when the SDK is initialised.
        WorkerThread.getHandler().post(new ConfigUpdateTask());

        if (CacheUploader.initialized) {
            InterfaceCounter.addInvoke("DCConfigParams_update");
        }
    }

    public static String getParameterString(String key, String defaultValue) {
        if (parameters != null) {
            String value = (String) parameters.get(key);
            // An empty stored value counts as missing and yields defaultValue.
            return (TextUtils.isEmpty(value)) ? (defaultValue) : (value);
        } else {
            return defaultValue;
        }
    }

    public static long getParameterLong(String key, long defaultValue) {
        if (parameters != null) {
            String value = (String) parameters.get(key);
            try {
                // A null or non-numeric value makes parseLong throw, so "12a" returns
                // defaultValue.
                return Long.parseLong(value);
            } catch (Throwable t) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取一个int类型的配置数据
     *
     * @param key
     *            预定义的Key值
     * @param defaultValue
     *            值获取失败时，返回此值
     * @return 专属数据
     */
    public static int getParameterInt(String key, int defaultValue) {
        if (parameters != null) {
            String value = (String) parameters.get(key);
            try {
                // Values outside int range also fall back: "3000000000" makes parseInt throw and
                // returns defaultValue.
                return Integer.parseInt(value);
            } catch (Throwable t) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static boolean getParameterBoolean(String key, boolean defaultValue) {
        if (parameters != null) {
            String value = (String) parameters.get(key);
            // Matching ignores case: "ON", "yes" and "1" give true, and "Off", "no" and "0" give
            // false. Anything else goes through Boolean.parseBoolean, so "TRUE" gives true and
            // "maybe" gives false, whatever defaultValue is.
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else if ("on".equals(value.toLowerCase()) || "yes".equals(value.toLowerCase())
                    || "1".equals(value.toLowerCase())) {
                return true;
            } else if ("off".equals(value.toLowerCase()) || "no".equals(value.toLowerCase())
                    || "0".equals(value.toLowerCase())) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } else {
            return defaultValue;
        }
    }

    static String getEtag() {
        // The empty string is returned until saveConfig has stored an etag.
        return PreferenceStore.getString("DC_ETAG", "");
    }

    public static void init() {
        try {
            String raw = PreferenceStore.getString("DC_CONFIGPARAMS", "");
            // With nothing stored, parameters keeps its earlier value, which is null until a
            // payload has been loaded.
            if (!TextUtils.isEmpty(raw)) {
                byte[] data = Base64.decode(raw, Base64.DEFAULT);
                ByteReader reader = new ByteReader(data);
                ConfigPayload payload = new ConfigPayload();
                payload.readFrom(reader);
                parameters = payload.parameters;
            }
            // Device info is collected on every init, including the reload that saveConfig
            // triggers.
            DeviceInfo.collectDeviceInfo(CacheUploader.getAppContext());
        } catch (Throwable t) {
            // On failure the error is logged and parameters keeps whatever it held before.
            Logger.logDefaultError("DCconfigParams init error , reason:" + t.getMessage(), t);
        }
    }

    static void saveConfig(ConfigPayload payload) {
        // Both entries are written before init reads "DC_CONFIGPARAMS" back, so the reloaded map
        // reflects this payload.
        PreferenceStore.putString("DC_ETAG", payload.etag);
        PreferenceStore.putString("DC_CONFIGPARAMS", Base64.encodeToString(payload.toByteArray(),
                Base64.DEFAULT));
        init();
    }
}
