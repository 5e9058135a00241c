package com.dataeye.example;

import android.app.Activity;
import android.os.Bundle;

import com.dataeye.cache.CacheFactory;
import com.dataeye.core.WorkerThread;
import com.dataeye.sdk.DCProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * DCProject in an app: init, a version, and the device record arriving at the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectExample {

    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DCProject.init(this, "example-project-app", "example-project-channel");
            DCProject.setVersion("2.0");
        }
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Shadows.shadowOf(WorkerThread.getThread().getLooper()).idle();
        CacheFactory.uploadAsync(true);
        Shadows.shadowOf(WorkerThread.getThread().getLooper()).idle();
        System.out.println("project example: initialized " + DCProject.initialized + ", version " + DCProject.appVersion
                + ", device record of " + DCProject.deviceInfo.model + " sent");
    }
}
