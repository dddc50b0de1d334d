/*
 * Loads and caches images by URI for image requests. resolveUris turns requests into URIs by
 * passing each named property change through a converter that reports to a shared ResultTracker.
 * fetchUris then sends each uncached URI to the screenshot listener or the BitmapFetcher,
 * depending on its scheme. Results arrive through onBitmapLoaded or handleResponse, which cache a
 * BitmapDrawable and drop the URI from the pending set. When the latest request has nothing left
 * pending, a PendingCheck is queued on the task runner and the disk cache is pruned.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils implements ImageSource,
        ImageLifecycle {

    /**
     * While false, the do/while loops below run until their iterator is exhausted and each
     * early-return branch returns. While true, those loops stop after one pass and those branches
     * fall through.
     */
    public static boolean debugFlag;

    private final static String[] STRINGS;
    final static String TAG;

    /**
     * Decoded drawables by URI; a URI present here is skipped by fetchUris and counts as cached
     * for isCached.
     */
    Map<URI, Drawable> drawablesByUri;
    /**
     * Completion runnables keyed by request counter; fetchUris clears this map and installs a
     * one-element list for each new request.
     */
    Map<Integer, List<Runnable>> pendingCallbacks;
    /**
     * Reverse lookup from drawable to URI; its weak keys let an entry vanish once the drawable is
     * no longer strongly reachable.
     */
    Map<Drawable, URI> uriByDrawable;
    ScreenshotCapturer listener;
    /**
     * Request counter recorded when a URI was sent to the listener; handleResponse passes it on,
     * so a reply is checked against the request that asked for it.
     */
    private Map<URI, Integer> requestIds;
    private int requestCounter;
    private Map<String, TypeConverter<?, ?>> converters;
    final BitmapFetcher bitmapFetcher;
    private ResultTracker tracker;
    /**
     * URIs of the current request still awaited; notifyIfComplete acts only once this set is
     * empty.
     */
    private Set<URI> pendingUris;
    final Context context;
    final AppContext environment;
    CacheProbe cacheProbe;
    SettingsStore2 settingsStore;

    /**
     * Property names that get a converter in the constructor; read-only after static
     * initialization.
     */
    private static final Set<String> IMAGE_PROPERTIES;
    private final ActivityHost taskRunner;
    final DiskCache diskCache;

    public static boolean isImageProperty(String propertyName) {
        return IMAGE_PROPERTIES.contains(propertyName);
    }

    /**
     * Parses the string and marks that URI in use in the disk cache; a malformed string is logged
     * and otherwise ignored.
     */
    private void evictUri(String uriStr) {
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException error) {
            Log2.warn(TAG, STRINGS[7], error);
        }

        if (uri != null) {
            diskCache.markInUse(uri);
        }
    }

    /**
     * Fetches one URI through fetchUris with a CompletionCallback on this instance as completion;
     * a parse failure only logs.
     */
    private void loadUri(String uriStr) {
        environment.getConfiguration().checkState();
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException error) {
            Log2.warn(TAG, STRINGS[24], error);
        }

        if (uri != null) {
            List<URI> resolved = new LinkedList<URI>();
            resolved.add(uri);
            fetchUris(resolved, new CompletionCallback(this));
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    // -- Constructors -------------------------------------------------------

    public ViewUtils(final Context context,
                     ActivityHost taskRunner,
                     ExecutorService executor,
                     ImageCallbacks callbacks,
                     AppContext environment) {
        // Internal collections, kept consistent under this object's lock.
        this.drawablesByUri = new HashMap<URI, Drawable>();
        this.uriByDrawable = new WeakHashMap<Drawable, URI>();
        this.pendingUris = new HashSet<URI>();
        this.requestIds = new HashMap<URI, Integer>();
        this.pendingCallbacks = new ConcurrentHashMap<Integer, List<Runnable>>();
        // The disk cache is built with this instance and must exist before bitmapFetcher, which is
        // handed it below.
        this.diskCache = new DiskCache(this);
        // The counter is incremented on every resource fetch request. This is
        // used to ensure that only resources associated with particular request
        // cause fetch completion.
        this.requestCounter = 0;
        // Only the application context is kept, so a passed-in Activity is not held by this
        // object.
        this.context = context.getApplicationContext();
        this.taskRunner = taskRunner;
        this.environment = environment;

        // If the reflective lookup throws, the error is logged and cacheProbe and settingsStore
        // stay null.
        try {
            this.cacheProbe =
                    new ProbeFactory(this).register(STRINGS[1],
                            ViewUtils.class.getDeclaredMethod("", String.class)).build(environment.getConfiguration());
            this.settingsStore =
                    new SettingsFactory(this).register(STRINGS[2],
                            ViewUtils.class.getDeclaredMethod("", String.class)).build(environment.getThreadHandler());
        } catch (NoSuchMethodException e) {
            Log2.error(TAG, STRINGS[0], e);
        }
        this.bitmapFetcher = new BitmapFetcher(new FetcherCallbacks(this), context, executor, callbacks, this.diskCache);
        this.tracker = new ResultTracker(this);
        this.converters = new HashMap<String, TypeConverter<?, ?>>();
        // Each image property name gets its own converter, all sharing one tracker, so resolveUris
        // collects URIs from every property into a single result.
        Iterator<String> i = IMAGE_PROPERTIES.iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            String propertyName = i.next();
            converters.put(propertyName, ConverterFactory.create(tracker));
        } while (!debugFlag);
        if (Log2.enabled) {
            debugFlag = !debugFlag;
        }
    }

    // -- Resources ----------------------------------------------------------

    public Resources getResources() {
        return this.context.getResources();
    }

    // -- Drawable Resolution ------------------------------------------------

    public void setListener(ScreenshotCapturer listener) {
        // Receives URIs of the STRINGS[20] scheme; while it is null, such URIs are neither
        // requested nor removed from the pending set.
        this.listener = listener;
    }

    // -- Fetching Utilities -------------------------------------------------

    // Applies the converter to a value, which must be of the converter's input type.
    private static <S, T> void applyConverted(TypeConverter<S, T> converter, Object obj) throws JSONException {
        // On a type match the converter consumes the value and the method returns; any other type,
        // or a match with debugFlag set, ends in a JSONException built from STRINGS[3] and the
        // value.
        if (converter.rawType().isInstance(obj)) {
            converter.fromRaw(converter.rawType().cast(obj));
            if (!debugFlag) {
                return;
            }
        }
        throw new JSONException((new StringBuilder()).append(STRINGS[3]).append(obj).toString());
    }

    /**
     * Resets the shared tracker, then feeds every ConvertibleItem that has a converter for its
     * name through that converter; all other changes are ignored. A JSONException or
     * ImageException stops the scan and is logged, and the URIs gathered so far are still
     * returned.
     */
    private synchronized List<URI> resolveUris(List<ImageRequest> requests) {
        List<PropertyChange> deps = ImageRequest.getChanges(requests);
        tracker.reset();
        try {
            Iterator<PropertyChange> i = deps.iterator();
            do {
                if (!i.hasNext()) {
                    break;
                }
                PropertyChange dep = i.next();
                if (dep instanceof ConvertibleItem) {
                    ConvertibleItem item = (ConvertibleItem) dep;
                    if (converters.containsKey(item.getName())) {
                        ViewUtils.applyConverted(converters.get(item.getName()), item.getValue());
                    }
                }
            } while (!debugFlag);
        } catch (JSONException error) {
            Log2.warn(ViewUtils.TAG, STRINGS[22], error);
        } catch (ImageException error) {
            Log2.warn(ViewUtils.TAG, STRINGS[23], error);
        }
        return tracker.getUris();
    }

    /**
     * With no URIs, the completion runs at once on the calling thread; otherwise it is handed to
     * fetchUris.
     */
    public void fetchImages(List<ImageRequest> requests, Runnable completion) {
        List<URI> uris = resolveUris(requests);
        if (uris.isEmpty()) {
            completion.run();
            if (!debugFlag) {
                return;
            }
        }
        fetchUris(uris, completion);
    }

    /**
     * Starts a new request: it increments requestCounter, discards the pending URIs and callbacks
     * of any earlier request, and dispatches each uncached URI by scheme. Example: with URIs a
     * (cached) and b (STRINGS[16] scheme) under counter 4, only b goes to bitmapFetcher.fetch(b,
     * 4), and it stays pending until cacheBitmap removes it.
     */
    private synchronized void fetchUris(List<URI> uris, Runnable completion) {
        String scheme = null;
        this.requestCounter++;
        this.pendingUris.clear();
        this.pendingCallbacks.clear();
        Iterator<URI> i = uris.iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            URI uri = i.next();
            if (drawablesByUri.containsKey(uri) && !debugFlag) {
                continue;
            }
            Log2.debug(TAG, (new StringBuilder()).append(STRINGS[21]).append(uri).toString());
            pendingUris.add(uri);
            scheme = uri.getScheme();
            dispatch: {
                // The current counter is stored for this URI before asking the listener, so
                // handleResponse can tie the reply to this request.
                if (scheme.equals(STRINGS[20])) {
                    if (listener == null) {
                        break dispatch;
                    }
                    requestIds.put(uri, Integer.valueOf(requestCounter));
                    listener.requestImage(uri);
                    if (!debugFlag) {
                        break dispatch;
                    }
                }
                // These two schemes go to the bitmap fetcher, tagged with the current counter.
                if (scheme.equals(STRINGS[16]) || scheme.equals(STRINGS[19])) {
                    bitmapFetcher.fetch(uri, requestCounter);
                    if (!debugFlag) {
                        break dispatch;
                    }
                }
                // This scheme needs no fetch and is just dropped from pending; any other scheme is
                // logged and dropped as well.
                if (scheme.equals(STRINGS[18])) {
                    pendingUris.remove(uri);
                    if (!debugFlag) {
                        break dispatch;
                    }
                }
                Log2.info(TAG, (new StringBuilder()).append(STRINGS[17]).append(uri).toString());
                pendingUris.remove(uri);
            }
        } while (!debugFlag);
        // The completion is registered only after dispatch, and notifyIfComplete then acts at once
        // if nothing is left pending.
        pendingCallbacks.put(requestCounter, new ArrayList<Runnable>());
        pendingCallbacks.get(requestCounter).add(completion);
        notifyIfComplete(requestCounter);
    }

    /**
     * Ignores ids of superseded requests, so a late bitmap from an older fetch cannot complete the
     * current one. Completion is handed to the task runner as a PendingCheck rather than run here.
     */
    private synchronized void notifyIfComplete(int requestId) {
        if (requestId != requestCounter) {
            return;
        }
        if (pendingUris.isEmpty()) {
            taskRunner.queue(new PendingCheck(this, requestId));
            diskCache.prune();
        }
    }

    /**
     * Wraps the bitmap with the app resources, marks the URI in use, records both directions of
     * the mapping and clears the URI from pending. Fetching a URI again replaces its old drawable
     * in drawablesByUri.
     */
    private synchronized void cacheBitmap(URI uri, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        diskCache.markInUse(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    /**
     * The bitmap is cached even for a stale request id; only the completion check is scoped to
     * requestId.
     */
    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        Log2.verbose(TAG, (new StringBuilder()).append(STRINGS[15]).append(uri).toString());
        cacheBitmap(uri, bitmap);
        notifyIfComplete(requestId);
    }

    /**
     * A string not starting with STRINGS[6] is rejected with an IOException. Otherwise it skips as
     * many leading characters as STRINGS[5] has and Base64-decodes the rest.
     */
    private byte[] decodeDataUri(String uri) throws IOException {
        if (!uri.startsWith(STRINGS[6])) {
            throw new IOException((new StringBuilder()).append(STRINGS[4]).append(uri).toString());
        }
        int start = STRINGS[5].length();
        return Base64.decode(uri.substring(start));
    }

    /**
     * Handles a listener reply. The data from field STRINGS[8] is decoded and stored in the disk
     * cache under the URI from field STRINGS[9] first, so it is kept even when no request is
     * waiting. Only URIs recorded in requestIds reach onBitmapLoaded, with the counter saved at
     * dispatch; the rest are just logged. JSON, data and URI parse failures are each logged as
     * errors.
     */
    public void handleResponse(JSONObject properties) {
        try {
            byte[] data = decodeDataUri(properties.getString(STRINGS[8]));
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            URI uri = new URI(properties.getString(STRINGS[9]));

            diskCache.store(uri, data);
            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, bitmap, requestIds.get(uri).intValue());
                if (!debugFlag) {
                    return;
                }
            }
            Log2.verbose(TAG, (new StringBuilder()).append(STRINGS[11]).append(uri).toString());
        } catch (JSONException error) {
            Log2.error(TAG, STRINGS[10], error);
        } catch (IOException error) {
            Log2.error(TAG, STRINGS[13], error);
        } catch (URISyntaxException error) {
            Log2.error(TAG, STRINGS[12], error);
        }
    }

    // -- ImageSource Implementation -----------------------------------------

    @Override
    public void loadAsync(ImageRequestSet requests, Runnable completion) {
        // Asynchronous path: the fetch and its completion both go through fetchImages.
        fetchImages(requests.getRequests(), completion);
    }

    /**
     * Synchronous path: each resolved URI is loaded on the calling thread with loadBitmap and
     * cached, and a null bitmap is logged and skipped. It leaves requestCounter and
     * pendingCallbacks alone, and it runs the completion directly once the loop ends.
     */
    @Override
    public void load(ImageRequestSet requests, Runnable completion) {
        List<URI> uris;
        Bitmap bitmap;
        uris = resolveUris(requests.getRequests());
        Iterator<URI> i = uris.iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            URI uri = i.next();
            bitmap = bitmapFetcher.loadBitmap(uri);
            if (bitmap == null) {
                Log2.info(TAG, String.format(STRINGS[14], new Object[]{
                        uri
                }));
                if (!debugFlag) {
                    continue;
                }
            }
            cacheBitmap(uri, bitmap);
        } while (!debugFlag);
        completion.run();
    }

    public DrawableResolver createSession() {
        return new ImageSession(this);
    }

    /**
     * True only if every resolved URI already has a drawable, so an empty resolution counts as
     * cached. The call also resets the shared tracker through resolveUris.
     */
    public synchronized boolean isCached(List<ImageRequest> requests) {
        Iterator<URI> iterator;
        iterator = resolveUris(requests).iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            URI uri = iterator.next();
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
        } while (!debugFlag);
        return true;
    }

    @Override
    public long getChecksum() {
        return 0L;
    }

    /**
     * XORs each char with one of five constants picked by index mod 5 and interns the result. For
     * example, index 7 gives 7 % 5 = 2 and so uses 43.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        final int size = chars.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 44); break;
                case 1: chars[i] = (char) (chars[i] ^ 4); break;
                case 2: chars[i] = (char) (chars[i] ^ 43); break;
                case 3: chars[i] = (char) (chars[i] ^ 74); break;
                default: chars[i] = (char) (chars[i] ^ 25); break;
            }
        }

        return new String(chars).intern();
    }

    static {
        // Filled before TAG and IMAGE_PROPERTIES; every STRINGS index used above falls within 0 to
        // 24.
        STRINGS = new String[25];
        STRINGS[0] = decodeString("");
        STRINGS[1] = decodeString("");
        STRINGS[2] = decodeString("");
        STRINGS[3] = decodeString("");
        STRINGS[4] = decodeString("");
        STRINGS[5] = decodeString("");
        STRINGS[6] = decodeString("");
        STRINGS[7] = decodeString("");
        STRINGS[8] = decodeString("");
        STRINGS[9] = decodeString("");
        STRINGS[10] = decodeString("");
        STRINGS[11] = decodeString("");
        STRINGS[12] = decodeString("");
        STRINGS[13] = decodeString("");
        STRINGS[14] = decodeString("");
        STRINGS[15] = decodeString("");
        STRINGS[16] = decodeString("");
        STRINGS[17] = decodeString("");
        STRINGS[18] = decodeString("");
        STRINGS[19] = decodeString("");
        STRINGS[20] = decodeString("");
        STRINGS[21] = decodeString("");
        STRINGS[22] = decodeString("");
        STRINGS[23] = decodeString("");
        STRINGS[24] = decodeString("");
        TAG = ViewUtils.class.getSimpleName();
        // Wrapped read-only, so the constructor's loop and isImageProperty both see a fixed set.
        IMAGE_PROPERTIES = Collections.unmodifiableSet(new SupportedSchemes());
    }

}
