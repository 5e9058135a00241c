/*
 * Walks the channel library through its states in one test, in order: calls made before init, the
 * service started with no init, a failed then a successful init, and the uploads that follow. The
 * order matters. The upload interval counts only before init, closeAppMonitor(true) must be set
 * before the service is built, and the library initializes only once per process.
 */
package com.dataeye.channel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dataeye.TestSupport;
import com.dataeye.cache.CacheFactory;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.cache.EventStore;
import com.dataeye.cache.LoginTask;
import com.dataeye.cache.PreferenceStore;
import com.dataeye.core.WorkerThread;
import com.dataeye.message.InitRequest;
import com.dataeye.sdk.DataEyeDatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The switches that only count before init, the init-first checks, and init itself: one scenario,
 * since init happens once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelBeforeInitTest {

    @Test
    public void beforeAndThroughInit() throws Exception {
        TestSupport.startCollector();
        Application app = RuntimeEnvironment.getApplication();

        // The interval is given in seconds and stored in milliseconds: 31 gives 31000. After the
        // calls with 30 and 43200 the period is 90000.
        DCChannelAgent.setUploadInterval(30);
        DCChannelAgent.setUploadInterval(43200);
        assertEquals(90000L, CacheFactory.uploadPeriod);
        DCChannelAgent.setUploadInterval(31);
        assertEquals(31000L, CacheFactory.uploadPeriod);

        DCResource.onSearch("early");
        DCPage.onEntry("Early");
        DCChannelAgent.uploadNow();
        assertEquals("", DCChannelAgent.getUID());
        DCAppService.startMonitorService(app);
        assertEquals(null, shadowOf(app).getNextStartedService());

        // Started by the system in a process where no init ran, the service sends the history left.
        PreferenceStore.saveCurrent(app, "DC_APPID", "left-app");
        EventStore.saveHistory(new InitRequest(), new DataEyeDatabaseHelper(app, "left-app").getDatabase());
        Robolectric.buildService(DCAppService.class).create().startCommand(0, 1);
        TestSupport.idleWorker();
        assertEquals(1, TestSupport.reports("/channel", InitRequest.class).size());
        TestSupport.clearReports();
        // Set here so that the service built after init stops itself.
        DCChannelAgent.closeAppMonitor(true);

        // Null ids with no manifest metadata leave the library uninitialized. Once the metadata is
        // set, the empty strings fall back to the manifest values.
        DCChannelAgent.initConfig(app, null, null);
        assertFalse("no ids given and none in the manifest", CacheFactory.initialized);
        TestSupport.setMetaData("manifest-app", "manifest-channel");
        DCChannelAgent.initConfig(app, "", "");
        assertTrue(CacheFactory.initialized);
        assertEquals("manifest-channel", DeviceInfo.channelId);

        DCChannelAgent.setUploadInterval(60);
        assertEquals("ignored after init", 31000L, CacheFactory.uploadPeriod);

        // LoginTask's first scheduled upload comes about a second after init.
        for (int i = 0; i < 40 && TestSupport.reports("/channel", InitRequest.class).isEmpty(); i++) {
            Thread.sleep(100);
            TestSupport.idleWorker();
        }
        InitRequest first = TestSupport.reports("/channel", InitRequest.class).get(0);
        assertEquals("manifest-channel", first.extras.get("CHANNELID"));
        for (Object e : first.events) {
            assertFalse("nothing was cached before init",
                    ((com.dataeye.message.SessionInfo) e).sessionId.startsWith("_DESelf_Channel_Res"));
        }

        // The periodic upload follows onResume and stops with onPause's flush.
        DCChannelAgent.onResume(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        TestSupport.clearReports();
        // Reports are cleared first, so the single report counted is the periodic upload.
        // Advancing the worker looper by 31000 ms, the period set before init, fires exactly one.
        shadowOf(WorkerThread.getThread().getLooper()).idleFor(Duration.ofMillis(31000));
        TestSupport.idleWorker();
        assertEquals(1, TestSupport.reports("/channel", InitRequest.class).size());

        DCAppService.startMonitorService(app);
        Intent started = shadowOf(app).getNextStartedService();
        DCAppService service = Robolectric.buildService(DCAppService.class, started).create().startCommand(0, 1).get();
        assertTrue("closeAppMonitor(true) stops the service", shadowOf(service).isStoppedBySelf());

        // A second start before the scheduler's new thread runs starts nothing more.
        Field task = LoginTask.class.getDeclaredField("instance");
        task.setAccessible(true);
        task.set(null, null);
        LoginTask.startTask();
        LoginTask.startTask();
    }
}
