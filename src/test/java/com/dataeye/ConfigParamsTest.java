/*
 * Checks the online config parameters. serve() writes a properties file at TestSupport.CONFIG,
 * turning semicolons into newlines, and update() calls DCConfigParams.update and runs the worker
 * so the result is in place before assertions. setUp serves a baseline etag, inits only if no
 * earlier test did, and sets mode 1. The tests cover typed getters with defaults, the etag round
 * trip, persistence across a reinit, a key that blocks error reports, the engine bridge getters
 * and the 30 s throttle on the network receiver.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dataeye.cache.CacheUploader;
import com.dataeye.core.Util;
import com.dataeye.model.ConfigRequest;
import com.dataeye.model.UploadBatch;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The online config round trip through the stand-in config server, the Cocos2d bridge and the
 * network receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParamsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        serve("etag=v0");
        if (!CacheUploader.initialized) {
            DCAgent.initConfig(RuntimeEnvironment.getApplication(), "config-app", "config-channel");
            TestSupport.idleWorker();
        }
        DCAgent.setReportMode(1);
    }

    private static void serve(String properties) {
        // Semicolons let a test write several properties in one string; each becomes its own line.
        Util.writeFile(TestSupport.CONFIG.getPath(), properties.replace(';', '\n'));
    }

    private static void update() {
        DCConfigParams.update();
        TestSupport.idleWorker();
    }

    @Test
    public void updateReadsTheServedConfigAndSendsItsEtagBack() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger sdkCalls = new AtomicInteger();
        // The counters record how often each listener fires, so repeated or missing notifications
        // show up.
        DCConfigParams.setConfigParamsUpdateListener(calls::incrementAndGet);
        DCConfigParams.setDCUpdateListener(sdkCalls::incrementAndGet);
        serve("etag=v1;name=hello;level=7;big=12345678901;flag=ON;off=no;one=1");
        update();
        assertEquals("hello", DCConfigParams.getParameterString("name", "d"));
        assertEquals("d", DCConfigParams.getParameterString("missing", "d"));
        assertEquals(7, DCConfigParams.getParameterInt("level", 0));
        // A value that is not a number returns the default, so name=hello gives 5.
        assertEquals(5, DCConfigParams.getParameterInt("name", 5));
        // The value exceeds the int range and is read whole through the long getter.
        assertEquals(12345678901L, DCConfigParams.getParameterLong("big", 0L));
        assertTrue(DCConfigParams.getParameterBoolean("flag", false));
        // The served values show ON and 1 read as true and no as false; a missing key returns the
        // default.
        assertTrue(DCConfigParams.getParameterBoolean("one", false));
        assertFalse(DCConfigParams.getParameterBoolean("off", true));
        assertTrue(DCConfigParams.getParameterBoolean("missing", true));
        assertEquals(1, calls.get());
        assertEquals(1, sdkCalls.get());

        // With the same etag v1 served again, the request sends v1 back, the stored name stays
        // hello and the listener is not called a second time.
        serve("etag=v1;name=changed");
        update();
        List<ConfigRequest> requests = TestSupport.reports("/config/update", ConfigRequest.class);
        assertEquals("v1", requests.get(requests.size() - 1).etag);
        assertEquals("a 304 leaves the stored config", "hello", DCConfigParams.getParameterString("name", "d"));
        assertEquals(1, calls.get());

        serve("etag=v2;name=changed");
        update();
        assertEquals("changed", DCConfigParams.getParameterString("name", "d"));
        // Clearing the static parameters field by reflection and calling init forces a reload from
        // storage, proving the v2 config was saved.
        Field parameters = DCConfigParams.class.getDeclaredField("parameters");
        parameters.setAccessible(true);
        parameters.set(null, null);
        DCConfigParams.init();
        assertEquals("the stored config survives a restart", "changed", DCConfigParams.getParameterString("name", "d"));
        // Listeners are cleared so they do not count updates made in other tests.
        DCConfigParams.setConfigParamsUpdateListener(null);
        DCConfigParams.setDCUpdateListener(null);
    }

    @Test
    public void configCanForbidErrorReports() throws Exception {
        // While the served config holds this key, error reports are dropped.
        serve("etag=v3;DESelf_Key_ForBidReportError=yes");
        update();
        DCAgent.reportError("hidden", "text");
        assertNull(AgentTest.events(AgentTest.upload()).get("_DESelf_UserDefined_ErrorReport"));
        // Serving a config without the key re-enables error reports for the other tests in this
        // process.
        serve("etag=v4");
        update();
    }

    @Test
    public void cocos2dBridgeTellsTheEngine() throws Exception {
        System.loadLibrary("cocos2dcpp");
        serve("etag=v5;speed=3");
        DCCocos2dConfigParams.update();
        TestSupport.idleWorker();
        assertEquals(3, DCCocos2dConfigParams.getParameterInt("speed", 0));
        assertEquals("3", DCCocos2dConfigParams.getParameterString("speed", ""));
        assertTrue(DCCocos2dConfigParams.getParameterBoolean("absent", true));
        // The adapter callback is called directly; the test passes if it does not throw.
        new ConfigParamsUpdateAdapter().callback();
        DCConfigParams.setConfigParamsUpdateListener(null);
    }

    @Test
    public void networkBackUploadsTheHistoryAtMostEveryThirtySeconds() throws Exception {
        // With the collector down the event's upload fails, so the batch waits in history for the
        // receiver to send.
        TestSupport.stopCollector();
        DCEvent.onEvent("queued");
        AgentTest.upload();
        TestSupport.startCollector();
        // A lastTime 10 s ago is inside the 30 s window, so the connectivity broadcast sends
        // nothing.
        DCMessageReceiver.lastTime = Util.currentTimeSeconds() - 10;
        new DCMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(1000);
        assertTrue("within 30 s of the last one", TestSupport.reports("/sync", UploadBatch.class).isEmpty());
        // A lastTime 30 s ago is enough, and the broadcast starts a history upload, polled for up
        // to 5 s.
        DCMessageReceiver.lastTime = Util.currentTimeSeconds() - 30;
        new DCMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 50 && TestSupport.reports("/sync", UploadBatch.class).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("queued", ((com.dataeye.model.EventRecord) TestSupport.reports("/sync", UploadBatch.class).get(0).events.get(0)).name);
    }
}
