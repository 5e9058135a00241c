/*
 * Static account entry points that guard on SDK state (the initialized flag or a non-null current
 * account), delegate to AccountManager, and count the call with InterfaceCounter. login and logout
 * push pending data into history and start an asynchronous history upload before the stored
 * account changes. setLevel closes the "_DESelf_Level" event flagged with the old level and opens
 * one flagged with the new level through DCEvent, so each level's stay is measured between
 * matching keys.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.InterfaceCounter;
import com.dataeye.cache.Logger;
import com.dataeye.core.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关的统计接口。
 */
public class DCAccount {

    /**
     * 注册其他平台的账号，可以是微信、QQ、微博或者其他考虑到将来有可能存在迁移或合并的账号。 请尽量保证一个用户只调用一次这个接口
     *
     * @param accountId
     *            账号ID，为空时使用默认账号。推荐格式：渠道_账号ID。
     */
    public static void login(String accountId) {
        // login needs CacheUploader.init to have succeeded; otherwise it only logs, and the call
        // is not counted.
        if (!CacheUploader.initialized) {
            Logger.logDefaultTrace("Invoke DCAccount.login() fail , DataEye SDK need init first!");
            return;
        }
        // In reportMode 1, the value DCAgent.setReportMode picks for anything other than 2, login
        // is ignored entirely and not counted.
        if (CacheUploader.reportMode == 1) {
            accountId = AccountManager.getAccountId();
            Logger.logDefault("Invoke DCAccount.login() Ignored, because ReportMode is DEFAULT");
            return;
        }
        // A null or empty id falls back to AccountManager.getAccountId().
        if (TextUtils.isEmpty(accountId)) {
            accountId = AccountManager.getAccountId();
        }
        String currentId = AccountManager.getCurrentAccountId();
        // If the current id still equals getAccountId(), the else branch just restarts the session
        // clock and stores the new id. Otherwise a different id flushes history, restarts the
        // session and switches accounts, while the same id is only logged as a repeat login.
        if (!currentId.equals(AccountManager.getAccountId())) {
            if (!accountId.equals(currentId)) {
                // History is queued and its upload started before setAccountId replaces the id.
                CacheUploader.addSyncInHistory();
                CacheUploader.uploadHistoryDataAsync();
                CacheUploader.resetSessionClock();
                AccountManager.setAccountId(accountId);
                Logger.logDefault("Invoke DCAccount.login() success, accountid:" + accountId);
            } else {
                Logger.logDefault("Invoke DCAccount.login() warring, " + accountId + " repeat login ");
            }
        } else {
            CacheUploader.resetSessionClock();
            // 记录新的账号
            AccountManager.setAccountId(accountId);
            Logger.logDefault("Invoke DCAccount.login() success, accountid:" + accountId);
        }
        // Counted on both success paths and on a repeat login, but not when init is missing or
        // reportMode is 1.
        InterfaceCounter.addInvoke("DCAccount_login");
    }

    /**
     * 注销账户，或者切换账号时调用。如不明确注销当前账号登陆下一个其他账号，则不要调用此接口。
     */
    public static void logout() {
        // Unlike login, logout does not check CacheUploader.initialized.
        if (CacheUploader.reportMode == 1) {
            Logger.logDefault("Invoke DCAccount.login() Ignored, because ReportMode is DEFAULT");
            return;
        }
        // When not logged in, nothing is flushed or cleared; only the call is counted.
        if (AccountManager.isLoggedIn()) {
            CacheUploader.addSyncInHistory();
            CacheUploader.uploadHistoryDataAsync();
            AccountManager.clearAccount();
        }
        InterfaceCounter.addInvoke("DCAccount_logout");
    }

    /**
     * 设置用户账号类型，可用于后期根据新老用户的游戏行为、活跃度、所在服务器、地域、年龄和性别（可由DCAccount.setGender() 设置）等进行人群细分。
     *
     * @param accountType
     *            用户账号类型，新用户或老用户。 有效值： 1：新用户 2：老用户
     */
    public static void setAccountType(int accountType) {
        // A null current account is taken to mean the SDK is not initialised, and every setter
        // below uses the same guard.
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.setAccountType() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setAccountType(accountType);
        InterfaceCounter.addInvoke("DCAccount_setAccountType");
    }

    /**
     * 设置用户游戏等级，等级变化时需要调用此接口，用于后期统计用户等级流失、升级情况、升级耗时等。
     *
     * @param level
     *            游戏等级，计算升级耗时：当用户等级每升一级就会调用此接口，第一次set level为1级。
     */
    public static void setLevel(int level) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.setLevel() fail , DataEye SDK need init first!");
            return;
        }
        // 停止当前等级，增加结束事件
        int oldLevel = AccountManager.getCurrentAccount().level;
        // Example: going from level 3 to 4 with getLevelSpentTime(3) returning 2500 ms ends the
        // event flagged "3" with endLevel "4" and spendTimeInLevel "3" (2500 / 1000 + 1), then
        // begins the event flagged "4".
        long spentMs = CacheUploader.getLevelSpentTime(oldLevel);

        // An old level of 0 or below has no matching begin event, so no end event is sent.
        if (oldLevel > 0) {
            Map map = new HashMap();
            map.put("endLevel", String.valueOf(level));
            // Integer division plus one never reports 0: 0 to 999 ms give 1 second, and 1000 ms
            // gives 2.
            map.put("spendTimeInLevel", String.valueOf(spentMs / 1000 + 1));
            // Using the level number as the flag makes DCEvent build the key
            // "DC_Event__DESelf_Level_" plus the level, which the begin call below creates for the
            // next level.
            DCEvent.onEventEnd("_DESelf_Level", map, String.valueOf(oldLevel));
        }
        // The spent time is read before startLevelTimer, setLevel and saveLevelSpentTime run, so
        // the end event carries the old level's measurement.
        CacheUploader.startLevelTimer(oldLevel);
        AccountManager.setLevel(level);
        // 启动新等级，增加开始事件
        Map map = new HashMap();
        map.put("startLevel", String.valueOf(level));
        DCEvent.onEventBegin("_DESelf_Level", map, String.valueOf(level));

        CacheUploader.saveLevelSpentTime(level);
        InterfaceCounter.addInvoke("DCAccount_setLevel");
    }

    /**
     * 设置用户的性别，可用于后期针对性别进行人群细分。
     *
     * @param gender
     *            用户性别。有效值：1：男性 2：女性
     */
    public static void setGender(int gender) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.setGender() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setGender(gender);
        InterfaceCounter.addInvoke("DCAccount_setGender");
    }

    /**
     * 为当前用户，添加一个自定义的标签，可用于进一步的人群细分。
     *
     * @param tag
     *            玩家自定义标签，如VIP等级，付费等级，玩家兴趣等
     */
    public static void tag(String tag) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.tag() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.addTag(tag);
        InterfaceCounter.addInvoke("DCAccount_tag");
    }

    /**
     * 删除已加的自定义玩家标签，为该用户取消一个已经添加的标签。
     *
     * @param tag
     *            玩家自定义标签，如VIP等级，付费等级，玩家兴趣等
     */
    public static void unTag(String tag) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.unTag() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.removeTag(tag);
        InterfaceCounter.addInvoke("DCAccount_unTag");
    }

    /**
     * 设置用户年龄。用于用户年龄分布分析。
     *
     * @param age
     *            用户年龄：12
     */
    public static void setAge(int age) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.setAge() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setAge(age);
        InterfaceCounter.addInvoke("DCAccount_setAge");
    }

    /**
     * 设置用户所在的游戏服务器。
     *
     * @param gameServer
     *            用户所在游戏服务器名称。超过32个字符的部分会被截断。
     */
    public static void setGameServer(String gameServer) {
        if (AccountManager.getCurrentAccount() == null) {
            Logger.logDefaultTrace("Invoke DCAccount.setGameServer() fail , DataEye SDK need init first!");
            return;
        }
        // Names longer than 32 characters are cut by Util.truncate before they are stored.
        AccountManager.setGameServer(Util.truncate(gameServer, 32));
        InterfaceCounter.addInvoke("DCAccount_setGameServer");
    }

}
