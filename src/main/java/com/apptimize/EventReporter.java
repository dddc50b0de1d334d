/*
 * Connects an SDK session to a remote connection held by UploadDispatcher. Incoming JSON requests
 * are routed by their action field to the tracker, the session syncer or a registered
 * EventListener, and outgoing events, status, batches, keys and variables are built into JSON
 * messages for the dispatcher. Messages passed to enqueue wait in a ten-entry buffer until a start
 * request sets the running flag; that request drains the buffer, and later messages go out
 * directly. The visible, enabled and stopped flags together decide whether the dispatcher's idle
 * timeout is armed, and stop keeps it off for the rest of this instance's life.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter
{
    /**
     * Assigned in the static block only after the lookup table is built, and used as the tag on
     * every log call.
     */
    static final String TAG;

    final String sdkVersion;

    final UploadDispatcher dispatcher;
    final ExperimentController tracker;
    /**
     * Used only by the sync action in processMessage.
     */
    private final SessionManager syncer;

    final String sessionKey;
    final String hostName;

    /**
     * Stored from the constructor, but processMessage parses request sets with the context passed
     * to each call instead.
     */
    AppContext source;
    /**
     * The idle timeout is armed only while enabled, visible and stopped are all false.
     */
    private boolean enabled;
    private boolean visible;
    private boolean stopped;

    EventListener listener;

    /**
     * Written by the start action and read by enqueue, possibly on other threads, so it is
     * accessed only through the synchronized setRunning and isRunning.
     */
    private boolean running;
    /**
     * Holds up to ten enqueued messages until the running flag is set; what happens on an eleventh
     * add is up to CircularBuffer.
     */
    private final CircularBuffer<JSONObject> pending;

    public static boolean debugMode;

    /**
     * Lookup table indexed by fixed positions, giving the JSON keys, action names and log texts
     * used throughout the class.
     */
    private static final String[] strings;

    static {
        // String table is stored obfuscated; each entry is decoded by XOR with a rotating mask.
        String[] encoded = new String[69];
        Arrays.fill(encoded, "");
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5: for example,
        // position 7 gives 7 % 5 = 2 and so mask 15, and position 10 gives remainder 0 and so mask
        // 43.
        for (int entry = 0; entry < encoded.length; entry++) {
            char[] chars = encoded[entry].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
            }
            // Interning lets equal table entries share one String instance.
            decoded[entry] = new String(chars).intern();
        }
        strings = decoded;
        TAG = EventReporter.class.getSimpleName();
    }

    public EventReporter(
            String sessionKey, String version, String hostName,
            UploadDispatcher dispatcher, ExperimentController tracker,
            SessionManager syncer, AppContext context, boolean enabled)
    {
        boolean debug = debugMode;
        pending = new CircularBuffer<JSONObject>(10);
        running = false;
        // Starting visible means the idle timeout stays unarmed until setVisible(false) or connect
        // finds every keep-alive flag false.
        visible = true;
        stopped = false;

        this.sessionKey = sessionKey;
        this.sdkVersion = version;
        this.hostName = hostName;
        this.dispatcher = dispatcher;
        this.tracker = tracker;
        this.syncer = syncer;
        this.source = context;
        this.enabled = enabled;

        // The handler gets a reference to this before the constructor returns, so every field it
        // might read is assigned above this call.
        tracker.registerHandler(new ControllerHandler(this, null));

        if (Log2.debugFlag) {
            debugMode = !debug;
        }
    }

    /**
     * The arm flag is computed under the lock, so it agrees with scheduleIdleTimeout. For example,
     * stopped=false, enabled=false, visible=false gives true, and any one flag set to true gives
     * false.
     */
    public synchronized void connect() {
        // The idle timeout is only armed while nothing keeps the connection alive.
        boolean armIdleTimeout = !stopped && !enabled && !visible;

        dispatcher.connect(new ConnectCallback(this, null), armIdleTimeout);
    }

    /**
     * Called with true by the start action in processMessage, which switches enqueue from
     * buffering to sending.
     */
    synchronized void setRunning(boolean active) {
        running = active;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    /**
     * The caller's callback runs at once, on the calling thread, with a ReadyCallback bound to
     * this reporter.
     */
    public void bind(ResultCallback complete) {
        complete.onResult(new ReadyCallback(this, null));
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Becoming visible cancels any pending timeout. Becoming hidden only tries to schedule one,
     * and scheduleIdleTimeout still refuses while the reporter is enabled or stopped.
     */
    synchronized void setVisible(boolean visibility) {
        visible = visibility;
        if (visible) {
            cancelIdleTimeout();
            if (!debugMode) return;
        }
        scheduleIdleTimeout();
    }

    public synchronized void setEnabled(boolean enabled) {
        // Returning on an unchanged value avoids a redundant cancel or schedule on the dispatcher.
        if (this.enabled == enabled) return;

        this.enabled = enabled;
        if (enabled) {
            cancelIdleTimeout();
            if (!debugMode) return;
        }
        scheduleIdleTimeout();
    }

    /**
     * Once stopped is set, scheduleIdleTimeout returns early and connect passes false, so the
     * timeout is never re-armed.
     */
    public synchronized void stop() {
        this.stopped = true;
        cancelIdleTimeout();
    }

    private void cancelIdleTimeout() {
        dispatcher.cancelIdleTimeout();
    }

    /**
     * The three guards apply the same condition that connect uses to arm the timeout.
     */
    private synchronized void scheduleIdleTimeout() {
        if (stopped) return;
        if (enabled) return;
        if (visible) return;
        dispatcher.scheduleIdleTimeout();
    }

    /**
     * Reads the action name and compares it in turn with the table entries, each matching branch
     * doing its own work. A request whose action matches no branch is logged and the connection is
     * closed at the end of the method.
     */
    public void processMessage(JSONObject request, AppContext context)
    {
        boolean debug = debugMode;
        final String action = request.optString(strings[35]);

        if (action == null) {
            Log2.debug(TAG, strings[51]);
            dispatcher.close();
            if (!debug) return;
        }

        if (action.equals(strings[43]))
        {
            // The tracker is flushed even when no listener is registered; only the refresh needs
            // one.
            tracker.flush();
            if (listener == null) return;
            listener.refresh();
            if (!debug) return;
        }
        if (action.equals(strings[50]))
        {
            logMessage(request);
            if (!debug) return;
        }
        if (action.equals(strings[54]))
        {
            reject(request);
            if (!debug) return;
        }
        if (action.equals(strings[44]))
        {
            flushTracker();
            if (!debug) return;
        }
        // This action is accepted with no further effect and does not close the connection.
        if (action.equals(strings[49]))
        {
            return;
        }
        if (action.equals(strings[38]))
        {
            syncer.sync();
            if (!debug) return;
        }
        // Each listener-driven action logs a warning when no listener has been set through
        // setListener.
        if (action.equals(strings[26]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[39]);
                if (!debug) return;
            }
            listener.preview(request);
            if (!debug) return;
        }
        if (action.equals(strings[52]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[48]);
                if (!debug) return;
            }
            listener.highlight(request);
            if (!debug) return;
        }
        if (action.equals(strings[31]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[36]);
                if (!debug) return;
            }
            listener.select(request);
            if (!debug) return;
        }
        if (action.equals(strings[29]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[30]);
                if (!debug) return;
            }
            listener.capture(request);
            if (!debug) return;
        }
        if (action.equals(strings[45]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[40]);
                if (!debug) return;
            }
            listener.apply(request);
            listener.refresh();
            if (!debug) return;
        }
        // Running is set before the buffer is flushed, so messages enqueued from here on are sent
        // directly instead of landing in a buffer that has already been drained.
        if (action.equals(strings[55]))
        {
            setRunning(true);
            DebugLogger.enable();
            flushPending();
            if (!debug) return;
        }
        if (action.equals(strings[33]))
        {
            if (listener == null) {
                Log2.warn(TAG, strings[42]);
                if (!debug) return;
            }
            listener.inspect(request);
            if (!debug) return;
        }
        // Parses the nested request set, hands it to the tracker, and then reports its decisions
        // with an EvalContext built from the tracker's current state and the current time. A
        // ConditionException is logged and ends processing.
        if (action.equals(strings[58]))
        {
            try {
                ExperimentRequestSet item = ExperimentRequestSet.fromJson(request.getJSONObject(strings[56]), context);
                tracker.submitEvent(item);
                sendBatch(item.getEntries(), new EvalContext(
                        tracker.getParticipantData(),
                        tracker.getAttributes(),
                        tracker.getDefaults(),
                        tracker.getFeatureFlags(),
                        tracker.getHistory(),
                        tracker.getBuckets(),
                        System.currentTimeMillis(),
                        -1));
                return;
            } catch (ConditionException e) {
                Log2.error(TAG, strings[59], e);
                return;
            } catch (JSONException e) {
                Log2.error(TAG, strings[53], e);
                if (!debug) return;
            }
        }
        if (action.equals(strings[37]))
        {
            sendKeys();
            if (!debug) return;
        }
        // When the numeric field equals 8, the reporter is stopped and an error is logged, with
        // the dispatcher's environment appended when it differs from the table entry. In every
        // case the request is logged and the connection is closed.
        if (action.equals(strings[32]))
        {
            if (request.optInt(strings[57]) == 8)
            {
                stop();

                String mode = "";
                if (!strings[47].equals(dispatcher.getEnvironment())) {
                    mode = strings[27] + dispatcher.getEnvironment();
                }

                Log2.error(TAG, strings[28] + mode + strings[46]);

                if (!debug) return;
            }

            Log2.verbose(TAG, strings[34] + request);
            dispatcher.close();

            if (!debug) return;
        }
        // Fallback for unmatched actions.
        Log2.verbose(TAG, strings[41] + request);
        dispatcher.close();
    }

    public boolean isConnected() {
        return dispatcher.isConnected();
    }

    /**
     * Wraps the payload under a fixed type marker. A JSONException is logged and not rethrown, so
     * the caller cannot tell whether the message was sent.
     */
    public void send(JSONObject payload) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(strings[15], strings[12]);
            envelope.put(strings[13], payload);
            dispatcher.send(envelope);
        } catch (JSONException e) {
            Log2.warn(TAG, strings[14], e);
        }
    }

    /**
     * Sends at once when running; otherwise the message waits in the buffer until the start action
     * flushes it.
     */
    public void enqueue(JSONObject request) {
        if (isRunning()) {
            send(request);
            if (!debugMode) return;
        }
        pending.add(request);
    }

    /**
     * drain empties the buffer, so each buffered message is sent at most once.
     */
    private void flushPending() {
        boolean debug = debugMode;
        for (JSONObject request: pending.drain()) {
            send(request);
            if (debug) break;
        }
    }

    /**
     * The text field is required; when it is missing, getString throws and only a warning is
     * logged.
     */
    public void logMessage(JSONObject request) {
        try {
            String message = request.getString(strings[7]);
            Log2.info(TAG, strings[6] + message);
        }
        catch (JSONException e) {
            Log2.warn(TAG, strings[5], e);
        }
    }

    /**
     * Always throws, and the exception propagates out of processMessage to whoever delivered the
     * request.
     */
    private void reject(JSONObject request) {
        throw new UnsupportedOperationException(strings[4]);
    }

    private void flushTracker() {
        tracker.flush();
    }

    /**
     * Sent immediately through send rather than enqueue, so it is not held back before the start
     * action. The payload map is converted with the JSONObject map constructor.
     */
    public void sendEvent(String action, AttributeType scope,
                          Map<String, Object> payload) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[18], strings[16]);
            message.put(strings[19], action);
            message.put(strings[17], scope.getKey());
            message.put(strings[20], new JSONObject(payload));
            send(message);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[21]);
        }
    }

    /**
     * Goes through enqueue, so before the start action it waits in the ten-entry buffer.
     */
    public void sendStatus(String deviceId) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[66], strings[65]);
            message.put(strings[68], deviceId);
            enqueue(message);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[67]);
        }
    }

    /**
     * Also buffered through enqueue; the trace line is written whether or not the message went out
     * directly.
     */
    public void sendTimestamp(long timestamp) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[63], strings[64]);
            message.put(strings[60], timestamp);
            enqueue(message);
            DebugLogger.logTrace(strings[61]);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[62]);
        }
    }

    /**
     * Decisions with a null id are skipped, and every entry shares one batchContext. For example,
     * three decisions of which one has a null id produce a two-entry array.
     */
    public void sendBatch(List<Decision> items, final EvalContext batchContext) {
        boolean debug = debugMode;
        try {
            JSONObject message = new JSONObject();
            message.put(strings[1], strings[3]);
            JSONArray items_array = new JSONArray();

            for (Decision item : items) {
                Long id = item.getId();
                if (id == null && !debug) {
                    continue;
                }
                items_array.put(new BatchEntryJson(this, id, item, batchContext));
                if (debug) break;
            }
            message.put(strings[2], items_array);
            send(message);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[0]);
        }
    }

    /**
     * Lists the keys of attributes of the default kind and passes the message straight to
     * dispatcher.send, without the envelope that send adds.
     */
    private void sendKeys() {
        boolean debug = debugMode;
        try {
            JSONObject message = new JSONObject();
            message.put(strings[23], strings[22]);
            JSONArray keys = new JSONArray();
            for (String key: tracker.getAttributesByKind(AttributeKind.defaultKind()).keySet())
            {
                keys.put(key);
                if (debug) break;
            }
            message.put(strings[25], keys);
            dispatcher.send(message);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[24]);
        }
    }

    /**
     * Flattens every registered variable list into one array, each variable paired with its type
     * and default value. Like sendKeys, it skips the envelope by calling the dispatcher directly.
     */
    public void sendVariables() {
        boolean debug = debugMode;
        try {
            JSONObject message = new JSONObject();
            message.put(strings[10], strings[8]);
            JSONArray vars = new JSONArray();

            Map<String, List<ApptimizeVar>> varMap = VariableRegistry.getAll();

            outerloop:
            for (List<ApptimizeVar> varList : varMap.values()) {
                for (final ApptimizeVar var: varList)
                {
                    final String type = VarAccessor.getType(var);
                    final Object defaultValue = VarAccessor.getDefaultValue(var);
                    vars.put(new VariableJson(this, var, type, defaultValue));
                    if (debug) break outerloop;
                }
            }

            message.put(strings[9], vars);
            dispatcher.send(message);
        } catch (JSONException e) {
            Log2.debug(TAG, strings[11]);
        }
    }
}
