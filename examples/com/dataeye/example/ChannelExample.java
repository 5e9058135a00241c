package com.dataeye.example;

import android.app.Activity;
import android.os.Bundle;

import com.dataeye.channel.tv.DCChannelAgent;
import com.dataeye.channel.tv.DCEvent;
import com.dataeye.channel.tv.DCEventJsInterface;
import com.dataeye.channel.tv.DCPage;
import com.dataeye.channel.tv.DCResource;
import com.dataeye.channel.tv.DCResourceLocation;
import com.dataeye.channel.tv.DCResourcePair;
import com.dataeye.core.WorkerThread;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The channel library in an app: an Activity that inits it and calls one job of each kind, then
 * uploads to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DCChannelAgent.setDebugMode(true);
            DCChannelAgent.openPageTrack(true);
            DCChannelAgent.initConfig(this, "example-app-id", "example-channel");
        }

        @Override
        protected void onResume() {
            super.onResume();
            DCChannelAgent.onResume(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("item", "sword");
            DCEvent.onEvent("buy", params);
            DCEvent.onEventCount("coins", 25);
            DCEvent.onEventBegin("watch");
            DCEvent.onEventEnd("watch");
            DCPage.onEntry("Shop");
            DCPage.onExit("Shop");
            DCResource.onSearch("sword");
            DCResourceLocation.onClick(DCResourcePair.newBuilder().setResourceLocationId("banner").setResourceId("sword").build());
            new DCEventJsInterface(this).onEventWithMap("fromPage", "{\"button\":\"ok\"}");
        }

        @Override
        protected void onPause() {
            DCChannelAgent.onPause(this);
            super.onPause();
        }
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup().pause();
        DCChannelAgent.uploadNow();
        Thread.sleep(1500);
        Shadows.shadowOf(WorkerThread.getThread().getLooper()).idle();
        System.out.println("channel example: uploaded, uid " + DCChannelAgent.getUID());
    }
}
