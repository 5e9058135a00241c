/*
 * Static helpers shared by the SDK: MD5 keys, HTTP posting through an optional APN proxy, file
 * reads and writes, gzip, a server address override, and device, network and locale lookups. Most
 * lookups catch their exceptions and return "" or -1 instead of throwing, and the file helpers
 * swallow I/O errors.
 */
package com.dataeye.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.io.ByteArrayInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dataeye.cache.PreferenceStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.dataeye.serial.Base64Encoder;
import com.dataeye.serial.ByteStruct;

public class Util {
    /**
     * Hashes the bytes of src in the platform default charset and returns the Base64 encoding of
     * the 16-byte digest, or null on failure.
     */
    public static String md5(String src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(src.getBytes());
            return Base64Encoder.encode(digest.digest());
        } catch (Exception e) {
            return null;
        }

    }

    public static boolean postSucceeded(String url, ByteStruct payload) throws IOException {
        HttpResponse response = postRequest(url, payload);
        // The entity is consumed so the response body is read out before the status is checked;
        // only status 200 counts as success, so 204 or a redirect returns false.
        if (response.getEntity() != null)
            response.getEntity().consumeContent();
        if (response.getStatusLine().getStatusCode() == 200)
            return true;
        else
            return false;
    }

    /**
     * Connect and read timeouts are 10 s each. A proxy is set only for an APN that getProxyHost
     * recognises. The body is payload.toByteArray() sent under a custom content type.
     */
    public static HttpResponse postRequest(String url, ByteStruct payload) throws IOException {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        // Without a context in Prefs no proxy lookup happens and the request goes direct.
        if (Prefs.getContext() != null) {
            String extraInfo = getNetworkExtraInfo(Prefs.getContext());
            HttpHost proxy = getProxyHost(extraInfo);
            if (proxy != null) {
                httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        // The shared RetryHandler decides whether a failed request is retried.
        client.setHttpRequestRetryHandler(retryHandler);

        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "dataeye-binary-data");
        ByteArrayEntity entity = new ByteArrayEntity(payload.toByteArray());
        post.setEntity(entity);

        // IOExceptions from execute reach the caller.
        return client.execute(post);
    }

    private static String getNetworkExtraInfo(Context context) {
        // Stays "" when there is no available network or the lookup fails, which getProxyHost
        // treats as no proxy.
        String ret = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                ret = activeNetInfo.getExtraInfo();
            }
        } catch (Exception e) {
            Logger.logException("", e);
        }
        return ret;
    }

    private static HttpHost getProxyHost(String netInfo) {
        if (!TextUtils.isEmpty(netInfo)) {
            // Matching is by prefix on the lowercased extra info, so "CMWAP" and "cmwap:gprs" both
            // match.
            netInfo = netInfo.toLowerCase();
            if (netInfo.startsWith("uniwap") || netInfo.startsWith("3gwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (netInfo.startsWith("cmwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (netInfo.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }

        }
        // Any other APN, or none, means a direct connection.
        return null;

    }

    public static boolean hasPermissions(Context context, String... permissions) {
        PackageManager pkgManager = context.getPackageManager();

        // Every listed permission must be granted; one denial returns false, and an empty list
        // returns true.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (pkgManager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * One handler instance is shared by every client postRequest builds.
     */
    static HttpRequestRetryHandler retryHandler = new RetryHandler();

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void ensureDir(String dir) {
        File f = new File(dir);
        // mkdirs also creates missing parents; its result is ignored.
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static int currentTimeSeconds() {
        // Seconds since the epoch, cast to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String readFirstLine(String filePath) {
        BufferedReader reader = null;
        String v = null;
        try {
            // Returns null when the file is missing, unreadable or empty, since errors are
            // swallowed.
            reader = new BufferedReader(new FileReader(filePath));
            v = reader.readLine();
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException e) {

            }
        }
        return v;
    }

    public static void writeFile(String filePath, String content) {
        FileWriter writer = null;
        try {
            // FileWriter without the append flag replaces the file; failures are ignored and only
            // success is logged.
            writer = new FileWriter(filePath);
            writer.append(content);
            writer.flush();
            Logger.debugLog(filePath + " write success!");
        } catch (Exception e) {
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            } catch (IOException e) {
            }
        }

    }

    public static String getSdCardPath(Context context) {
        // The context is not used; the path is the primary external storage directory.
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String truncate(String value, int length) {
        if (TextUtils.isEmpty(value))
            return "";

        // Strings shorter than length pass through and others are cut to exactly length
        // characters, so truncate("abcdef", 4) is "abcd"; null or empty gives "".
        if (value.length() < length)
            return value;

        return value.substring(0, length);
    }

    public static byte[] gzip(String str) throws IOException {
        // The string length only sizes the initial buffer; the stream grows as needed.
        ByteArrayOutputStream stringOutputStream = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(stringOutputStream);
        byte[] bytes = str.getBytes("UTF-8");
        gzipOutputStream.write(bytes);
        // Closing the gzip stream writes its trailer, so it must happen before toByteArray.
        gzipOutputStream.close();

        byte[] ret = stringOutputStream.toByteArray();

        stringOutputStream.close();

        return ret;
    }

    /**
     * The system property dataeye.server, when set, replaces the scheme, host and port of a server
     * address, so that "https://collector.example/sync" with "http://127.0.0.1:8765" gives
     * "http://127.0.0.1:8765/sync".
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("dataeye.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Undoes the gzip that the config server applies to its reply body.
     */
    public static byte[] decodeBytes(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at the end of the data, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static String getInternalDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Empty without READ_PHONE_STATE or where the platform refuses the device id.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A null device id becomes "".
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null MAC becomes "", as does any failure reaching the Wi-Fi service.
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        try {
            // The result is a type such as ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // An active network counts only when it is connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the telephony service or the operator is missing.
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    public static String getSimOperatorIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimCountryIso() == null ? "" : tm.getSimCountryIso();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuAbi() {
        // The first entry is the most preferred ABI; an empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Width and height in pixels, for example "1080*1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "".
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the platform lists them and the
            // first match wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("", e);
        }
        return "";
    }

    /**
     * The version that setVersion stored, else the package's version name.
     */
    public static String getAppVersion(Context context) {
        // A stored non-empty version wins over the package's versionName.
        String version = PreferenceStore.loadCurrent(context, "DC_APPVERSION", "");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            // Flags of 0 request no extra package data; a null versionName becomes "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * No advertising-id service is on this host (ad services are not rebuilt), so there is no id.
     */
    public static String getAdId(Context context) {
        return "";
    }
}
