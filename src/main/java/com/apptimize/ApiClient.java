/*
 * Sends HTTP requests for the SDK and reports each outcome to a ConnectionCallback. Each public
 * request method wraps its arguments in an ApiRequest subclass and passes it to execute. execute
 * opens a connection through openConnection, adds headers built from the client version and
 * application key, and writes any request body. It then routes the response code to onNotModified,
 * onSuccess or onFailure. These methods and execute are all synchronized on the client, so each
 * instance runs one request at a time. Request classes parse response bodies back through
 * readJson.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    static final String TAG;
    private static final String[] STRINGS;
    /**
     * Static and writable from anywhere; execute copies it into a local once at the start of each
     * call and checks that copy after the 304 and 200 callbacks.
     */
    public static int networkCalls = 0;
    final RequestInfo requestInfo;
    final Random random;
    final String applicationKey;
    private final NameValuePair clientVersion;
    private final AppContext appContext;
    private final ImageCallbacks callbacks;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with one of five keys chosen by its position modulo 5, so
        // positions 0 and 5 use the same key; interning lets equal decoded strings share one
        // instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        // The tag is the runtime simple class name, so renaming the class changes every log tag
        // this client writes.
        TAG = ApiClient.class.getSimpleName();
    }

    public ApiClient(RequestInfo requestInfo, Random random, NameValuePair clientVersion, String applicationKey, AppContext appContext, ImageCallbacks callbacks) {
        this.requestInfo = requestInfo;
        this.random = random;
        this.clientVersion = clientVersion;
        this.applicationKey = applicationKey;
        this.appContext = appContext;
        this.callbacks = callbacks;
    }

    /**
     * Reads the whole stream into bytes and decodes them with the platform default charset.
     * Malformed JSON is logged and gives null. Any other throwable, such as an IOException while
     * reading, is rethrown unchanged through sneakyThrow.
     */
    private JSONObject parseJson(InputStream inputStream) {
        try {
            try {
                return new JSONObject(new String(StreamUtils.toBytes(inputStream)));
            } catch (JSONException e) {
                Log2.error(TAG, STRINGS[9], e);
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets four fixed request properties on every request. One of them joins the client version
     * value with the SDK version string, and another carries the application key.
     */
    private void addHeaders(HttpURLConnection httpURLConnection, String cacheTag) {
        httpURLConnection.setRequestProperty(STRINGS[7], new StringBuilder(String.valueOf(STRINGS[2])).append(this.clientVersion.value).append(STRINGS[8]).append(DeviceInfo.getSdkVersionString()).toString());
        httpURLConnection.setRequestProperty(STRINGS[1], this.applicationKey);
        httpURLConnection.setRequestProperty(STRINGS[6], STRINGS[0]);
        httpURLConnection.setRequestProperty(STRINGS[5], STRINGS[3]);
        // Requests without a cache tag send no header for it at all, rather than an empty value.
        if (cacheTag != null) {
            httpURLConnection.setRequestProperty(STRINGS[4], cacheTag);
        }
    }

    private synchronized <T> void execute(ApiRequest<T> apiRequest, ConnectionCallback<T> connectionCallback) {
        int flag = networkCalls;
        // When the image callbacks ask to skip, only onSkipped fires and no connection is opened.
        if (this.callbacks.shouldSkip()) {
            connectionCallback.onSkipped();
            return;
        }
        Log2.info(TAG, new StringBuilder(String.valueOf(STRINGS[19])).append(apiRequest.name).append(STRINGS[20]).append(apiRequest.url).toString());
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = openConnection(new URL(apiRequest.url));
            addHeaders(httpURLConnection, apiRequest.cacheTag);
            // Only requests that have a body switch the connection to output mode.
            if (apiRequest.body != null) {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty(STRINGS[13], STRINGS[14]);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                byte[] bytes = StreamUtils.toBytes(apiRequest.body);
                // An empty body is still sent, but it is reported to the error reporter first.
                if (bytes.length == 0) {
                    this.appContext.getErrorReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
                }
                dataOutputStream.write(bytes);
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            // getResponseCode sends the request if it has not been sent yet, and it blocks until
            // the status line arrives.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log2.verbose(TAG, new StringBuilder(String.valueOf(STRINGS[15])).append(apiRequest.name).toString());
                connectionCallback.onNotModified();
                if (flag == 0) {
                    return;
                }
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The parsed result is passed together with the live connection. The finally block
                // disconnects that connection once onSuccess returns, so a callback must finish
                // using it before returning.
                BufferedInputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                connectionCallback.onSuccess(apiRequest.parse(inputStream), httpURLConnection);
                if (flag == 0) {
                    return;
                }
            }
            // Any other status code is logged with its number and treated as a failure.
            Log2.warn(TAG, new StringBuilder(String.valueOf(STRINGS[17])).append(apiRequest.name).append(STRINGS[22]).append(responseCode).toString());
            connectionCallback.onFailure();
        } catch (MalformedURLException e) {
            Log2.error(TAG, new StringBuilder(String.valueOf(STRINGS[21])).append(apiRequest.name).append(STRINGS[16]).toString(), e);
            connectionCallback.onFailure();
        } catch (IOException e) {
            Log2.error(TAG, new StringBuilder(String.valueOf(STRINGS[11])).append(apiRequest.name).append(STRINGS[12]).toString(), e);
            connectionCallback.onFailure();
        } finally {
            // The connection is null only when the URL or openConnection failed, so the connection
            // is disconnected on every path where it was opened.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Casts the URL's connection to HttpURLConnection, so a non-HTTP URL ends in a
     * ClassCastException. An IOException from opening is rethrown unchecked.
     */
    public HttpURLConnection openConnection(URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a string request on the calling thread and returns the connection the capture callback
     * stored. If the callback stored nothing, as when the request is skipped, it returns null.
     */
    public synchronized HttpURLConnection connect(String str, String str2) {
        AtomicReference atomicReference;
        atomicReference = new AtomicReference();
        execute(new StringApiRequest(this, str, str2), new ConnectionCaptureCallback(this, atomicReference));
        return (HttpURLConnection) atomicReference.get();
    }

    /**
     * Each of these three methods only builds its request type and delegates to execute, so all of
     * them share its header, skip and error handling.
     */
    public synchronized void fetchStringSet(String str, ConnectionCallback<Set<String>> connectionCallback) {
        execute(new StringSetRequest(this, str), connectionCallback);
    }

    public synchronized void requestJson(String str, String str2, ConnectionCallback<JSONObject> connectionCallback) {
        execute(new JsonRequest(this, str, str2), connectionCallback);
    }

    public synchronized void requestJsonApi(String str, String str2, ConnectionCallback<JSONObject> connectionCallback) {
        execute(new JsonApiRequest(this, str, str2), connectionCallback);
    }

    // Lets the request classes parse a response body with this client.
    static JSONObject readJson(ApiClient client, InputStream stream) {
        return client.parseJson(stream);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
