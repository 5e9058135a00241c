package com.dataeye.example;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dataeye.DCZApp;
import com.dataeye.core.WorkerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * DCZApp in an app store's Activity: page, source, view, download, module and download-progress
 * events, flushed to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ZAppExample {

    public static class ExampleActivity extends Activity {
        @Override
        protected void onResume() {
            super.onResume();
            DCZApp.onResume(this);
            DCZApp.source(1, 2, "game.apk", 4096L, "1.0", "race", true);
            DCZApp.view(2, 5, "game.apk", 4096L, "1.0", "race");
            DCZApp.download(2, 5, "game.apk", 4096L, "1.0");
            DCZApp.moduleStart("ranking");
            DCZApp.moduleEnd("ranking");
            DCZApp.downloadStart(2, 5, "Racer", 4096L, "1.0");
            DCZApp.downloadInterrupt(2, 5, "Racer", 4096L, "1.0", "network lost");
            DCZApp.downloadReopen(2, 5, "Racer", 4096L, "1.0", "network back");
            DCZApp.downloadFail(2, 5, "Racer", 4096L, "1.0", "disk full");
            DCZApp.downloadSuccess(2, 5, "Racer", 4096L, "1.0");
        }

        @Override
        protected void onPause() {
            DCZApp.onPause(this);
            super.onPause();
        }
    }

    @Test
    public void run() throws Exception {
        PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        Bundle meta = new Bundle();
        meta.putString("DC_APPID", "example-zapp-key");
        meta.putString("DC_CHANNEL", "example-store");
        info.applicationInfo.metaData = meta;
        Robolectric.buildActivity(ExampleActivity.class).setup().pause();
        WorkerThread.postFlush();
        Shadows.shadowOf(WorkerThread.getThread().getLooper()).idle();
        System.out.println("zapp example: flushed");
    }
}
