/*
 * Tests an app-store tracking API that queues events; flush() posts them as ReportRequest objects
 * to /report, and a failed post is kept in SyncDbHelper until a later flush succeeds. setUp sets
 * manifest metadata, resumes an activity to start a session and clears what that produced.
 * reported() groups every collected event by name in arrival order. Tests then check how begin and
 * end calls pair by name and label, what parameters each event carries, and that identity state
 * survives a reset.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.dataeye.core.IdentityManager;
import com.dataeye.core.Prefs;
import com.dataeye.core.SyncDbHelper;
import com.dataeye.core.Tracker;
import com.dataeye.core.WorkerThread;
import com.dataeye.protocol.EventRecord;
import com.dataeye.protocol.ReportRequest;
import com.dataeye.protocol.TimeRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCZAppTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        // The key and channel go into the manifest metadata before the first resume starts
        // tracking.
        TestSupport.setMetaData("zapp-key", "zapp-channel");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DCZApp.onResume(activity);
        // Flushing and clearing here leaves each test with only its own reports.
        flush();
        TestSupport.clearReports();
    }

    private static void flush() {
        // postFlush only queues the flush; running the worker makes it happen before this returns.
        WorkerThread.postFlush();
        TestSupport.idleWorker();
    }

    /** Flushes and returns the events that reached the collector, by name. */
    private static Map<String, List<EventRecord>> reported() throws Exception {
        flush();
        Map<String, List<EventRecord>> events = new HashMap<String, List<EventRecord>>();
        for (ReportRequest r : TestSupport.reports("/report", ReportRequest.class)) {
            // A report with no events counts as empty.
            for (Object e : r.events == null ? new ArrayList() : r.events) {
                EventRecord record = (EventRecord) e;
                // Events with the same name are kept in arrival order, so index 0 is the first one
                // reported.
                events.computeIfAbsent(record.name, k -> new ArrayList<EventRecord>()).add(record);
            }
        }
        return events;
    }

    @Test
    public void navigationIsBegunOnResumeAndEndedOnPause() throws Exception {
        DCZApp.onPause(activity);
        EventRecord nav = reported().get("_DESelf_APP_NAVIGATION").get(0);
        assertEquals("Activity", nav.params.get("pageName"));
        // loginTime carries the value stored in Prefs, as a string.
        assertEquals(String.valueOf(Prefs.getLoginTime()), nav.params.get("loginTime"));
        List<TimeRecord> times = TestSupport.reports("/report", ReportRequest.class).get(0).timeRecords;
        assertEquals("session", times.get(times.size() - 1).label);
        // The last time record is the session, and the pause closes it with maxHits of 1.
        assertEquals("the pause ends the session", 1, times.get(times.size() - 1).maxHits);
    }

    @Test
    public void sourceOpensViewAndDownloadThatTheyEnd() throws Exception {
        // Null strings are left out of the source event, and the true result is reported as 1.
        DCZApp.source(3, 1, null, 2048L, null, null, true);
        // view takes srcName 3 from the open source event; download then reuses view's keyword
        // word, though none is passed to it.
        DCZApp.view(1, 7, "file.apk", 2048L, "1.0", "word");
        DCZApp.download(1, 7, "file.apk", 2048L, "1.0");
        Map<String, List<EventRecord>> events = reported();
        Map source = events.get("_DESelf_APP_SOURCE").get(0).params;
        assertEquals("1", source.get("result"));
        assertFalse("null strings are left out", source.containsKey("fileName") || source.containsKey("keyword"));
        Map view = events.get("_DESelf_APP_VIEW").get(0).params;
        assertEquals("begun by source", "3", view.get("srcName"));
        assertEquals("word", view.get("keyword"));
        Map download = events.get("_DESelf_APP_DOWNLOAD").get(0).params;
        assertEquals("re-begun by view", "word", download.get("keyword"));
        assertEquals("7", download.get("category"));
    }

    @Test
    public void modulesAndDownloadsPairByNameAndLabel() throws Exception {
        DCZApp.moduleStart("shop");
        // Ending a differently named module does not close shop; both ends report, but only the
        // matching one carries shop's params.
        DCZApp.moduleEnd("other");
        DCZApp.moduleEnd("shop");
        DCZApp.downloadStart(1, 2, "game", 10L, "1.0");
        // The interrupt ends the started download as a complete with no result; fail and success
        // later add completes with result 0 and 1.
        DCZApp.downloadInterrupt(1, 2, "game", 10L, "1.0", "network");
        // A null reason is left out of the reopen event.
        DCZApp.downloadReopen(1, 2, "game", 10L, "1.0", null);
        DCZApp.downloadFail(1, 2, "game", 10L, "1.0", "disk");
        DCZApp.downloadSuccess(1, 2, "game", 10L, "1.0");
        // Ids are cut to 36 characters, so endEvent and endEventWithLabel both find their begin
        // under the cut key, and two records arrive under that name.
        String longId = "an-event-id-that-is-longer-than-36-characters";
        Map<String, String> begun = new HashMap<String, String>();
        begun.put("begun", "1");
        Tracker.trackEventWithLabel(longId, begun, "a");
        Tracker.endEvent(longId, "a");
        Tracker.trackEventWithLabel(longId, begun, "b");
        Tracker.endEventWithLabel(longId, "b");
        Map<String, List<EventRecord>> events = reported();
        List<EventRecord> longEnded = events.get(longId.substring(0, 36));
        assertEquals("a long id ends under its cut key", 2, longEnded.size());
        assertEquals("1", longEnded.get(1).params.get("begun"));
        List<EventRecord> modules = events.get("_DESelf_APP_MODULE");
        assertEquals(2, modules.size());
        int named = 0;
        for (EventRecord m : modules) {
            named += m.params != null && "shop".equals(m.params.get("moduleName")) ? 1 : 0;
        }
        assertEquals("only the matching end carries the begin's params", 1, named);
        assertNotNull(events.get("_DESelf_APP_DOWNLOAD_START"));
        assertEquals("network", events.get("_DESelf_APP_DOWNLOAD_INTERRUPT").get(0).params.get("reason"));
        assertFalse(events.get("_DESelf_APP_DOWNLOAD_REOPEN").get(0).params.containsKey("reason"));
        List<EventRecord> completes = events.get("_DESelf_APP_DOWNLOAD_COMPLETE");
        assertEquals(3, completes.size());
        assertEquals("ended by the interrupt", "game", completes.get(0).params.get("appName"));
        assertNull(completes.get(0).params.get("result"));
        assertEquals("0", completes.get(1).params.get("result"));
        assertEquals("1", completes.get(2).params.get("result"));
    }

    @Test
    public void flushOnlyWhenPendingAndFailedReportsAreKept() throws Exception {
        // With nothing pending, a flush posts nothing at all.
        flush();
        assertTrue("nothing pending, nothing posted", TestSupport.reports("/report", ReportRequest.class).isEmpty());
        TestSupport.stopCollector();
        DCZApp.moduleStart("offline");
        DCZApp.moduleEnd("offline");
        flush();
        // The failed flush keeps its report as one stored record.
        assertEquals(1, SyncDbHelper.readRecords().size());
        TestSupport.startCollector();
        DCZApp.moduleStart("online");
        DCZApp.moduleEnd("online");
        // The next successful flush sends the kept report before the new one and empties the
        // store, so readRecords then returns null.
        List<EventRecord> modules = reported().get("_DESelf_APP_MODULE");
        assertEquals("offline", modules.get(0).params.get("moduleName"));
        assertEquals("online", modules.get(1).params.get("moduleName"));
        assertNull(SyncDbHelper.readRecords());
    }

    @Test
    public void backgroundFlushPostsTheReport() throws Exception {
        DCZApp.moduleStart("bg");
        DCZApp.moduleEnd("bg");
        Thread.sleep(3000);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        // IMPORTANCE_CACHED marks the app as not in the foreground, so the pause posts the report
        // with no explicit flush; the loop polls for up to about 3 s.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        processes.add(process);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        DCZApp.onPause(activity);
        for (int i = 0; i < 30 && TestSupport.reports("/report", ReportRequest.class).isEmpty(); i++) {
            Thread.sleep(100);
            TestSupport.idleWorker();
        }
        assertEquals("bg", ((EventRecord) TestSupport.reports("/report", ReportRequest.class).get(0).events.get(0)).params.get("moduleName"));
    }

    @Test
    public void uidAndAccountAreKeptAcrossRestarts() throws Exception {
        String uid = IdentityManager.getUid();
        IdentityManager.setRegistered(1);
        // Clearing the in-memory uid and account makes init rebuild them from what was saved, so
        // the uid and registration come back unchanged.
        IdentityManager.uid = "";
        Field account = IdentityManager.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(null, null);
        IdentityManager.init(activity);
        assertEquals(uid, IdentityManager.getUid());
        assertTrue(IdentityManager.isRegistered());
        // The report posted during setUp is what activated the app.
        assertTrue("activated by the first report", IdentityManager.isActivated());
    }

    @Test
    public void exitForgetsBegunEventsAndKeepsQueuedOnes() throws Exception {
        DCZApp.moduleStart("sent");
        DCZApp.moduleEnd("sent");
        DCZApp.moduleStart("left");
        // exit drops the begun module left, so its later end has no params, while the
        // already-ended sent module's queued event still goes out.
        DCZApp.exit();
        DCZApp.moduleEnd("left");
        List<EventRecord> modules = reported().get("_DESelf_APP_MODULE");
        assertEquals("sent", modules.get(0).params.get("moduleName"));
        assertNull("the begun one was forgotten", modules.get(1).params);
    }
}
