/*
 * Runs one Collector on the port named in the dataeye.server system property, with its output
 * directory taken from collector.dir, and reads the files it writes back into report objects. A
 * test calls startCollector first, which also empties that directory, then drives the SDK. It
 * calls idleWorker so that work queued on the worker thread runs, and then calls reports to parse
 * every matching file in name order. setMetaData edits the package info held by the Robolectric
 * package manager, so the SDK reads the chosen manifest metadata.
 */
package com.dataeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.dataeye.core.WorkerThread;
import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;

import collector.Collector;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in collector that the build's dataeye.server points at, and reads what reached
 * it.
 */
public final class TestSupport {
    private static final File DIR = new File(System.getProperty("collector.dir"));
    /**
     * The config file sits in the parent of the report directory, not inside it, so clearReports
     * never deletes it.
     */
    public static final File CONFIG = new File(DIR.getParentFile(), "collector-config.properties");
    private static Collector collector;

    public static synchronized void startCollector() throws IOException {
        // The field stays null after a BindException as well, so every later call tries to bind
        // again.
        if (collector == null) {
            try {
                collector = new Collector(URI.create(System.getProperty("dataeye.server")).getPort(), DIR, CONFIG);
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
        }
        // Clears on every call, even when the collector was already running, so each test sees
        // only the reports it caused.
        clearReports();
    }

    public static synchronized void stopCollector() {
        if (collector != null) {
            collector.stop();
            // Nulling the field lets the next startCollector bind the port again.
            collector = null;
        }
    }

    public static void clearReports() {
        File[] files = DIR.listFiles();
        // listFiles returns null when the directory is missing or unreadable, which is treated as
        // empty; a failed delete is ignored.
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }

    public static void setMetaData(String appId, String channel) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        if (appId != null) {
            meta.putString("DC_APPID", appId);
        }
        if (channel != null) {
            meta.putString("DC_CHANNEL", channel);
        }
        // The whole bundle is replaced, so a null argument also drops any key set by an earlier
        // call.
        info.applicationInfo.metaData = meta;
    }

    /** Runs what the worker thread has queued, and what that queued in turn. */
    public static void idleWorker() {
        // Each idle runs only what is queued at that moment, and work posted during a pass runs on
        // the next one. Three passes therefore finish chains up to three posts deep.
        for (int i = 0; i < 3; i++) {
            shadowOf(WorkerThread.getThread().getLooper()).idle();
        }
    }

    /** The bodies posted to this path, oldest first, each read into a new T. */
    public static <T extends ByteStruct> List<T> reports(String path, Class<T> type) throws Exception {
        File[] files = DIR.listFiles();
        List<File> sorted = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        // A null comparator sorts by File's natural path ordering; the oldest-first order depends
        // on how the collector names its files.
        sorted.sort(null);
        List<T> result = new ArrayList<T>();
        for (File f : sorted) {
            // Slashes become underscores to match the file suffix: "/channel" matches names ending
            // in "_channel.bin".
            if (f.getName().endsWith(path.replace('/', '_') + ".bin")) {
                // T needs a no-argument constructor reachable from here; otherwise the reflective
                // call throws and the whole read fails.
                T report = type.getDeclaredConstructor().newInstance();
                report.readFrom(new ByteReader(Files.readAllBytes(f.toPath())));
                result.add(report);
            }
        }
        return result;
    }
}
