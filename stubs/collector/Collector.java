// Stand-in for the library's collector and config servers, which can't be had here. It accepts a
// POST on any path, keeps each body as a file in the given folder, answers 200 and prints one line
// per request (path, byte count), followed by what the report holds, decoded with the library's own
// classes: /report (part 1), /sync (part 2) and /channel (parts 3 and 4). On /config/update it
// answers with the parameters and etag of the properties file it was given, read anew each time,
// or with 304 when the request already holds that etag.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.dataeye.message.DeviceInfoData;
import com.dataeye.message.InitRequest;
import com.dataeye.message.SessionInfo;
import com.dataeye.model.ConfigPayload;
import com.dataeye.model.ConfigRequest;
import com.dataeye.model.EventRecord;
import com.dataeye.model.UploadBatch;
import com.dataeye.protocol.ReportRequest;
import com.dataeye.protocol.TimeRecord;
import com.dataeye.serial.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class Collector {
    private final File folder;
    private final File config;
    private final AtomicInteger count = new AtomicInteger();
    private final HttpServer server;

    public Collector(int port, File folder, File config) throws IOException {
        this.folder = folder;
        this.config = config;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] reply = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            String name = String.format("%05d%s.bin", count.incrementAndGet(), path.replace('/', '_'));
            Files.write(new File(folder, name).toPath(), body);
            List<String> lines = new ArrayList<String>();
            try {
                if (path.endsWith("/config/update")) {
                    reply = configReply(body, lines);
                } else {
                    describe(path, body, lines);
                }
            } catch (RuntimeException e) {
                lines.add("  not decoded: " + e);
            }
            synchronized (System.out) {
                System.out.println("POST " + path + " " + body.length + " bytes");
                for (String line : lines) {
                    System.out.println(line);
                }
                System.out.flush();
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void describe(String path, byte[] body, List<String> lines) {
        ByteReader reader = new ByteReader(body);
        if (path.endsWith("/report")) {
            ReportRequest r = new ReportRequest();
            r.readFrom(reader);
            lines.add("  report of " + r.appKey + " from device " + r.deviceId + " (" + r.packageName + ")");
            for (Object e : list(r.events)) {
                com.dataeye.protocol.EventRecord event = (com.dataeye.protocol.EventRecord) e;
                lines.add("  event " + event.name + " " + event.params + " duration " + event.duration);
            }
            for (Object t : list(r.timeRecords)) {
                TimeRecord time = (TimeRecord) t;
                lines.add("  time " + time.eventId + " " + time.label + (time.hits == 1 ? " begin " : " end ") + time.elapsedMs);
            }
            lines.add("  apps " + list(r.appRecords).size());
        } else if (path.endsWith("/sync")) {
            UploadBatch b = new UploadBatch();
            b.readFrom(reader);
            lines.add("  account " + b.accountId + " of " + b.appId + " type " + b.accountType + " gender " + b.gender
                    + " age " + b.age + " server " + b.gameServer + " tags " + list(b.tags) + " uid " + b.uid);
            for (Object s : list(b.sessions)) {
                com.dataeye.model.SessionInfo session = (com.dataeye.model.SessionInfo) s;
                lines.add("  session at " + session.startTime + " for " + session.length + " s, level " + session.level);
            }
            List all = new ArrayList(list(b.events));
            all.addAll(list(b.noLoginEvents));
            for (Object e : all) {
                EventRecord event = (EventRecord) e;
                lines.add("  event " + event.name + " " + event.params + " duration " + event.duration);
            }
            lines.add("  online records " + list(b.onlineRecords).size());
        } else if (path.endsWith("/channel")) {
            InitRequest r = new InitRequest();
            r.readFrom(reader);
            Map extras = r.extras == null ? new HashMap() : new HashMap(r.extras);
            Object device = extras.remove("DEVICEINFO");
            lines.add("  channel report of " + r.appId + " uid " + r.appKey + " " + extras);
            if (device != null) {
                DeviceInfoData d = new DeviceInfoData();
                d.readFrom(new ByteReader(Base64.getDecoder().decode((String) device)));
                lines.add("  device imei " + d.imei + " imei2 " + d.imei2 + " mac " + d.macAddress + " model " + d.model
                        + " os " + d.osVersion + " sdk " + d.sdkVersion + " location " + d.latitude + "," + d.longitude);
            }
            for (Object e : list(r.events)) {
                SessionInfo event = (SessionInfo) e;
                lines.add("  event " + event.sessionId + " " + event.sessionExtras + " duration " + event.startTime);
            }
        }
    }

    private static List list(List l) {
        return l == null ? new ArrayList() : l;
    }

    /**
     * The config of the properties file: its key "etag" is the etag, the others the parameters.
     * The body is gzipped, as the config server sends it.
     */
    private byte[] configReply(byte[] body, List<String> lines) throws IOException {
        ConfigRequest request = new ConfigRequest();
        request.readFrom(new ByteReader(body));
        lines.add("  config request of " + request.appId + " with etag '" + request.etag + "'");
        Properties props = new Properties();
        if (config != null && config.exists()) {
            try (FileInputStream in = new FileInputStream(config)) {
                props.load(in);
            }
        }
        ConfigPayload payload = new ConfigPayload();
        Map<String, String> params = new HashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            params.put(key, props.getProperty(key));
        }
        payload.etag = params.containsKey("etag") ? params.remove("etag") : "";
        payload.parameters = params;
        if (!payload.etag.isEmpty() && payload.etag.equals(request.etag)) {
            lines.add("  config not modified (304)");
            return null;
        }
        lines.add("  config answered: " + params + " etag '" + payload.etag + "'");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(payload.toByteArray());
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: Collector PORT FOLDER [CONFIG.properties]");
            System.exit(2);
        }
        new Collector(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null);
        System.out.println("collector listening on 127.0.0.1:" + args[0] + ", keeping bodies in " + args[1]);
    }
}
