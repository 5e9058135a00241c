package com.dataeye.channel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dataeye.TestSupport;
import com.dataeye.cache.CacheFactory;
import com.dataeye.message.InitRequest;
import com.dataeye.message.SessionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelAgentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        app = RuntimeEnvironment.getApplication();
        DCChannelAgent.initConfig(app, "app-id", "channel-1");
    }

    private SessionInfo uploadedEvent(String name) throws Exception {
        CacheFactory.uploadAsync(false);
        TestSupport.idleWorker();
        for (InitRequest r : TestSupport.reports("/channel", InitRequest.class)) {
            for (Object e : r.events == null ? new java.util.ArrayList() : r.events) {
                if (((SessionInfo) e).sessionId.equals(name)) {
                    return (SessionInfo) e;
                }
            }
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void eventReachesCollector() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        DCEvent.onEvent("buy", params);
        TestSupport.idleWorker();
        assertEquals("v", uploadedEvent("buy").sessionExtras.get("k"));
    }
}
