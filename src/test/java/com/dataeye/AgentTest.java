/*
 * Exercises the SDK after init through DCAccount, DCEvent and DCAgent, and reads back the
 * UploadBatch objects that reached /sync. setUp inits only if no earlier test did, since the
 * initialized flag is static. It then puts every test in report mode 2 and logged out, with no
 * running tasks and an empty report list. upload() turns an asynchronous upload into a list of
 * batches, and events() turns batches into a map of event records keyed by name, merging logged-in
 * and pre-login events.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.DbManager;
import com.dataeye.cache.TaskExecutor;
import com.dataeye.model.EventRecord;
import com.dataeye.model.OnlineRecord;
import com.dataeye.model.UploadBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game SDK after init: accounts, events and uploads, read at the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        app = RuntimeEnvironment.getApplication();
        // initConfig runs at most once per process; later tests reuse the initialized state.
        if (!CacheUploader.initialized) {
            DCAgent.initConfig(app, "game-app", "game-channel");
            TestSupport.idleWorker();
        }
        // Mode 2 is reset here because several tests switch to mode 1, and that would leak into
        // the next one.
        DCAgent.setReportMode(2);
        // Logging out an account left by an earlier test keeps account assertions independent.
        if (AccountManager.isLoggedIn()) {
            DCAccount.logout();
        }
        // Work started by the logout must finish before the reports are cleared, or its batch
        // would show up in this test.
        waitForTasks();
        TestSupport.clearReports();
    }

    /**
     * Runs what is queued on the worker, then polls TaskExecutor.runningTasks every 20 ms until it
     * is zero. It gives up after 100 polls, about 2 s, without failing, so callers still assert on
     * the results.
     */
    static void waitForTasks() throws InterruptedException {
        TestSupport.idleWorker();
        for (int i = 0; i < 100 && TaskExecutor.runningTasks.get() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Uploads now and returns the batches that reached the collector. */
    static List<UploadBatch> upload() throws Exception {
        // The first wait lets recorded events reach the cache before the upload starts; the second
        // lets the asynchronous upload reach the collector.
        waitForTasks();
        CacheUploader.uploadAsync(false);
        waitForTasks();
        return TestSupport.reports("/sync", UploadBatch.class);
    }

    /**
     * A later record with the same name overwrites an earlier one, so each name maps to the last
     * record seen across all batches; a null list counts as empty.
     */
    static Map<String, EventRecord> events(List<UploadBatch> batches) {
        Map<String, EventRecord> events = new HashMap<String, EventRecord>();
        for (UploadBatch b : batches) {
            // The lists are raw and each element is cast to EventRecord, so any other element type
            // throws ClassCastException.
            List all = new ArrayList();
            all.addAll(b.events == null ? new ArrayList() : b.events);
            all.addAll(b.noLoginEvents == null ? new ArrayList() : b.noLoginEvents);
            for (Object e : all) {
                events.put(((EventRecord) e).name, (EventRecord) e);
            }
        }
        return events;
    }

    private static Map<String, String> map(String k, String v) {
        Map<String, String> m = new HashMap<String, String>();
        m.put(k, v);
        return m;
    }

    @Test
    public void batchCarriesDeviceAccountSessionAndEvents() throws Exception {
        // Logging in first makes the batch carry player-1 as its account id.
        DCAccount.login("player-1");
        DCEvent.onEvent("plain");
        DCEvent.onEvent("mapped", map("k", "v"));
        DCEvent.onEvent("labelled", "lbl");
        DCEvent.onEventCount("counted", 4);
        DCEvent.onEventDuration("timed", 30L);
        DCEvent.onEventDuration("timedLabel", "lbl", 31L);
        DCEvent.onEventDuration("timedMap", map("k", "v"), 32L);
        UploadBatch batch = upload().get(0);
        assertEquals("player-1", batch.accountId);
        assertEquals("game-app", batch.appId);
        assertEquals(AccountManager.getUid(), batch.uid);
        assertEquals("robolectric", batch.deviceModel);
        assertEquals(1, batch.sessions.size());
        // Events are collected from every batch received, not only the first.
        Map<String, EventRecord> events = events(TestSupport.reports("/sync", UploadBatch.class));
        assertNotNull(events.get("plain"));
        assertEquals("v", events.get("mapped").params.get("k"));
        // A label is stored as a parameter keyed by the event's own name, and a count is stored as
        // the string 4 under _DESelf_Count.
        assertEquals("lbl", events.get("labelled").params.get("labelled"));
        assertEquals("4", events.get("counted").params.get("_DESelf_Count"));
        assertEquals(30L, events.get("timed").duration);
        assertEquals(31L, events.get("timedLabel").duration);
        assertEquals("v", events.get("timedMap").params.get("k"));
    }

    @Test
    public void beginAndEndPairByNameAndFlagWithDuration() throws Exception {
        DCAccount.login("player-2");
        DCEvent.onEventBegin("plain");
        DCEvent.onEventBegin("withParams", map("a", "1"));
        DCEvent.onEventBegin("flagged", map("b", "2"), "f1");
        // The 1100 ms pause lets the ended plain event report a duration of at least 1.
        Thread.sleep(1100);
        DCEvent.onEventEnd("plain");
        DCEvent.onEventEnd("withParams");
        // Ending with flag f2 does not match the begin made with f1, so flagged stays open and is
        // not uploaded.
        DCEvent.onEventEnd("flagged", "f2");
        // An end with no matching begin produces no record.
        DCEvent.onEventEnd("unbegun");
        Map<String, EventRecord> events = events(upload());
        assertTrue(events.get("plain").duration >= 1);
        assertEquals("1", events.get("withParams").params.get("a"));
        assertNull("another flag does not end it", events.get("flagged"));
        assertNull(events.get("unbegun"));
        // Clearing the reports makes the next upload show only the record made by the matching
        // end.
        TestSupport.clearReports();
        // The matching end merges its own params with those given at begin, so the record holds
        // both b=2 and c=3.
        DCEvent.onEventEnd("flagged", map("c", "3"), "f1");
        EventRecord flagged = events(upload()).get("flagged");
        assertEquals("2", flagged.params.get("b"));
        assertEquals("3", flagged.params.get("c"));
    }

    @Test
    public void accountAttributesAndLevelTime() throws Exception {
        DCAccount.login("player-3");
        DCAccount.setAccountType(2);
        DCAccount.setGender(1);
        DCAccount.setAge(30);
        // The name is longer than 32 characters; the batch shows it cut to exactly 32.
        DCAccount.setGameServer("server-name-that-is-longer-than-32-characters");
        DCAccount.tag("vip");
        DCAccount.tag("gold");
        // unTag removes gold, leaving vip as the only tag.
        DCAccount.unTag("gold");
        DCAccount.setLevel(1);
        Thread.sleep(1100);
        // Two saves follow the pause back to back; the bounds of 2 to 3 on spendTimeInLevel check
        // that each save adds only the time since the previous one.
        CacheUploader.updateLastSession();
        CacheUploader.updateLastSession();
        DCAccount.setLevel(2);
        assertEquals(1, AccountManager.getCurrentAccount().tags.size());
        assertEquals("vip", AccountManager.getCurrentAccount().tags.get(0));
        UploadBatch batch = upload().get(0);
        assertEquals(2, batch.accountType);
        assertEquals(1, batch.gender);
        assertEquals(30, batch.age);
        assertEquals(32, batch.gameServer.length());
        assertEquals(Arrays.asList("vip"), batch.tags);
        // The level change from 1 to 2 is reported as one _DESelf_Level event with start and end
        // levels as string parameters.
        EventRecord level = events(TestSupport.reports("/sync", UploadBatch.class)).get("_DESelf_Level");
        assertEquals("1", level.params.get("startLevel"));
        assertEquals("2", level.params.get("endLevel"));
        int spent = Integer.parseInt((String) level.params.get("spendTimeInLevel"));
        assertTrue("each save adds only the time since the last, was " + spent, spent >= 2 && spent <= 3);
    }

    @Test
    public void loggedInBatchKeepsOnlineTimeBesidePreLoginEvents() throws Exception {
        EventRecord early = new EventRecord();
        early.name = "early";
        // The pre-login record is cached before login but still goes up in the logged-in batch,
        // beside the online record cached after login.
        CacheUploader.cacheNoLoginRecord(early);
        DCAccount.login("player-4");
        CacheUploader.cacheOnlineRecord(new OnlineRecord());
        UploadBatch batch = upload().get(0);
        assertEquals(1, batch.onlineRecords.size());
        assertEquals("early", ((EventRecord) batch.noLoginEvents.get(0)).name);
    }

    @Test
    public void switchingAccountsSendsTheFormerAccountsRecords() throws Exception {
        DCAccount.login("first");
        DCAccount.setAge(21);
        DCEvent.onEvent("by-first");
        // A repeated login with the same id keeps the account and does not count as a switch.
        DCAccount.login("first");
        assertEquals("a repeated login keeps the account", "first", AccountManager.getAccountId());
        // Logging in as a different account sends the former account's batch with no upload call,
        // carrying its age of 21 and its event by-first.
        DCAccount.login("second");
        waitForTasks();
        UploadBatch history = TestSupport.reports("/sync", UploadBatch.class).get(0);
        assertEquals("first", history.accountId);
        assertEquals("the former account's attributes", 21, history.age);
        assertNotNull(events(TestSupport.reports("/sync", UploadBatch.class)).get("by-first"));
        assertEquals("second", AccountManager.getAccountId());
        DCAccount.logout();
        assertFalse(AccountManager.isLoggedIn());
        // After logout the account id falls back to the device uid.
        assertEquals(AccountManager.getUid(), AccountManager.getAccountId());
    }

    @Test
    public void reportModesGateLoginAndPreLoginEvents() throws Exception {
        // A pre-login event goes out after only a wait, wrapped as _DESelf_BeforeLogin_Event with
        // the original name as a parameter and the 12 as its duration.
        DCEvent.onEventBeforeLogin("tutorial", map("step", "1"), 12L);
        waitForTasks();
        EventRecord early = events(TestSupport.reports("/sync", UploadBatch.class)).get("_DESelf_BeforeLogin_Event");
        assertEquals("tutorial", early.params.get("_DESelf_BeforeLogin_Event"));
        assertEquals(12L, early.duration);

        TestSupport.clearReports();
        // In mode 2, an explicit upload sends nothing while no account is logged in.
        DCEvent.onEvent("gated");
        CacheUploader.uploadAsync(false);
        waitForTasks();
        assertTrue("mode 2 holds full uploads until login", TestSupport.reports("/sync", UploadBatch.class).isEmpty());

        DCAgent.setReportMode(1);
        // In mode 1 the login is ignored and leaves no account, and pre-login events are dropped.
        DCAccount.login("ignored");
        assertFalse(AccountManager.isLoggedIn());
        DCEvent.onEventBeforeLogin("late", null, 1L);
        waitForTasks();
        assertTrue("mode 1 takes no pre-login events", TestSupport.reports("/sync", UploadBatch.class).isEmpty());
    }

    @Test
    public void reportErrorInBothForms() throws Exception {
        // Mode 1 lets the upload go out without a login.
        DCAgent.setReportMode(1);
        DCAgent.reportError("crash", "stack text");
        DCAgent.reportError("thrown", new IllegalStateException("boom"));
        Map<String, EventRecord> events = new HashMap<String, EventRecord>();
        for (UploadBatch b : upload()) {
            for (Object e : b.events) {
                EventRecord r = (EventRecord) e;
                if (r.name.equals("_DESelf_UserDefined_ErrorReport")) {
                    // Both error forms share one event name and are told apart by their title
                    // parameter; content holds the given text or, for a throwable, text that
                    // includes its class and message.
                    events.put((String) r.params.get("title"), r);
                }
            }
        }
        assertEquals("stack text", events.get("crash").params.get("content"));
        assertTrue(((String) events.get("thrown").params.get("content")).contains("IllegalStateException: boom"));
    }

    @Test
    public void failedBatchesAreKeptAndSentInOrder() throws Exception {
        DCAgent.setReportMode(1);
        // With the collector stopped each upload fails, and its batch is kept in history.
        TestSupport.stopCollector();
        DCEvent.onEvent("h1");
        upload();
        DCEvent.onEvent("h2");
        upload();
        waitForTasks();
        TestSupport.startCollector();
        // Kept batches are resent in the order they failed, h1 before h2.
        CacheUploader.uploadHistoryDataAsync();
        waitForTasks();
        List<UploadBatch> sent = TestSupport.reports("/sync", UploadBatch.class);
        assertEquals(2, sent.size());
        assertEquals("h1", ((EventRecord) sent.get(0).events.get(0)).name);
        assertEquals("h2", ((EventRecord) sent.get(1).events.get(0)).name);
        android.database.sqlite.SQLiteDatabase db = DbManager.getHelper().openDatabase();
        // After the resend the history table is empty, so sent batches are removed from it.
        assertTrue(DbManager.getInstance().loadHistory(db).isEmpty());
    }

    @Test
    public void resumeRefreshesTheSessionAfterThirtySecondsAndPauseUploads() throws Exception {
        DCAgent.setReportMode(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DCAgent.onResume(activity);
        DCAgent.onPause(activity);
        // sessionStartMs identifies the current session; an unchanged value means the resume
        // reused it.
        long session = CacheUploader.sessionStartMs;
        DCAgent.onResume(activity);
        assertEquals("back within 30 s: same session", session, CacheUploader.sessionStartMs);
        DCAgent.onPause(activity);
        // Moving lastSessionMs back 31 s makes the next resume see a gap over 30 s, so it starts a
        // new session with a later start time.
        CacheUploader.lastSessionMs -= 31000;
        DCAgent.onResume(activity);
        assertTrue(CacheUploader.sessionStartMs > session);
        DCAgent.onPause(activity);
        // The wait lets the upload started by the pause run; its batch carries one online record.
        Thread.sleep(1300);
        waitForTasks();
        UploadBatch batch = TestSupport.reports("/sync", UploadBatch.class).get(0);
        assertEquals("the pause that left the app recorded its online time", 1, batch.onlineRecords.size());
        TestSupport.clearReports();
        // Exit sends one more batch of its own.
        DCAgent.onKillProcessOrExit();
        waitForTasks();
        assertEquals(1, TestSupport.reports("/sync", UploadBatch.class).size());
    }
}
