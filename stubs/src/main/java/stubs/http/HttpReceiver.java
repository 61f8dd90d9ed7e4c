/*
 * Stand-in for the outside HTTP servers the ECR-to-EFT web service (002_solsaza) posts to:
 * the basket server (POST .../BasketServer/upload/ and .../BasketServer/void/, form bodies) and
 * "endpoint B" (POST <url>/<path>, JSON with the asynchronous result). It answers every request
 * with 200 "OK" and records method, path and body, printing each one to stdout. Listens on
 * 127.0.0.1 only.
 *
 * Start: java -cp stubs/target/classes stubs.http.HttpReceiver [port]   (default 8081)
 */
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpReceiver {

    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();

    private HttpReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a receiver on 127.0.0.1:port; port 0 picks a free one. */
    public static HttpReceiver start(int port) throws IOException {
        return new HttpReceiver(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A copy of what has been received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Waits until at least count requests came in, or timeoutMs passed; returns what came. */
    public synchronized List<Received> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().toString(), body);
        System.out.println("HttpReceiver: " + r);
        synchronized (this) {
            received.add(r);
            notifyAll();
        }
        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpReceiver r = start(port);
        System.out.println("HttpReceiver listening on 127.0.0.1:" + r.port());
    }
}
