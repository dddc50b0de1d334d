package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;

// Stand-in for the SDK's REST backend: config download, event upload and the device pairing check.
// A plain ServerSocket on 127.0.0.1 (random free port), since the SDK's header names are blanks and its
// header lines look like ": value". It serves the config a test gives it, keeps every request it gets,
// answers uploads (POSTs) with 200 or the error status a test sets. GETs of a path given bytes (images)
// answer those bytes. The pairing check goes to the config's address and passes only on a JSON array of
// tokens: the stand-in never serves a body that reads as a JSON array (it answers 404), so it answers
// "not paired" always, whatever a test gives it.
// One request per connection.
public class RestBackendStub implements Closeable {
    public static final class Request {
        public final String method;
        public final String path;
        public final List<String> headers;
        public final String body;

        Request(String method, String path, List<String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final ServerSocket server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile String config;
    private volatile int uploadStatus = 200;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public RestBackendStub() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "RestBackendStub");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    // The JSON answered to config downloads (GETs); null answers 404.
    public void setConfig(String json) {
        config = json;
    }

    // The bytes answered to GETs of this path.
    public void setFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    // Waits up to timeoutMillis for a kept request that matches; null if none came.
    public Request await(Predicate<Request> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (Request request : requests) {
                if (match.test(request)) {
                    return request;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // closed, or a client that went away: take the next one
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        List<String> headers = new ArrayList<>();
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            headers.add(line);
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        // Only Content-Length sets how many body bytes are read, so a chunked request body is not
        // read. An HTTP/1.1 server must accept chunked bodies.
        byte[] body = in.readNBytes(length);
        Request request = new Request(requestLine[0], requestLine.length > 1 ? requestLine[1] : "", headers,
                new String(body, StandardCharsets.UTF_8));
        requests.add(request);

        String served = config;
        byte[] file = files.getOrDefault(request.path, served == null ? null : served.getBytes(StandardCharsets.UTF_8));
        if (!request.method.equals("GET")) {
            respond(out, uploadStatus, uploadStatus == 200 ? "{}" : "");
        } else if (file != null && !isTokenList(file)) {
            respond(out, 200, file);
        } else {
            respond(out, 404, "");
        }
    }

    // What the pairing check would read as its list of paired tokens: never served.
    private static boolean isTokenList(byte[] body) {
        try {
            new JSONArray(new String(body, StandardCharsets.UTF_8));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int status, String body) throws IOException {
        respond(out, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int status, byte[] bytes) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
