package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Stand-in for the dashboard's live WebSocket server (the web editor's end of the developer-mode link).
// A plain ServerSocket on 127.0.0.1 (random free port) that takes the client's handshake bytes as they come
// (written from blanked strings: no header lines to parse), answers a status line and the end of the
// headers, then speaks RFC 6455 frames: sends what a test gives it, keeps the text the SDK sends. One link.
public class DashboardStub implements Closeable {
    private final ServerSocket server;
    private final String statusLine;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private final CountDownLatch disconnected = new CountDownLatch(1);
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile String handshake;

    public DashboardStub() throws IOException {
        this("HTTP/1.1 101 Switching Protocols");
    }

    // statusLine: the first line of the handshake answer (a test may give a refusal).
    public DashboardStub(String statusLine) throws IOException {
        this.statusLine = statusLine;
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "DashboardStub");
        thread.setDaemon(true);
        thread.start();
    }

    public String uri() {
        return "ws://127.0.0.1:" + server.getLocalPort();
    }

    public String handshake() {
        return handshake;
    }

    public boolean awaitConnected(long millis) throws InterruptedException {
        return connected.await(millis, TimeUnit.MILLISECONDS);
    }

    public boolean awaitDisconnected(long millis) throws InterruptedException {
        return disconnected.await(millis, TimeUnit.MILLISECONDS);
    }

    // The next text message from the SDK, or null after the wait.
    public String take(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void send(String text) throws IOException {
        writeFrame(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            this.socket = socket;
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n = in.read(buffer);
            socket.setSoTimeout(200);
            try {
                while (n > 0) {
                    request.write(buffer, 0, n);
                    n = in.read(buffer);
                }
            } catch (SocketTimeoutException quiet) { // the whole handshake has come
            }
            socket.setSoTimeout(0);
            handshake = request.toString("ISO-8859-1");
            out = socket.getOutputStream();
            // Only the status line is sent. RFC 6455 has a real server's 101 reply carry Upgrade,
            // Connection and Sec-WebSocket-Accept headers.
            out.write((statusLine + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            connected.countDown();
            readFrames(in);
        } catch (IOException closed) { // the SDK or the test closed the link
        } finally {
            disconnected.countDown();
        }
    }

    private void readFrames(InputStream in) throws IOException {
        for (int head = in.read(); head != -1; head = in.read()) {
            int second = readByte(in);
            long length = second & 0x7f;
            for (int i = 0, extra = length == 126 ? 2 : length == 127 ? 8 : 0; i < extra; i++) {
                length = (i == 0 ? 0 : length << 8) | readByte(in);
            }
            byte[] mask = new byte[4];
            for (int i = 0; (second & 0x80) != 0 && i < 4; i++) {
                mask[i] = (byte) readByte(in);
            }
            byte[] payload = new byte[(int) length];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (readByte(in) ^ mask[i % 4]);
            }
            int opcode = head & 0x0f;
            // Text frames are kept whole and continuation frames are dropped, so a fragmented
            // message is not reassembled as RFC 6455 requires.
            if (opcode == 0x1) {
                received.add(new String(payload, StandardCharsets.UTF_8));
            } else if (opcode == 0x9) {
                writeFrame(0xA, payload);
            } else if (opcode == 0x8) {
                // Stops reading on a close frame without sending one back; under RFC 6455 the
                // server answers a close with its own close frame.
                return;
            }
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    // Any frame (0x8 close, 0x9 ping ...); server frames are not masked; payloads stay under 64 KiB.
    public synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length >= 126) {
            frame.write(126);
            frame.write(payload.length >> 8);
        }
        frame.write(payload.length);
        frame.write(payload, 0, payload.length);
        out.write(frame.toByteArray());
        out.flush();
    }
}
