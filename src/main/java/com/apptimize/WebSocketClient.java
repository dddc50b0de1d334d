/*
 * Runs a WebSocket-style connection over a plain or SSL socket. connect submits a ConnectTask to a
 * shared executor. handshake opens the socket, checks the host name for SSL and writes the upgrade
 * request with any extra headers. It then requires a 101 status, skips the response headers, calls
 * onConnected and reads frames until the stream ends. Outgoing frames and close requests are
 * posted to one HandlerThread, so they run in call order. The socket and the lock are shared
 * between the reading thread and that handler thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WebSocketClient implements WebSocket {
    static final String TAG;
    protected ConnectionListener listener;
    /**
     * A dedicated thread started in the constructor. Every write and close runs on it, one at a
     * time.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    /**
     * Pending or finished connect attempt. It stops a second connect while one is still running.
     */
    private Future<?> connectFuture;
    /**
     * Set during handshake and read by write tasks under lock. It stays null until handshake
     * creates it.
     */
    Socket socket;
    /**
     * Guards socket writes so that frames from different tasks never interleave.
     */
    final Object lock;
    private final URI uri;
    private final List<Pair<String, String>> headers;
    private final FrameCodec frameCodec;
    private static TrustManager[] trustManagers;
    public static int connectionCount;
    /**
     * Handshake text, protocol names and messages, indexed by position and filled when the class
     * loads.
     */
    private static final String[] STRINGS;

    public WebSocketClient(URI uri, ConnectionListener connectionListener, List<Pair<String, String>> headers) {
        int count = WebSocketClient.connectionCount;
        this.lock = new Object();
        this.uri = uri;
        this.listener = connectionListener;
        this.headers = headers;
        this.frameCodec = new FrameCodec(this);
        this.handlerThread = new HandlerThread(WebSocketClient.STRINGS[1]);
        this.handlerThread.start();
        // The handler is bound to the new thread's looper, so tasks posted to it run on that
        // thread in posting order.
        this.handler = new Handler(this.handlerThread.getLooper());
        if (Log2.enabled) {
            count++;
            WebSocketClient.connectionCount = count;
        }
    }

    @Override
    public ConnectionListener getListener() {
        return this.listener;
    }

    @Override
    public void connect() {
        // A connect while an earlier one is still running is ignored. Once that earlier one is
        // done, a new attempt is submitted.
        if (this.connectFuture != null) {
            if (!this.connectFuture.isDone()) {
                return;
            }
        }
        this.connectFuture = ExecutorHolder.executor.submit(new ConnectTask(this));
    }

    /**
     * Blocks the calling thread for the whole connection. Frames are read on it after the upgrade
     * succeeds.
     */
    protected void handshake() {
        try {
            int count = WebSocketClient.connectionCount;
            // The URI scheme is compared against two stored strings. A match means SSL, port 443
            // by default and host-name verification.
            boolean secure = this.uri.getScheme().equals(WebSocketClient.STRINGS[7]) || this.uri.getScheme().equals(WebSocketClient.STRINGS[3]);
            // getPort returns -1 when the URI has no port. A URI with port 8080 keeps 8080, and
            // one without a port gets 443 if secure or 80 otherwise.
            int port = this.uri.getPort() != -1 ? this.uri.getPort() : (secure ? 443 : 80);
            // A missing path becomes empty, and a non-empty query is appended right after the
            // path.
            String path = TextUtils.isEmpty(this.uri.getPath()) ? "" : this.uri.getPath();
            if (!TextUtils.isEmpty(this.uri.getQuery())) {
                path = path + "" + this.uri.getQuery();
            }
            String originScheme = secure ? WebSocketClient.STRINGS[20] : WebSocketClient.STRINGS[5];
            // The origin URI is built from a scheme chosen by security, plus a part made from a
            // stored prefix and the host.
            URI origin = new URI(TextUtils.isEmpty(originScheme) ? null : originScheme, WebSocketClient.STRINGS[13] + this.uri.getHost(), null);
            SocketFactory socketFactory = secure ? this.createSslSocketFactory() : SocketFactory.getDefault();
            this.socket = socketFactory.createSocket(this.uri.getHost(), port);
            if (secure) {
                // The SSL socket factory does not check the host name itself, so it is checked
                // here against the session. getSession completes the TLS handshake if needed. A
                // mismatch throws SSLHandshakeException naming the host and the peer principal.
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                SSLSession session = ((SSLSocket)this.socket).getSession();
                if (!hostnameVerifier.verify(this.uri.getHost(), session)) {
                    throw new SSLHandshakeException(WebSocketClient.STRINGS[14] + this.uri.getHost() + WebSocketClient.STRINGS[19] + session.getPeerPrincipal());
                }
            }
            // PrintWriter buffers output, so nothing reaches the server until the flush after the
            // last header line.
            PrintWriter printWriter = new PrintWriter(this.socket.getOutputStream());
            printWriter.print(WebSocketClient.STRINGS[4] + path + WebSocketClient.STRINGS[8]);
            printWriter.print(WebSocketClient.STRINGS[12]);
            printWriter.print(WebSocketClient.STRINGS[22]);
            printWriter.print(WebSocketClient.STRINGS[15] + this.uri.getHost() + WebSocketClient.STRINGS[11]);
            printWriter.print(WebSocketClient.STRINGS[17] + origin.toString() + WebSocketClient.STRINGS[21]);
            printWriter.print(WebSocketClient.STRINGS[16] + this.generateKey() + WebSocketClient.STRINGS[10]);
            printWriter.print(WebSocketClient.STRINGS[9]);
            List<Pair<String, String>> list = this.headers;
            if (list != null) {
                Iterator<Pair<String, String>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Pair<String, String> pair = iterator.next();
                    // Each extra header is written with a two-argument format pattern, taking its
                    // name from first and its value from second.
                    printWriter.print(String.format(WebSocketClient.STRINGS[18], pair.first, pair.second));
                    if (count != 0) {
                        Log2.enabled = !Log2.enabled;
                        break;
                    }
                }
            }
            printWriter.print(WebSocketClient.STRINGS[6]);
            printWriter.flush();
            SocketInputReader socketInputReader = new SocketInputReader(this.socket.getInputStream());
            // A stream that ends before the first line gives null here, and parse may also return
            // null. Both cases raise an IOException.
            StatusLine statusLine = StatusLine.parse(this.readLine(socketInputReader));
            if (statusLine == null) {
                throw new IOException(WebSocketClient.STRINGS[2]);
            }
            // Any status other than 101 fails the handshake with the code and message, for example
            // "404 Not Found".
            if (statusLine.code != 101) {
                throw new IOException(statusLine.code + " " + statusLine.message);
            }
            // Skip the response headers up to the first empty line or the end of the stream.
            while (!TextUtils.isEmpty(this.readLine(socketInputReader))) {
            }
            // onConnected fires only after the status check and header skip. readFrames then
            // blocks this thread until reading stops.
            this.listener.onConnected();
            this.frameCodec.readFrames(socketInputReader);
        } catch (Throwable throwable) {
            // The generic rethrow lets checked exceptions leave a method that declares none, so
            // callers receive the original exception type.
            throw rethrow(throwable);
        }
    }

    @Override
    public void close() {
        // Before any socket exists, close does nothing. Otherwise CloseTask is queued after any
        // frames already posted.
        if (this.socket != null) {
            this.handler.post(new CloseTask(this));
        }
    }

    @Override
    public void send(byte[] data) {
        // The frame is encoded on the caller's thread and written later on the handler thread.
        this.writeFrame(this.frameCodec.encodeFrame(data));
    }

    // Reads one line, dropping CR characters; returns null at the end of the stream.
    private String readLine(SocketInputReader socketInputReader) throws IOException {
        // A line ends at LF (10), and CR (13) is dropped. "abc\r\n" yields "abc", and an end of
        // stream mid-line yields null. Each byte becomes one char, so multi-byte text is not
        // decoded.
        int n = socketInputReader.read();
        if (n == -1) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        while (n != 10) {
            if (n != 13) {
                stringBuilder.append((char)n);
            }
            n = socketInputReader.read();
            if (n == -1) {
                return null;
            }
        }
        return stringBuilder.toString();
    }

    private String generateKey() {
        int count = WebSocketClient.connectionCount;
        // Sixteen random bytes form the key.
        byte[] key = new byte[16];
        int index = 0;
        while (index < 16) {
            // Math.random() * 256 lies in [0, 256). Casting to byte turns 128 to 255 into negative
            // values with the same bits.
            key[index] = (byte)(Math.random() * 256.0);
            ++index;
            if (count != 0) break;
        }
        // trim removes any whitespace around the encoded text before it goes into a header line.
        return Base64.encode(key).trim();
    }

    @Override
    public void writeFrame(byte[] frame) {
        // Posting to the single handler thread keeps frames in the order writeFrame was called.
        this.handler.post(new FrameWriteTask(this, frame));
    }

    private SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // The protocol name comes from the stored strings. init gets no key managers, the static
        // trust managers and a null random source, which means the default.
        SSLContext sslContext = SSLContext.getInstance(WebSocketClient.STRINGS[0]);
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    // Strings are stored XOR-obfuscated with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // The key for each character is chosen by its position modulo 5, so characters 0, 5 and 10
        // share a key. The result is interned.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[n] = (char)(chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Each of the 23 entries is decoded once at class load, and STRINGS keeps their order, so
        // every index used above refers to the same position here.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] arrstring = new String[23];
        for (int n = 0; n < arrstring.length; n++) {
            arrstring[n] = decode(encoded[n]);
        }
        STRINGS = arrstring;
        TAG = WebSocketClient.class.getSimpleName();
    }

    /**
     * Casting to the type parameter is unchecked and erased, so any Throwable, including a checked
     * one, is thrown as is. The declared RuntimeException return is never reached.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
