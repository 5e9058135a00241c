/*
 * Static entry points that turn page navigation, content sourcing, viewing, downloads and module
 * use into named Tracker events. Each method builds a fresh HashMap of string attributes from its
 * arguments, converting numbers with String.valueOf and leaving out any string argument that is
 * null. It then passes the map and an event name to one or more Tracker calls. Several events are
 * linked by name across methods: source also passes its attributes to the VIEW and DOWNLOAD
 * events, and view passes its attributes to a DOWNLOAD page. The download* methods pass the
 * COMPLETE event name with an appName label to start, end and log calls.
 */
package com.dataeye;

import android.content.Context;

import com.dataeye.core.IdentityManager;
import com.dataeye.core.Prefs;
import com.dataeye.core.Tracker;
import com.dataeye.core.Util;

import java.util.HashMap;
import java.util.Map;

public class DCZApp {
    /**
     * These four names are shared between methods, so calls that belong together, such as onResume
     * and onPause or source and view, use identical strings; the module and download-progress
     * names are written inline in their methods instead.
     */
    private static final String EVENT_NAVIGATION = "_DESelf_APP_NAVIGATION";
    private static final String EVENT_SOURCE = "_DESelf_APP_SOURCE";
    private static final String EVENT_VIEW = "_DESelf_APP_VIEW";
    private static final String EVENT_DOWNLOAD = "_DESelf_APP_DOWNLOAD";

    /**
     * Resumes the Tracker session before recording anything. The context's simple class name
     * serves as both pageName and label, so a context of class MainActivity gives "MainActivity".
     * loginTime comes from Prefs and resumeTime is the current time in seconds, both as decimal
     * strings.
     */
    public static void onResume(Context context) {
        Tracker.resumeSession(context);
        String name = context.getClass().getSimpleName();
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("pageName", name);
        attrs.put("loginTime", String.valueOf(Prefs.getLoginTime()));
        attrs.put("resumeTime", String.valueOf(Util.currentTimeSeconds()));
        Tracker.trackEventWithLabel(EVENT_NAVIGATION, attrs, name);
    }

    /**
     * Logs the navigation event under the same simple-class-name label that onResume used, and
     * only then pauses the session, the reverse of onResume's order.
     */
    public static void onPause(Context context) {
        Tracker.logEventLabel(EVENT_NAVIGATION, context.getClass().getSimpleName());
        Tracker.pauseSession(context);
    }

    /**
     * Prefs.clearAll runs only when IdentityManager.hasAccount returns true; otherwise this method
     * does nothing.
     */
    public static void exit() {
        if (IdentityManager.hasAccount()) {
            Prefs.clearAll();
        }
    }

    public static void source(int srcName,
                              int fileType,
                              String fileName,
                              long fileSize,
                              String appVer,
                              String keyword,
                              boolean result) {
        // The static Prefs.sourceReported flag is reset on every call, before any attribute is
        // built.
        Prefs.sourceReported = false;
        String name = EVENT_SOURCE;
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("srcName", String.valueOf(srcName));
        attrs.put("fileType", String.valueOf(fileType));
        if (fileName != null) {
            attrs.put("fileName", fileName);
        }
        attrs.put("fileSize", String.valueOf(fileSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        if (keyword != null) {
            attrs.put("keyword", keyword);
        }
        // The boolean goes out as "1" for true and "0" for false, the same encoding
        // downloadSuccess and downloadFail use for result.
        attrs.put("result", result ? "1" : "0");
        // The same map instance reaches all three calls, so the source attributes also go to the
        // timed VIEW and DOWNLOAD events.
        Tracker.trackEvent(name, attrs);
        Tracker.trackTimedEvent(EVENT_VIEW, attrs);
        Tracker.trackTimedEvent(EVENT_DOWNLOAD, attrs);
    }

    public static void view(int fileType,
                            int category,
                            String fileName,
                            long fileSize,
                            String appVer,
                            String keyword) {
        String name = EVENT_VIEW;
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (fileName != null) {
            attrs.put("fileName", fileName);
        }
        attrs.put("fileSize", String.valueOf(fileSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        if (keyword != null) {
            attrs.put("keyword", keyword);
        }
        // Logs the view and then hands the same attributes to trackPage under the DOWNLOAD event
        // name.
        Tracker.logEvent(name, attrs);
        Tracker.trackPage(EVENT_DOWNLOAD, attrs);
    }

    /**
     * Builds the same attributes as view except keyword, and sends them with a single logEvent
     * call.
     */
    public static void download(int fileType,
                                int category,
                                String fileName,
                                long fileSize,
                                String appVer) {
        String name = EVENT_DOWNLOAD;
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (fileName != null) {
            attrs.put("fileName", fileName);
        }
        attrs.put("fileSize", String.valueOf(fileSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        Tracker.logEvent(name, attrs);
    }

    /**
     * A null moduleName leaves out the moduleName attribute but is still passed as the label.
     */
    public static void moduleStart(String moduleName) {
        String name = "_DESelf_APP_MODULE";
        Map<String, String> attrs = new HashMap<String, String>();
        if (moduleName != null) {
            attrs.put("moduleName", moduleName);
        }
        attrs.put("resumeTime", String.valueOf(Util.currentTimeSeconds()));
        Tracker.trackEventWithLabel(name, attrs, moduleName);
    }

    /**
     * Passes Tracker.finishEvent the event name and label that moduleStart used; no attributes are
     * sent here.
     */
    public static void moduleEnd(String moduleName) {
        String name = "_DESelf_APP_MODULE";
        Tracker.finishEvent(name, moduleName);
    }

    /**
     * Sends the start event, then passes the same attributes to trackEventWithLabel under the
     * COMPLETE name with appName as label. downloadInterrupt, downloadReopen, downloadFail and
     * downloadSuccess use that same name and label. Unlike view and download, the keys here are
     * appName and appSize.
     */
    public static void downloadStart(int fileType,
                                     int category,
                                     String appName,
                                     long appSize,
                                     String appVer) {
        String name = "_DESelf_APP_DOWNLOAD_START";
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (appName != null) {
            attrs.put("appName", appName);
        }
        attrs.put("appSize", String.valueOf(appSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        Tracker.trackEvent(name, attrs);
        Tracker.trackEventWithLabel("_DESelf_APP_DOWNLOAD_COMPLETE", attrs, appName);
    }

    public static void downloadInterrupt(int fileType,
                                         int category,
                                         String appName,
                                         long appSize,
                                         String appVer,
                                         String reason) {
        String name = "_DESelf_APP_DOWNLOAD_INTERRUPT";
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (reason != null) {
            attrs.put("reason", reason);
        }
        if (appName != null) {
            attrs.put("appName", appName);
        }
        attrs.put("appSize", String.valueOf(appSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        Tracker.trackEvent(name, attrs);
        // After recording the interrupt, ends the COMPLETE event for this appName; downloadReopen
        // does the same through endEventWithLabel.
        Tracker.endEvent("_DESelf_APP_DOWNLOAD_COMPLETE", appName);
    }

    public static void downloadReopen(int fileType,
                                      int category,
                                      String appName,
                                      long appSize,
                                      String appVer,
                                      String reason) {
        String name = "_DESelf_APP_DOWNLOAD_REOPEN";
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (reason != null) {
            attrs.put("reason", reason);
        }
        if (appName != null) {
            attrs.put("appName", appName);
        }
        attrs.put("appSize", String.valueOf(appSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        Tracker.trackEvent(name, attrs);
        Tracker.endEventWithLabel("_DESelf_APP_DOWNLOAD_COMPLETE", appName);
    }

    public static void downloadFail(int fileType,
                                    int category,
                                    String appName,
                                    long appSize,
                                    String appVer,
                                    String reason) {
        // Failure is reported under the COMPLETE name with result "0", so it shares event and
        // label with downloadSuccess. It differs from downloadSuccess only in the result value and
        // the optional reason.
        String name = "_DESelf_APP_DOWNLOAD_COMPLETE";
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (appName != null) {
            attrs.put("appName", appName);
        }
        attrs.put("appSize", String.valueOf(appSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        attrs.put("result", "0");
        if (reason != null) {
            attrs.put("reason", reason);
        }
        Tracker.logEventWithLabel(name, attrs, appName);
    }

    public static void downloadSuccess(int fileType,
                                       int category,
                                       String appName,
                                       long appSize,
                                       String appVer) {
        String name = "_DESelf_APP_DOWNLOAD_COMPLETE";
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("fileType", String.valueOf(fileType));
        attrs.put("category", String.valueOf(category));
        if (appName != null) {
            attrs.put("appName", appName);
        }
        attrs.put("appSize", String.valueOf(appSize));
        if (appVer != null) {
            attrs.put("appVer", appVer);
        }
        attrs.put("result", "1");
        Tracker.logEventWithLabel(name, attrs, appName);
    }
}
