// Stand-in for the library's collector and config servers, which can't be had here. It accepts a
// POST on any path, keeps each body as a file in the given folder, answers 200 and prints one line
// per request (path, byte count), followed by what the report holds where it knows its format.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class Collector {
    private final File folder;
    private final AtomicInteger count = new AtomicInteger();
    private final HttpServer server;

    public Collector(int port, File folder) throws IOException {
        this.folder = folder;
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
            synchronized (System.out) {
                System.out.println("POST " + path + " " + body.length + " bytes");
                System.out.flush();
            }
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: Collector PORT FOLDER");
            System.exit(2);
        }
        new Collector(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("collector listening on 127.0.0.1:" + args[0] + ", keeping bodies in " + args[1]);
    }
}
