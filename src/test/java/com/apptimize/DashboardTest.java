/*
 * Exercises an EventReporter linked through an UploadDispatcher to a DashboardStub: messages both
 * ways, buffering before the reporter runs, server close, idle timeout, a refused handshake,
 * screen capture and status-line parsing. reporter() starts the SDK fixture and builds the stub
 * with the handshake status line to answer. It wires a dispatcher whose onError, and a proxied
 * EventListener, both post into one shared events queue, so tests read errors and listener method
 * names in arrival order. JUnit gives each test a fresh instance, and tearDown closes whatever
 * stub reporter() created. Command keys are read by reflection from EventReporter's private static
 * strings array.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/* The developer-mode dashboard link, built behind the pairing check against the WebSocket stand-in */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Set by reporter(), then used by the tests and by tearDown.
     */
    private DashboardStub stub;
    private UploadDispatcher disp;
    /**
     * Holds both Exception objects from onError and listener method names as strings; tests poll
     * it with a timeout.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /**
     * The status argument is the line the stub answers to the handshake, so a non-101 line lets a
     * test watch a refused link. The assertion only proves the stub saw a connection within 3000
     * ms; the dispatcher may not yet count as connected.
     */
    private EventReporter reporter(String status) throws Exception {
        SdkFixture.start();
        stub = new DashboardStub(status);
        disp = new UploadDispatcher(stub.uri(), new MessageStoreProcessor(null), Apptimize.runtime) {
            @Override
            public void onError(Exception e) {
                // The exception object itself is queued, so refusedHandshakeNeverConnects can read
                // its message.
                events.add(e);
                super.onError(e);
            }
        };
        EventReporter reporter = new EventReporter("", "", "", disp,
                Apptimize.runtime.getExperimentManager(), Apptimize.sessionManager, Apptimize.runtime, false);
        // Every call on the proxy queues the invoked method's name, letting tests see which
        // listener callback the reporter chose.
        reporter.setListener((EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EventListener.class}, (p, m, a) -> events.add(m.getName())));
        reporter.connect();
        assertTrue(stub.awaitConnected(3000));
        return reporter;
    }

    /**
     * Waits past the stub's socket connection until the dispatcher itself reports connected after
     * the 101 handshake.
     */
    private EventReporter connected() throws Exception {
        EventReporter reporter = reporter("HTTP/1.1 101 Switching Protocols");
        assertTrue(await(disp::isConnected));
        return reporter;
    }

    @After
    public void tearDown() throws Exception {
        if (stub != null) {
            stub.close();
        }
    }

    @Test
    public void reporterTalksWithDashboardBothWays() throws Exception {
        EventReporter reporter = connected();
        reporter.sendVariables();
        // Only proves that some frame arrived within 2000 ms; its content is not checked.
        assertTrue(stub.take(2000) != null);
        String[] s = strings();
        // A command built from two entries of the reporter's strings table must make the
        // listener's refresh method the first event queued.
        stub.send(new JSONObject().put(s[35], s[43]).toString());
        assertEquals("refresh", events.poll(2000, TimeUnit.MILLISECONDS));
    }

    @Test
    public void bufferedUntilReadyThenSentInOrderDroppingOldest() throws Exception {
        EventReporter reporter = connected();
        // Twelve messages go in while the reporter is not running; the loop below expects n = 2 to
        // 11, so the buffer keeps the newest ten and drops 0 and 1.
        for (int i = 0; i < 12; i++) {
            reporter.enqueue(new JSONObject().put("n", i));
        }
        // Nothing is sent while the reporter is not running, even though the link is up.
        assertNull(stub.take(200));
        reporter.setRunning(true);
        // flushPending is private, so it is invoked by reflection once running is set.
        Method flush = EventReporter.class.getDeclaredMethod("flushPending");
        flush.setAccessible(true);
        flush.invoke(reporter);
        for (int i = 2; i < 12; i++) {
            assertTrue(stub.take(2000).contains("{\"n\":" + i + "}"));
        }
        // No eleventh frame follows the ten kept messages.
        assertNull(stub.take(100));
    }

    @Test
    public void serverCloseClosesLinkAndBuffersAgain() throws Exception {
        EventReporter reporter = connected();
        reporter.setRunning(true);
        // Opcode 8 is the WebSocket close frame; its empty payload carries no close code.
        stub.writeFrame(8, new byte[0]);
        assertTrue(stub.awaitDisconnected(2000));
        assertTrue(await(() -> !disp.isConnected()));
        // With the link down, enqueue puts the message in the private pending buffer instead of
        // sending it, which the size of one confirms.
        reporter.enqueue(new JSONObject());
        Field pending = EventReporter.class.getDeclaredField("pending");
        pending.setAccessible(true);
        assertEquals(1, ((CircularBuffer<?>) pending.get(reporter)).toList().size());
    }

    @Test
    public void idleTimeoutClosesLinkUnlessVisibleAgain() throws Exception {
        EventReporter reporter = connected();
        // A 100 ms timeout keeps the test short.
        disp.idleTimeoutMillis = 100;
        // Hiding and then showing again before the timeout cancels the close, so after 250 ms,
        // well past 100 ms, the link is still up.
        reporter.setVisible(false);
        reporter.setVisible(true);
        Thread.sleep(250);
        assertTrue(disp.isConnected());
        // Hidden with no return, the timeout closes the link from the client side.
        reporter.setVisible(false);
        assertTrue(stub.awaitDisconnected(2000));
        assertTrue(await(() -> !disp.isConnected()));
    }

    @Test
    public void refusedHandshakeNeverConnects() throws Exception {
        // A 403 line refuses the handshake; onError gets an exception whose message is the code
        // and reason, "403 Forbidden".
        reporter("HTTP/1.1 403 Forbidden");
        Object error = events.poll(2000, TimeUnit.MILLISECONDS);
        assertEquals("403 Forbidden", ((Exception) error).getMessage());
        assertFalse(disp.isConnected());
    }

    @Test
    public void captureCommandSendsTheScreenAsPng() throws Exception {
        EventReporter reporter = connected();
        ActivityHost host = new ActivityHost();
        // Registers the host through lifecycle callbacks before the activity is set up, so the
        // host has an activity to capture.
        new ApplicationActivityListener(RuntimeEnvironment.getApplication()).addCallback(new HostLifecycleCallback(host));
        Robolectric.buildActivity(Activity.class).setup();
        // Replaces the recording proxy so the command takes its real action.
        reporter.setListener(new EventReporterListener(reporter, host));
        String[] s = strings();
        stub.send(new JSONObject().put(s[35], s[29]).toString());
        String message = null;
        // Capture work runs on the main looper, so each round idles it and then waits 10 ms for a
        // frame, giving up after 300 rounds.
        for (int i = 0; i < 300 && message == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            message = stub.take(10);
        }
        JSONObject envelope = new JSONObject(message);
        // The reply is an envelope with one key whose object's first key holds an array; element 2
        // is MIME base64, which allows line breaks.
        JSONObject event = envelope.getJSONObject(envelope.keys().next());
        byte[] png = Base64.getMimeDecoder().decode(event.getJSONArray(event.keys().next()).getString(2));
        // Every PNG file starts with byte 0x89 followed by "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void statusLineParsesGoodAndRefusesBadLines() {
        // The line splits into protocol, a three-digit code and the rest as the message.
        StatusLine line = StatusLine.parse("HTTP/1.1 101 Switching Protocols");
        assertEquals(101, line.code);
        assertEquals("Switching Protocols", line.message);
        // A missing reason gives an empty message, and a null line gives null instead of an
        // exception.
        assertEquals("", StatusLine.parse("HTTP/1.1 404").message);
        assertNull(StatusLine.parse(null));
        // Missing code, non-numeric code, code with trailing characters and a two-digit code must
        // each raise ProtocolException.
        for (String bad : new String[] {"HTTP/1.1", "HTTP/1.1 abc", "HTTP/1.1 101x", "HTTP/1.1 10"}) {
            try {
                StatusLine.parse(bad);
                fail(bad);
            } catch (Exception e) {
                assertTrue(e instanceof ProtocolException);
            }
        }
    }

    private static String[] strings() throws Exception {
        Field field = EventReporter.class.getDeclaredField("strings");
        field.setAccessible(true);
        // The field is static, so get takes null as its target.
        return (String[]) field.get(null);
    }

    /**
     * Polls every 10 ms for up to 3000 ms and returns one last evaluation, so a condition that
     * turns true right at the deadline still counts; callers assert the result.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
