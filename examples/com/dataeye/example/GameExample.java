package com.dataeye.example;

import android.app.Activity;
import android.os.Bundle;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCConfigParams;
import com.dataeye.DCEvent;
import com.dataeye.cache.TaskExecutor;
import com.dataeye.core.Util;
import com.dataeye.core.WorkerThread;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The game SDK in a game's Activity: init, login, level, tags and events, exit; then a change of
 * the collector's config file (-Dconfig.file) read back through DCConfigParams.update().
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DCAgent.setReportMode(2);
            DCAgent.setVersion("1.4");
            DCAgent.initConfig(this, "example-game-app", "example-game-channel");
        }

        @Override
        protected void onResume() {
            super.onResume();
            DCAgent.onResume(this);
            DCAccount.login("hero-42");
            DCAccount.setGameServer("east-1");
            DCAccount.setLevel(1);
            DCAccount.setLevel(2);
            DCAccount.tag("vip");
            Map<String, String> params = new HashMap<String, String>();
            params.put("item", "potion");
            DCEvent.onEvent("buy", params);
            DCEvent.onEventCount("gold", 120);
            DCEvent.onEventDuration("battle", 95L);
        }

        @Override
        protected void onPause() {
            DCAgent.onPause(this);
            super.onPause();
        }
    }

    private static void idle() throws InterruptedException {
        Shadows.shadowOf(WorkerThread.getThread().getLooper()).idle();
        while (TaskExecutor.runningTasks.get() > 0) {
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup().pause();
        idle();
        DCAgent.onKillProcessOrExit();
        idle();
        System.out.println("game example: account " + "hero-42" + " uploaded");

        String file = System.getProperty("config.file");
        if (file != null) {
            Util.writeFile(file, "etag=" + System.currentTimeMillis() + "\ngreeting=hello from the config file\nlives=5\n");
            DCConfigParams.update();
            idle();
            System.out.println("game example: config greeting='" + DCConfigParams.getParameterString("greeting", "?")
                    + "' lives=" + DCConfigParams.getParameterInt("lives", 0));
        }
    }
}
