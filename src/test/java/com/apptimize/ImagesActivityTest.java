/*
 * Tests ViewUtils image loading and the activity lifecycle helpers. loader() starts the SDK and
 * builds a ViewUtils on the shared background pool, image callbacks and runtime. set() wraps URIs
 * in an ImageRequestSet, putting each under a key from ImageViewBindings.STRINGS. Load tests cover
 * fetching, skipping a 404, caching across loaders, a data answer and an unknown scheme. The last
 * tests cover ActivityLifecycleTracker's background timer and ActivityHost's queuing of tasks
 * until an activity resumes.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest {
    /**
     * Base64 text, decoded to bytes served as /a.png and used as the payload of the data answer.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    // The image loader as AppInitializer builds it, on the started SDK's runtime.
    private static ViewUtils loader() throws Exception {
        SdkFixture.start();
        return new ViewUtils(RuntimeEnvironment.getApplication(), new ActivityHost(), ThreadPools.background,
                Apptimize.imageCallbacks, Apptimize.runtime);
    }

    private static ImageRequestSet set(String... uris) throws Exception {
        ImageRequest[] requests = new ImageRequest[uris.length];
        for (int i = 0; i < uris.length; i++) {
            requests[i] = new ImageRequest(new JSONObject().put(ImageViewBindings.STRINGS[8], uris[i]));
        }
        return new ImageRequestSet(1, Arrays.asList(requests));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, then asserts the condition.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loadFetchesSkipsA404CachesAndCompletes() throws Exception {
        ViewUtils loader = loader();
        String url = SdkFixture.backend.url();
        SdkFixture.backend.setFile("/a.png", java.util.Base64.getDecoder().decode(PNG));
        SdkFixture.backend.setConfig(null); // other GETs answer 404
        AtomicBoolean done = new AtomicBoolean();
        // load finishes before it returns: done is checked at once, and the 404 entry does not
        // stop the completion.
        loader.load(set(url + "/missing.png", url + "/a.png"), () -> done.set(true));
        assertTrue(done.get());
        URI a = new URI(url + "/a.png");
        DrawableResolver session = loader.createSession();
        assertNotNull(session.drawableFrom(a));
        // toUri maps a loaded drawable back to its source URI.
        assertEquals(a, session.toUri(session.drawableFrom(a)));
        // The 404 image yields no drawable.
        assertNull(session.drawableFrom(new URI(url + "/missing.png")));

        ViewUtils second = loader();
        second.load(set(url + "/a.png"), () -> { });
        assertNotNull(second.createSession().drawableFrom(a));
        // The second loader finds a.png without a new fetch; one GET for /a.png across both shows
        // the cache outlives a ViewUtils instance.
        assertEquals(1, SdkFixture.backend.requests().stream().filter(r -> r.path.equals("/a.png")).count());
    }

    @Test
    public void dataUriAnswerIsDecodedIntoADrawable() throws Exception {
        Field field = ViewUtils.class.getDeclaredField("STRINGS");
        field.setAccessible(true);
        String[] keys = (String[]) field.get(null);
        // The answer holds a URI under keys[9] and keys[6] followed by the image text under
        // keys[8].
        JSONObject answer = new JSONObject().put(keys[9], "shot://1").put(keys[8], keys[6] + PNG);
        ViewUtils loader = loader();
        // Registering the answer lets the later load get the drawable without any network request.
        loader.handleResponse(answer);
        // The URI is read back after handleResponse, so the test loads whatever value the answer
        // holds then.
        String uri = answer.getString(keys[9]);
        loader.load(set(uri), () -> { });
        assertNotNull(loader.createSession().drawableFrom(new URI(uri)));
    }

    @Test
    public void asyncLoadOfAnUnknownSchemeStillCompletes() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // No handler serves this scheme, yet the async completion must still fire within the 5 s
        // wait.
        loader().loadAsync(set("unknown-scheme://x"), () -> done.set(true));
        await(done::get);
    }

    @Test
    public void pauseInsideTheTimerStaysForegroundAndPastItReportsBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationActivityListener al = new ApplicationActivityListener(app);
        al.addCallback(new HostLifecycleCallback(new ActivityHost()));
        List<String> events = new CopyOnWriteArrayList<>();
        new ActivityLifecycleTracker(al, new AppContext(), null).onResult(new ImageResult() {
            public void onStarted(Activity activity) {
                events.add("started");
            }

            public void onResumedFromBackground(Activity activity) {
                events.add("resumed");
            }

            public void onMovedToBackground() {
                events.add("background");
            }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A pause followed by a quick resume falls inside the timer, so 800 ms later only the
        // start has been reported.
        controller.pause().resume();
        Thread.sleep(800);
        assertEquals(Arrays.asList("started"), events);
        // Left paused, the timer runs out and background is reported.
        controller.pause();
        await(() -> events.size() == 2);
        assertEquals("background", events.get(1));
        controller.resume();
        // Resuming after background reports resumed synchronously.
        assertEquals(Arrays.asList("started", "background", "resumed"), events);
    }

    @Test
    public void taskQueuedWithNoActivityRunsWhenOneResumes() {
        ActivityHost host = new ActivityHost();
        new ApplicationActivityListener(RuntimeEnvironment.getApplication())
                .addCallback(new HostLifecycleCallback(host));
        AtomicBoolean ran = new AtomicBoolean();
        // With no activity yet, the task is queued instead of run.
        host.runOnActivity(() -> ran.set(true));
        assertTrue(!ran.get());
        Robolectric.buildActivity(Activity.class).setup();
        // Idling the main looper after setup runs the queued task.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
