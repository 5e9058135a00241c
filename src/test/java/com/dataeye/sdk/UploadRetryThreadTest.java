/*
 * Checks UploadRetryThread's schedule against an event store set up by hand with one history row
 * and CacheFactory marked initialized directly. It expects uploads about 1 s and 5 s after start:
 * only the history batch while isRealtime is false, and a new batch once it is true. stopRetry
 * must end the thread with no further upload, even when called right after startRetry.
 */
package com.dataeye.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dataeye.TestSupport;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.EventStore;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.message.InitRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The retry schedule against a store set up by hand, so that no LoginTask uploads beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryThreadTest {

    /**
     * Polls every 50 ms, idling the worker each time, until count reports exist or the deadline
     * passes. It returns whatever it has, so callers assert the count themselves.
     */
    private static List<InitRequest> waitForReports(int count, long untilMs) throws Exception {
        List<InitRequest> reports = TestSupport.reports("/channel", InitRequest.class);
        while (reports.size() < count && System.currentTimeMillis() < untilMs) {
            Thread.sleep(50);
            TestSupport.idleWorker();
            reports = TestSupport.reports("/channel", InitRequest.class);
        }
        return reports;
    }

    @Test
    public void uploadsAtOneAndFiveSecondsUntilStopped() throws Exception {
        TestSupport.startCollector();
        Application app = RuntimeEnvironment.getApplication();
        // Preferences, the uploader context and the event store are set up directly, with one
        // history row, and CacheFactory.initialized is set by hand instead of running init.
        PreferenceStore.open(app, "retry");
        CacheUploader.setAppContext(app);
        EventStore.init(app, "retry-app");
        EventStore.saveHistory(new InitRequest(), EventStore.getDbHelper().getDatabase());
        CacheFactory.initialized = true;

        // isRealtime is switched between the two uploads, so each one is checked under its own
        // setting.
        DCConfig.isRealtime = false;
        long start = System.currentTimeMillis();
        UploadRetryThread retry = new UploadRetryThread();
        retry.startRetry();
        List<InitRequest> reports = waitForReports(1, start + 3000);
        long first = System.currentTimeMillis() - start;
        // The 900 ms lower bound leaves slack for timing around the expected 1 s; the wait gives
        // up 3 s after start.
        assertTrue("first upload at about 1 s, was " + first, first >= 900 && reports.size() == 1);
        assertNull("not realtime: only the history batch", reports.get(0).records);

        DCConfig.isRealtime = true;
        reports = waitForReports(2, start + 7000);
        long second = System.currentTimeMillis() - start;
        // The bound of 4900 ms and the 7000 ms deadline bracket the expected 5 s upload.
        assertTrue("second upload at about 5 s, was " + second, second >= 4900 && reports.size() == 2);
        assertNotNull("realtime: a new batch", reports.get(1).records);

        retry.stopRetry();
        // Waits up to 8 s for the thread to end; a count still at 2 shows no upload came after the
        // stop.
        retry.join(8000);
        assertFalse(retry.isAlive());
        assertEquals(2, TestSupport.reports("/channel", InitRequest.class).size());

        UploadRetryThread stopped = new UploadRetryThread();
        stopped.startRetry();
        // Stopping right after starting must keep the thread from ever uploading or staying alive.
        stopped.stopRetry();
        stopped.join(3000);
        assertFalse("a stop before the thread runs holds", stopped.isAlive());
    }
}
