/*
 * Exercises the channel library after init by calling its public entry points, running the worker
 * thread, forcing an upload and checking the events the collector received. setUp starts the
 * collector and initializes the library only while CacheFactory.initialized is false, so all tests
 * share one initialized state. It keeps that first upload in the static firstRun and clears the
 * reports so that each test sees only its own. uploaded groups the events of every /channel report
 * by sessionId, which carries the event name, so assertions look events up by name.
 */
package com.dataeye.channel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;

import com.dataeye.TestSupport;
import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.EventStore;
import com.dataeye.core.Util;
import com.dataeye.message.InitRequest;
import com.dataeye.message.KeyValuePair;
import com.dataeye.message.SessionInfo;
import com.dataeye.sdk.SdkMeta;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel library after init: every job's events reach the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAgentTest {
    private Application app;
    /** What the first upload after the first init sent. */
    private static Map<String, List<SessionInfo>> firstRun;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        app = RuntimeEnvironment.getApplication();
        // Init runs only once; later tests reuse that state, and firstRun keeps the first capture.
        if (!CacheFactory.initialized) {
            DCChannelAgent.initConfig(app, "app-id", "channel-1");
            TestSupport.idleWorker();
            // The first upload is kept in firstRun and then deleted, so the test whose setUp ran
            // init does not count it among its own events.
            firstRun = uploaded();
            TestSupport.clearReports();
        }
    }

    /** Uploads now and returns every event that has reached the collector, by name. */
    private static Map<String, List<SessionInfo>> uploaded() throws Exception {
        // The collector's files pile up from the last clear, so the map holds every upload since
        // then, not only this one.
        DCChannelAgent.uploadNow();
        TestSupport.idleWorker();
        Map<String, List<SessionInfo>> events = new HashMap<String, List<SessionInfo>>();
        for (InitRequest r : TestSupport.reports("/channel", InitRequest.class)) {
            // A report whose events are null counts as empty; the list is raw, so each item is
            // cast to SessionInfo.
            for (Object e : r.events == null ? new ArrayList() : r.events) {
                SessionInfo info = (SessionInfo) e;
                // Events with the same name append in report order, so get(0) is the oldest.
                events.computeIfAbsent(info.sessionId, k -> new ArrayList<SessionInfo>()).add(info);
            }
        }
        return events;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void eventsOfEveryFormReachCollector() throws Exception {
        // Each overload must yield one event under its own name: a label is stored under the
        // event's own name as key, a count is stored as the string "3" under _DESelf_Count, and a
        // duration arrives in startTime.
        DCEvent.onEvent("plain");
        DCEvent.onEvent("mapped", map("k", "v"));
        DCEvent.onEvent("labelled", "lbl");
        DCEvent.onEventCount("counted", 3);
        DCEvent.onEventDuration("timed", 40L);
        DCEvent.onEventDuration("timedLabel", "lbl", 41L);
        DCEvent.onEventDuration("timedMap", map("k", "v"), 42L);
        TestSupport.idleWorker();
        Map<String, List<SessionInfo>> events = uploaded();
        assertNotNull(events.get("plain"));
        assertEquals("v", events.get("mapped").get(0).sessionExtras.get("k"));
        assertEquals("lbl", events.get("labelled").get(0).sessionExtras.get("labelled"));
        assertEquals("3", events.get("counted").get(0).sessionExtras.get("_DESelf_Count"));
        assertEquals(40L, events.get("timed").get(0).startTime);
        assertEquals("lbl", events.get("timedLabel").get(0).sessionExtras.get("timedLabel"));
        assertEquals(42L, events.get("timedMap").get(0).startTime);
    }

    @Test
    public void beginAndEndPairByKeyAndLabel() throws Exception {
        // "level" keeps the begin call's "start" and the end call's "both", so the two param maps
        // are merged and the end side overrides. The end for "other" has no begin and records
        // nothing.
        DCEvent.onEventBegin("level", map("start", "1", "both", "begin"));
        DCEvent.onEventEnd("other");
        DCEvent.onEventEnd("level", map("both", "end"));
        DCEvent.onEventBegin("bare");
        DCEvent.onEventEnd("bare");
        // Exiting "Settings" without entering it records no page, so only "Home" gives a
        // navigation event.
        DCPage.onEntry("Home");
        DCPage.onExit("Settings");
        DCPage.onExit("Home");
        TestSupport.idleWorker();
        Map<String, List<SessionInfo>> events = uploaded();
        assertNull("an end with no begin records nothing", events.get("other"));
        SessionInfo level = events.get("level").get(0);
        assertEquals("1", level.sessionExtras.get("start"));
        assertEquals("the end call's params win", "end", level.sessionExtras.get("both"));
        assertEquals(1, events.get("bare").size());
        List<SessionInfo> pages = events.get("_DESelf_Channel_PageNavigation");
        assertEquals(1, pages.size());
        assertEquals("Home", pages.get(0).sessionExtras.get("pageName"));
    }

    @Test
    public void resourceEventsCheckTheirIds() throws Exception {
        // Each pair of calls is one valid id and one empty or null id. The counts show that the
        // empty ones are dropped: one download from a resource location plus one from search gives
        // 2, one search, and one download result.
        DCResource.onDownloadFromResourceLocation("res1", "rl1");
        DCResource.onDownloadFromResourceLocation("", "rl1");
        DCResource.onSearch("cats");
        DCResource.onSearch(null);
        DCResource.onDownloadFromSearch("res2", "cats");
        DCResource.onDownloadFromSearch("res2", "");
        DCResource.onDownloadSuccess("res3");
        DCResource.onDownloadSuccess("");
        // Shows total 2 events: onShow(pair) carries 1 pair and the batch carries 2, giving 3
        // pairs. The null show and the empty batch send nothing.
        DCResourcePair pair = DCResourcePair.newBuilder().setResourceLocationId("rl9").setResourceId("res9").build();
        DCResourceLocation.onShow(pair);
        DCResourceLocation.onShow(null);
        DCResourceLocation.onBatchShow(new ArrayList(Arrays.asList(pair, pair)));
        DCResourceLocation.onBatchShow(new ArrayList());
        DCResourceLocation.onClick(pair);
        // The builder returns null when no resource location id was set.
        assertNull(DCResourcePair.newBuilder().setResourceId("x").build());
        TestSupport.idleWorker();
        Map<String, List<SessionInfo>> events = uploaded();
        assertEquals(2, events.get("_DESelf_Channel_Res_Download").size());
        assertEquals(1, events.get("_DESelf_Channel_Res_Search").size());
        assertEquals(1, events.get("_DESelf_Channel_Download_Result").size());
        List<SessionInfo> shows = events.get("_DESelf_Channel_RL_Show");
        assertEquals(2, shows.size());
        int pairs = 0;
        for (SessionInfo show : shows) {
            // resPairs is a JSON array string whose elements are Base64 of a serialized
            // KeyValuePair; value2 holds the resource id.
            JSONArray encoded = new JSONArray((String) show.sessionExtras.get("resPairs"));
            pairs += encoded.length();
            KeyValuePair read = new KeyValuePair();
            read.readFrom(new ByteReader(Base64Encoder.decode(encoded.getString(0))));
            assertEquals("res9", read.value2);
        }
        assertEquals(3, pairs);
        assertEquals("rl9", events.get("_DESelf_Channel_RL_Click").get(0).sessionExtras.get("rlId"));
    }

    @Test
    public void scriptInterfacesForwardAndDropMalformedJson() throws Exception {
        DCEventJsInterface events = new DCEventJsInterface(app);
        // Malformed JSON drops the event, while "{}" still records it with no extras.
        events.onEventWithMap("jsMap", "{\"a\":\"1\"}");
        events.onEventWithMap("jsBroken", "{not json");
        events.onEventWithMap("jsEmpty", "{}");
        events.onEventCount("jsCount", 7L);
        events.onEventDurationWithMap("jsTimed", "{\"b\":\"2\"}", 9L);
        events.onEventBeginWithMap("jsBegun", "{\"c\":\"3\"}");
        events.onEventEnd("jsBegun");
        DCResourceJsInterface resources = new DCResourceJsInterface(app);
        resources.onSearch("dogs");
        DCResourceLocationJsInterface locations = new DCResourceLocationJsInterface(app);
        // The batches give 2 show events with 3 pairs in all: rlA and rlB, then rlD. The entry
        // with an empty key is left out, and the broken and empty batches send nothing.
        locations.onBatchShow("{\"rlA\":\"resA\",\"rlB\":\"resB\"}");
        locations.onBatchShow("[broken");
        locations.onBatchShow("{}");
        locations.onBatchShow("{\"\":\"resX\",\"rlD\":\"resD\"}");
        locations.onClick("rlC", "resC");
        // On Android's WebView only methods annotated with JavascriptInterface are callable from
        // page script. Every public method must carry the annotation, while non-public ones pass
        // unchecked.
        for (Class<?> c : new Class<?>[] { DCEventJsInterface.class, DCResourceJsInterface.class, DCResourceLocationJsInterface.class }) {
            for (Method m : c.getDeclaredMethods()) {
                assertTrue("a page reaches " + m, !Modifier.isPublic(m.getModifiers()) || m.isAnnotationPresent(JavascriptInterface.class));
            }
        }
        TestSupport.idleWorker();
        Map<String, List<SessionInfo>> got = uploaded();
        assertEquals("1", got.get("jsMap").get(0).sessionExtras.get("a"));
        assertNull(got.get("jsBroken"));
        assertNotNull(got.get("jsEmpty"));
        assertEquals("7", got.get("jsCount").get(0).sessionExtras.get("_DESelf_Count"));
        assertEquals(9L, got.get("jsTimed").get(0).startTime);
        assertEquals("3", got.get("jsBegun").get(0).sessionExtras.get("c"));
        assertEquals("dogs", got.get("_DESelf_Channel_Res_Search").get(0).sessionExtras.get("keyword"));
        List<SessionInfo> shows = got.get("_DESelf_Channel_RL_Show");
        assertEquals("an empty batch sends nothing", 2, shows.size());
        int pairs = 0;
        for (SessionInfo show : shows) {
            pairs += new JSONArray((String) show.sessionExtras.get("resPairs")).length();
        }
        assertEquals("a pair without position is left out", 3, pairs);
        assertEquals("resC", got.get("_DESelf_Channel_RL_Click").get(0).sessionExtras.get("resId"));
    }

    @Test
    public void resumeAndPauseTrackThePageAndUpload() throws Exception {
        // Page tracking is switched on here and off at the end, because the switch lives in the
        // shared initialized state the other tests use.
        DCChannelAgent.openPageTrack(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DCChannelAgent.onResume(activity);
        DCChannelAgent.onPause(activity);
        Thread.sleep(1500);
        TestSupport.idleWorker();
        List<SessionInfo> pages = uploaded().get("_DESelf_Channel_PageNavigation");
        // The page name comes from the activity's simple class name, here "Activity".
        assertEquals("Activity", pages.get(0).sessionExtras.get("pageName"));
        DCChannelAgent.openPageTrack(false);
    }

    @Test
    public void uidIsKeptInPreferenceAndFile() {
        // getUID must hand back the same id after the in-memory copy is blanked and AccountManager
        // reloads it from storage.
        String uid = DCChannelAgent.getUID();
        assertTrue(uid.startsWith("TV"));
        AccountManager.uid = "";
        AccountManager.initForAppService(app);
        assertEquals(uid, DCChannelAgent.getUID());
        // The file lives under the SD card directory when one is mounted and under the fallback
        // directory otherwise. Its first line holds the uid before the first '|'.
        String file = (Util.isSdCardMounted() ? AccountManager.uidDir : AccountManager.fallbackUidDir) + AccountManager.uidKey;
        assertEquals(uid, Util.readFirstLine(file).split("\\|")[0]);
    }

    @Test
    public void firstRunSendsTheAppListAndActivates() throws Exception {
        // Relies on firstRun, which holds the first upload no matter which test's setUp performed
        // init.
        assertNotNull(firstRun.get("_DESelf_App_List"));
        assertTrue(AccountManager.isActive());
    }

    @Test
    public void failedUploadIsKeptAsHistoryAndSentWhenTheNetworkIsBack() throws Exception {
        // With the collector stopped the upload cannot get through, so the batch must end up in
        // the history table.
        TestSupport.stopCollector();
        DCEvent.onEvent("offline");
        TestSupport.idleWorker();
        DCChannelAgent.onKillProcessOrExit();
        TestSupport.idleWorker();
        assertFalse(EventStore.getInstance().loadHistory(EventStore.getDbHelper().getDatabase()).isEmpty());
        TestSupport.startCollector();
        // DCMessageReceiver.lastTime is zeroed before the connectivity broadcast.
        DCMessageReceiver.lastTime = 0;
        new DCMessageReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This poll does not idle the worker, so it waits on work that runs on a real thread. It
        // gives up after 50 × 100 ms = 5 s, and the assertion below then fails.
        for (int i = 0; i < 50 && TestSupport.reports("/channel", InitRequest.class).isEmpty(); i++) {
            Thread.sleep(100);
        }
        boolean sent = false;
        for (InitRequest r : TestSupport.reports("/channel", InitRequest.class)) {
            // Only the first event of each report is checked for "offline"; that report must also
            // carry the init app id and the SDK version.
            if (r.events != null && !r.events.isEmpty() && "offline".equals(((SessionInfo) r.events.get(0)).sessionId)) {
                sent = true;
                assertEquals("app-id", r.appId);
                assertEquals(SdkMeta.getSdkVersion(), r.sdkVersion);
            }
        }
        assertTrue(sent);
        // Once sent, the history row is removed.
        assertTrue(EventStore.getInstance().loadHistory(EventStore.getDbHelper().getDatabase()).isEmpty());
    }

    @Test
    public void monitorServiceIsStartedForTheApp() {
        // The start intent names the service by action and by this app's package.
        DCAppService.startMonitorService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.dataeye.channel.action.INVOKE_SERVICE", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        DCAppService service = Robolectric.buildService(DCAppService.class, started).create().startCommand(0, 1).get();
        assertEquals(service, CacheFactory.getServiceContext());
        // Here the service keeps running; in ChannelBeforeInitTest, closeAppMonitor(true) makes it
        // stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
