/*
 * Builds EventRecord objects for custom events and hands them to CacheUploader. Instant events
 * (onEvent, onEventCount, onEventDuration) get eventTime and sendTime in seconds and go through
 * cacheRecord. Paired events store a record with storeRecord under "DC_Event_" plus the name, with
 * "_" plus a flag in the flagged forms, and the matching end rebuilds the same key for loadRecord,
 * so begin and end must use the same id and flag. Names and flags are truncated to 36 characters
 * before keys are built. Calls are counted only for non-empty ids without the "_DESelf_" prefix
 * and only once initialized, which keeps the SDK's own events out of the counts.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.model.EventRecord;
import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;
import com.dataeye.core.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义事件统计接口。
 */
public class DCEvent {

    /**
     * The record is cached even for an empty id or before initialisation; only the counting is
     * guarded.
     */
    public static void onEvent(String eventId) {
        EventRecord record = new EventRecord();
        // Ids longer than 36 characters are cut, so two ids sharing their first 36 characters are
        // recorded under the same name.
        record.name = Util.truncate(eventId, 36);
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEvent");
                }
            }
        }
    }

    /**
     * 有统计需求的事件，可自定义参数，通过自定义参数来分析玩家行为。使用Map来传递参数。如下：
     * {@code Map map = new HashMap();
     *     map.put("item_id", "3001");
     *     DCEvent.onEvent("item_purchase", map);}
     *
     * @param eventId
     *            事件ID
     * @param params
     *            事件的自定义参数
     */
    public static void onEvent(String eventId, Map params) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        // The caller's map is assigned here, not copied.
        record.params = params;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEvent");
                }
            }
        }
    }

    /**
     * 有统计需求的事件，可自定义参数，通过自定义参数来分析玩家行为。使用字符串来传递参数。如下：
     * {@code DCEvent.onEvent("item_purchase", "item_id_3001");}
     *
     * @param eventName
     *            事件ID
     * @param eventLabel
     *            事件标签，以事件ID为键记录
     */
    public static void onEvent(String eventName, String eventLabel) {
        EventRecord record = new EventRecord();
        Map params = new HashMap();

        // The label is keyed by the full event name while record.name is truncated, so
        // onEvent("level", "level:1") records params {level=level:1}.
        params.put(eventName, eventLabel);
        record.name = Util.truncate(eventName, 36);
        record.params = params;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventName)) {
            if (!eventName.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEvent");
                }
            }
        }

    }

    /**
     * 有统计需求的事件，记录事件发生的次数。如下：
     * {@code DCEvent.onEventCount("item_purchase", 1);}
     *
     * @param eventName
     *            事件ID
     * @param count
     *            发生次数
     */
    public static void onEventCount(String eventName, int count) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventName, 36);
        Map params = new HashMap();
        // The count travels as a string under "_DESelf_Count", so a count of 5 becomes "5".
        params.put("_DESelf_Count", String.valueOf(count));
        record.params = params;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventName)) {
            if (!eventName.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventCount");
                }
            }
        }
    }

    /**
     * 有时长统计需求的事件，除了记录事件发生的次数之外，还会记录该事件发生的时长。
     *
     * @param eventId
     *            游戏事件ID
     * @param duration
     *            事件持续时间
     */
    public static void onEventDuration(String eventId, long duration) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        // The duration is stored as given, and its unit is whatever the caller uses.
        record.duration = duration;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventDuration");
                }
            }
        }
    }

    /**
     * 有时长统计需求的事件，除了记录事件发生的次数之外，还会记录该事件发生的时长。
     * <p>
     * 事件标签以事件ID为键记录在自定义参数中。
     *
     * @param eventId
     *            游戏事件ID
     * @param eventLabel
     *            属性ID取值（如eventId=”level”，第一关属性ID=”level:1”，则 eventLabel = level:1）
     * @param duration
     *            事件持续时间
     */
    public static void onEventDuration(String eventId, String eventLabel, long duration) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        record.duration = duration;
        Map params = new HashMap();
        // As in the label form of onEvent, the label is keyed by the untruncated eventId.
        params.put(eventId, eventLabel);
        record.params = params;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventDuration");
                }
            }
        }
    }

    /**
     * 有时长统计需求的事件，除了记录事件发生的次数之外，还会记录该事件发生的时长。
     *
     * @param eventId
     *            游戏事件ID
     * @param params
     *            事件自定义属性
     * @param duration
     *            事件持续时间
     */
    public static void onEventDuration(String eventId, Map params, long duration) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        record.duration = duration;
        record.params = params;
        record.eventTime = Util.currentTimeSeconds();
        record.sendTime = Util.currentTimeSeconds();
        CacheUploader.cacheRecord(record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventDuration");
                }
            }
        }
    }

    /**
     * 事件计算器开始。与下面的DCEvent.onEventEnd匹配使用，一起放在程序中标识一个事件的开始和结束。再加上游戏账号，即可统计当前账号的事件次数和时间。
     *
     * @param eventId
     *            事件ID
     */
    public static void onEventBegin(String eventId) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        // onEventBegin("boss") stores its record under "DC_Event_boss", and onEventEnd("boss")
        // rebuilds exactly that key.
        CacheUploader.storeRecord("DC_Event_" + record.name, record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventBegin");
                }
            }
        }
    }

    /**
     * 事件计算器结束。与DCEvent.onEventBegin匹配使用，一起放在程序中标识一个事件的开始和结束。再加上游戏账号，即可统计当前账号的事件次数和时间。
     *
     * @param eventId
     *            事件ID
     */
    public static void onEventEnd(String eventId) {

        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);

        // loadRecord receives the rebuilt key and a fresh record carrying only the name.
        CacheUploader.loadRecord("DC_Event_" + record.name, record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventEnd");
                }
            }
        }
    }

    /**
     * 事件计算器开始。与下面的DCEvent.onEventEnd匹配使用，一起放在程序中标识一个事件的开始和结束。再加上游戏账号，即可统计当前账号的事件次数和时间。
     *
     * @param eventId
     *            事件ID
     * @param params
     *            事件的自定义参数
     */
    public static void onEventBegin(String eventId, Map params) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        record.params = params;
        // This overload puts the begin time, in seconds, into the duration field of the stored
        // record.
        record.duration = Util.currentTimeSeconds();
        CacheUploader.storeRecord("DC_Event_" + record.name, record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventBegin");
                }
            }
        }
    }

    /**
     * 事件计算器开始。与DCEvent.onEventEnd(eventId, flag)或DCEvent.onEventEnd(eventId, params, flag)匹配使用，
     * 以事件ID和标记一起区分同一事件的不同实例。
     *
     * @param eventId
     *            事件ID
     * @param params
     *            自定义参数
     * @param flag
     *            区分同一事件不同实例的标记，结束时需传入相同的值
     */
    public static void onEventBegin(String eventId, Map params, String flag) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        record.params = params;
        // The flag is also truncated to 36 characters; id "_DESelf_Level" with flag "4" gives
        // "DC_Event__DESelf_Level_4", which is how DCAccount.setLevel pairs its level events.
        CacheUploader.storeRecord("DC_Event_" + record.name + "_" + Util.truncate(flag, 36),
                record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventBegin");
                }
            }
        }
    }

    /**
     * 事件计算器结束。与DCEvent.onEventBegin(eventId, params, flag)匹配使用。
     *
     * @param eventId
     *            事件ID
     * @param flag
     *            开始时传入的标记
     */
    public static void onEventEnd(String eventId, String flag) {
        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        // The flag is truncated the same way as in onEventBegin, so the same id and flag reproduce
        // the stored key.
        CacheUploader.loadRecord("DC_Event_" + record.name + "_" + Util.truncate(flag, 36),
                record);

        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventEnd");
                }
            }
        }
    }

    /**
     * 事件计算器结束。与DCEvent.onEventBegin(eventId, params, flag)匹配使用。
     *
     * @param eventId
     *            事件ID
     * @param params
     *            事件的自定义参数
     * @param flag
     *            开始时传入的标记
     */
    public static void onEventEnd(String eventId, Map params, String flag) {

        EventRecord record = new EventRecord();
        record.name = Util.truncate(eventId, 36);
        // The parameters given at end time are set on the record passed to loadRecord.
        record.params = params;
        CacheUploader.loadRecord("DC_Event_" + record.name + "_" + Util.truncate(flag, 36),
                record);
        if (!TextUtils.isEmpty(eventId)) {
            if (!eventId.startsWith("_DESelf_")) {
                if (CacheUploader.initialized) {
                    InterfaceCounter.addInvoke("DCEvent_onEventEnd");
                }
            }
        }

    }

    /**
     * 登录前事件统计，仅在上报模式为2且尚未登录时生效
     */
    public static void onEventBeforeLogin(String eventId, Map params, long duration) {
        // A null current account is treated as the SDK not being initialised.
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCEvent.onEventBeforeLogin() fail , DataEye SDK need init first!");
            return;
        }
        // Recorded only in reportMode 2 while the current account's loggedIn flag is false;
        // otherwise the call is just logged.
        if (CacheUploader.reportMode == 2
                && AccountManager.getCurrentAccount() != null
                && !AccountManager.getCurrentAccount().loggedIn) {

            EventRecord record = new EventRecord();
            // All such events share this fixed name, and the caller's id travels in params.
            record.name = "_DESelf_BeforeLogin_Event";
            if (params != null) {
                // A caller-supplied map is modified in place by adding the id under
                // "_DESelf_BeforeLogin_Event"; a null map is replaced with a new one.
                params.put("_DESelf_BeforeLogin_Event", eventId);
            } else {
                params = new HashMap();
                params.put("_DESelf_BeforeLogin_Event", eventId);
            }
            record.duration = duration;
            record.params = params;
            record.eventTime = Util.currentTimeSeconds();
            record.sendTime = Util.currentTimeSeconds();
            // These records go to a separate cache through cacheNoLoginRecord, and an asynchronous
            // upload is started straight away.
            CacheUploader.cacheNoLoginRecord(record);
            CacheUploader.uploadBeforeLoginEventAsync();
            if (!TextUtils.isEmpty(eventId)) {
                if (!eventId.startsWith("_DESelf_")) {
                    if (CacheUploader.initialized) {
                        InterfaceCounter.addInvoke("DCEvent_onEventBeforeLogin");
                    }
                }
            }
        } else {
            Logger.logDefaultTrace("Invoke DCEvent.OnEventBeforeLogin ignored,  must invoke it  before invoke DCAccount.login");
        }

    }
}
