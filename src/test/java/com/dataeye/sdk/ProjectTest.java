/*
 * Exercises DCProject in four areas. It checks how the app id and channel are chosen from
 * arguments, manifest metadata, a file or the apk, and which device record is collected under the
 * DCConfig switches and the requested permissions. It also covers the version setter and the
 * per-app database helper. setUp resets the DCConfig switches, which are static and changed by the
 * tests. Uploaded records are read through uploadDeviceRecord, which forces an upload and decodes
 * the DEVICEINFO extra.
 */
package com.dataeye.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.dataeye.TestSupport;
import com.dataeye.cache.CacheFactory;
import com.dataeye.core.Util;
import com.dataeye.message.DeviceInfoData;
import com.dataeye.message.InitRequest;
import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCollector();
        app = RuntimeEnvironment.getApplication();
        // Tests set channelSource to 1 or 2 and disableDeviceInfo to true, so each test starts
        // from the defaults again.
        DCConfig.channelSource = 0;
        DCConfig.disableDeviceInfo = false;
    }

    @Test
    public void idAndChannelPrecedence() throws Exception {
        // The static state is cleared so that precedence is measured from nothing.
        DCProject.appId = "";
        DCProject.channelId = "";
        DCProject.initialized = false;
        DCProject.init(app, "", "");
        assertFalse("no app id anywhere", DCProject.initialized);
        TestSupport.setMetaData("meta-app", null);
        DCProject.init(app, "", "");
        // An app id from the manifest alone is not enough; init also needs a channel.
        assertFalse("no channel anywhere", DCProject.initialized);

        TestSupport.setMetaData("meta-app", "meta-channel");
        // A given app id with an empty channel is discarded, and both values come from the
        // manifest. Arguments are used only when both are non-empty.
        DCProject.init(app, "given-app", "");
        assertEquals("an id alone is not used", "meta-app", DCProject.appId);
        assertEquals("meta-channel", DCProject.channelId);
        assertTrue(DCProject.initialized);

        DCProject.init(app, "given-app", "given-channel");
        assertEquals("given-app", DCProject.appId);
        assertEquals("given-channel", DCProject.channelId);

        Util.writeFile(new File(app.getFilesDir(), "dc_channel.ini").getPath(), "DC_CHANNEL=file-channel");
        // Source 2 reads DC_CHANNEL from dc_channel.ini in the files directory, and that beats
        // both the arguments and the manifest.
        DCConfig.channelSource = 2;
        DCProject.init(app, "given-app", "given-channel");
        assertEquals("file-channel", DCProject.channelId);
        DCProject.appId = "";
        DCProject.init(app, "", "");
        assertEquals("the file wins over the manifest too", "file-channel", DCProject.channelId);

        File apk = new File(app.getFilesDir(), "app.apk");
        // For source 1 the channel comes from the apk entry name after "META-INF/dcchannel_", so
        // the empty entry written here yields "apk-channel".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/dcchannel_apk-channel"));
            zip.closeEntry();
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        DCConfig.channelSource = 1;
        DCProject.init(app, "given-app", "given-channel");
        assertEquals("apk-channel", DCProject.channelId);
    }

    @Test
    public void deviceRecordFollowsTheSwitchesAndReachesTheCollector() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Two slots with an IMEI each fill imei and imei2. The simulated fix gives the coordinates
        // as strings, 31.5 turning into "31.5".
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setImei(0, "imei-0");
        shadowOf(tm).setImei(1, "imei-1");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(121.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);

        DCProject.collectDeviceInfo(app);
        assertEquals("imei-0", DCProject.deviceInfo.imei);
        assertEquals("imei-1", DCProject.deviceInfo.imei2);
        assertEquals("31.5", DCProject.deviceInfo.latitude);

        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[] { "android.permission.INTERNET" };
        // With the switch on, collection blanks the IMEI and the coordinates to empty strings even
        // where values are available.
        DCConfig.disableDeviceInfo = true;
        DCProject.collectDeviceInfo(app);
        assertEquals("", DCProject.deviceInfo.imei);
        assertEquals("", DCProject.deviceInfo.latitude);
        DCConfig.disableDeviceInfo = false;
        CacheFactory.initialized = false;
        DCProject.init(app, "device-app", "device-channel");
        assertEquals("sent without READ_PHONE_STATE", "", uploadDeviceRecord().imei);
        info.requestedPermissions = requested;

        // Cleared so that get(0) in uploadDeviceRecord is this upload and not the one sent above.
        TestSupport.clearReports();
        DCProject.init(app, "device-app", "device-channel");
        DeviceInfoData sent = uploadDeviceRecord();
        assertEquals("imei-0", sent.imei);
        assertEquals(SdkMeta.getSdkVersion(), sent.sdkVersion);
        assertEquals("121.25", sent.longitude);
    }

    /**
     * Takes the first report on file, so the caller must clear reports beforehand. The DEVICEINFO
     * extra is Base64 of a serialized DeviceInfoData.
     */
    private static DeviceInfoData uploadDeviceRecord() throws Exception {
        TestSupport.idleWorker();
        CacheFactory.uploadAsync(true);
        TestSupport.idleWorker();
        InitRequest report = TestSupport.reports("/channel", InitRequest.class).get(0);
        DeviceInfoData sent = new DeviceInfoData();
        sent.readFrom(new ByteReader(Base64Encoder.decode((String) report.extras.get("DEVICEINFO"))));
        return sent;
    }

    @Test
    public void setVersionStoresANonEmptyVersion() throws Exception {
        // The manifest version "1.2" is read at init; setVersion("") keeps it, and only a
        // non-empty value replaces it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        DCProject.init(app, "version-app", "version-channel");
        DCProject.setVersion("");
        assertEquals("1.2", DCProject.appVersion);
        DCProject.setVersion("9.9");
        assertEquals("9.9", DCProject.appVersion);
        CacheFactory.uploadAsync(true);
        TestSupport.idleWorker();
        List<InitRequest> reports = TestSupport.reports("/channel", InitRequest.class);
        // The last report is used, since init may already have uploaded one carrying the older
        // version.
        assertEquals("9.9", reports.get(reports.size() - 1).extras.get("APPVERSION"));
    }

    @Test
    public void databaseIsPerAppAndRebuiltOnUpgrade() {
        DataEyeDatabaseHelper helper = new DataEyeDatabaseHelper(app, "abc");
        SQLiteDatabase db = helper.getDatabase();
        // The database file name carries the app id, so each app gets its own database.
        assertTrue(db.getPath().endsWith("dataeye_database_abc.db"));
        db.execSQL("insert into dataeye_history_log(history_data) values(?)", new Object[] { "x" });
        db.execSQL("insert into dataeye_agenda_log(type, agenda_data) values(?, ?)", new Object[] { "event", "y" });
        // Upgrading from 11 to 12 empties both the history and the agenda tables, as the counts of
        // 0 below show.
        helper.onUpgrade(db, 11, 12);
        for (String table : new String[] { "dataeye_history_log", "dataeye_agenda_log" }) {
            Cursor c = db.rawQuery("select count(*) from " + table, null);
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            c.close();
        }
        helper.closeDatabase(db);
    }
}
