/*
 * Runs the whole pre-init and init sequence as one test, because CacheUploader.initialized is
 * static and the other suites skip initConfig once it is true. Calls made before init must set no
 * account and record nothing. Init is then tried with a manifest lacking a permission and again
 * with null ids, and each attempt leaves the flag false. Init finally succeeds after the version
 * and debug mode are set. A forced upload then shows that the preset version reached the batch and
 * that the default report mode is named in its extras.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.dataeye.cache.AccountManager;
import com.dataeye.cache.CacheUploader;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.model.UploadBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the game SDK does before and through init: one scenario, since init happens once per
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentInitTest {

    @Test
    public void initFirstChecksAndARetryableInit() throws Exception {
        // The collector must be listening before any upload, or the reports read at the end would
        // be empty.
        TestSupport.startCollector();
        Application app = RuntimeEnvironment.getApplication();

        DCAccount.setLevel(3);
        DCAccount.tag("early");
        DCEvent.onEvent("early");
        DCEvent.onEventBeforeLogin("early", null, 1L);
        assertNull(AccountManager.getCurrentAccount());

        // The shadow's package info is edited in place, so the next init sees only INTERNET among
        // the requested permissions; the saved array is put back straight after, so later inits
        // pass that check.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[] { "android.permission.INTERNET" };
        DCAgent.initConfig(app, "game-app", "game-channel");
        assertFalse("a permission is missing", CacheUploader.initialized);
        info.requestedPermissions = requested;

        DCAgent.initConfig(app, null, null);
        assertFalse("no ids given and none in the manifest", CacheUploader.initialized);

        // Version and debug mode are set before the successful init, and the assertion on
        // DeviceInfo.appVersion shows that init carries the preset version into device info.
        DCAgent.setVersion("3.1");
        DCAgent.setDebugMode(true);
        DCAgent.initConfig(app, "game-app", "game-channel");
        assertTrue(CacheUploader.initialized);
        assertEquals("3.1", DeviceInfo.appVersion);

        // Work posted by init runs first, so the upload that follows sees the initialized state.
        TestSupport.idleWorker();
        CacheUploader.uploadAsync(false);
        AgentTest.waitForTasks();
        UploadBatch batch = TestSupport.reports("/sync", UploadBatch.class).get(0);
        assertEquals("3.1", batch.appVersion);
        assertEquals("DEFAULT", batch.extras.get("REPORTMODE"));
        // The early calls came before init, so no event named early may appear in any batch.
        assertNull("nothing was recorded before init", AgentTest.events(TestSupport.reports("/sync", UploadBatch.class)).get("early"));
    }
}
