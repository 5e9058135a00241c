/*
 * Setup and lifecycle entry points. initConfig hands the app and channel ids to
 * CacheUploader.init. onResume repeats init with null ids and only refreshes and starts a session
 * once initialized is true. onPause records the last session and starts a PauseReporter, and
 * onKillProcessOrExit ends the session and uploads. Both reportError overloads honour the online
 * switch "DESelf_Key_ForBidReportError" and send the error as a "_DESelf_UserDefined_ErrorReport"
 * event through DCEvent.
 */
package com.dataeye;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.ErrorEventBuilder;
import com.dataeye.cache.SessionTracker;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;
import com.dataeye.cache.PauseReporter;
import com.dataeye.core.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐使用方式： DCAgent 类是用于SDK初始化和游戏免费统计业务的主要接口，请在应用启动时调用 initConfig 函数，
 * 并在 Activity 的onResume和onPause函数里调用onResume和onPause函数。
 */
public class DCAgent {

    /**
     * 设置报告数据方式，
     *
     * @param reportMode
     *            1 : 将在账号登录后开始统计账号相关数据
     *            2 : 立即开始统计账号相关数据
     */
    public static void setReportMode(int reportMode) {
        // Only 2 selects immediate account statistics; any other value, including invalid ones,
        // becomes 1, under which DCAccount.login is ignored.
        if (reportMode == 2) {
            CacheUploader.reportMode = 2;
        } else {
            CacheUploader.reportMode = 1;
        }
        InterfaceCounter.addInvoke("DCAgent_setReportMode");
    }

    /**
     * 初始化DataEye SDK，为避免数据丢失，必须确保最早调用此接口。
     *
     * @param context
     *            ：入口Activity对象
     * @param appId
     *            ：游戏在DataEye系统上注册得到的AppId
     * @param channelId
     *            ： 推广渠道 ， 请针对不同的发行地设置不同的渠道,将游戏发布到各应用商店时，需赋予其相应的推广渠道
     */
    public static void initConfig(Context context, String appId, String channelId) {
        try {
            // Init failures are logged rather than rethrown, and the call is counted either way.
            CacheUploader.init(context, appId, channelId);
        } catch (Exception e) {
            Logger.logDefaultError("DataEye SDK init error , reason:" + e.getMessage(), e);
        }
        InterfaceCounter.addInvoke("DCAgent_initConfig");
    }

    /**
     * 是否输出调试日志。默认关闭，调试时打开DebugMode可以在日志中看到SDK运行日志。调试完成后，请务必设置为false。
     */
    public static void setDebugMode(boolean debug) {
        // Only toggles Logger.infoEnabled, and this call is not counted.
        Logger.infoEnabled = debug;
    }

    /**
     * 设置游戏版本，例如V1.0、V2.0
     *
     * @param version
     *            游戏版本，为空时忽略
     */
    public static void setVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            // An empty version keeps the earlier value of CacheUploader.extraParams.
            CacheUploader.extraParams = version;
        }
        InterfaceCounter.addInvoke("DCAgent_setVersion");
    }

    // Activity.onResume回调
    public static void onResume(Context applicationContext) {
        try {
            // Init runs on every resume with null ids, and every Throwable is swallowed, so
            // onResume never throws into the host Activity.
            CacheUploader.init(applicationContext, null, null);
            if (CacheUploader.initialized) {
                CacheUploader.refreshSessionIfExpired();
                SessionTracker.startSession();
            }
        } catch (Throwable e) {
            // ignore
        }
        InterfaceCounter.addInvoke("DCAgent_onResume");
    }

    // Activity.onPause回调
    public static void onPause(Context context) {
        if (CacheUploader.initialized) {
            // The last session is updated before the PauseReporter thread starts.
            CacheUploader.updateLastSession();
            PauseReporter pauseReporter = new PauseReporter(context);
            pauseReporter.start();
        }
        InterfaceCounter.addInvoke("DCAgent_onPause");
    }

    // 结束Session并上报数据
    public static void onKillProcessOrExit() {
        SessionTracker.endSession();
        // From API 14 on, the upload is started asynchronously; on older releases it runs on the
        // calling thread. With a current account, pending data is uploaded with a flag telling
        // whether the account is non-empty; without one, only history data is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (AccountManager.getCurrentAccount() != null) {
                CacheUploader.uploadAsync(!AccountManager.isAccountEmpty());
            } else {
                CacheUploader.uploadHistoryDataAsync();
            }
        } else {
            if (AccountManager.getCurrentAccount() != null) {
                CacheUploader.upload(!AccountManager.isAccountEmpty());
            } else {
                CacheUploader.uploadHistoryData();
            }
        }
        InterfaceCounter.addInvoke("DCAgent_onKillProcessOrExit");
    }

    /**
     * 上报应用内出现的异常。
     *
     * @param title
     *            要上报的错误标题。
     * @param error
     *            要上报的错误信息。
     */
    public static void reportError(String title, String error) {
        // The switch is read from the parameters loaded by DCConfigParams; if the key is missing
        // the default false lets the error be reported.
        if (DCConfigParams.getParameterBoolean("DESelf_Key_ForBidReportError", false)) {
            Logger.logDefault("DataEye SDK Online Config : forbid report error to webserver ");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // errorTime is in seconds, and null or empty title and content become empty strings, so
        // the event always carries all three keys.
        params.put("errorTime", Util.currentTimeSeconds() + "");
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        } else {
            params.put("title", "");
        }
        if (!TextUtils.isEmpty(error)) {
            params.put("content", error);
        } else {
            params.put("content", "");
        }
        DCEvent.onEvent("_DESelf_UserDefined_ErrorReport", params);
        InterfaceCounter.addInvoke("DCAgent_reportError");
    }

    public static void reportError(String title, Throwable throwable) {
        if (DCConfigParams.getParameterBoolean("DESelf_Key_ForBidReportError", false)) {
            Logger.logDefault("DataEye SDK Online Config : forbid report error to webserver ");
            return;
        }
        // This overload leaves building the parameter map to ErrorEventBuilder, under the same
        // switch and event name.
        Map params = ErrorEventBuilder.buildErrorEvent(title, throwable);
        DCEvent.onEvent("_DESelf_UserDefined_ErrorReport", params);
        InterfaceCounter.addInvoke("DCAgent_reportError");
    }
}
