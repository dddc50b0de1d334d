/*
 * Exercises the view-tree side of the SDK on a Robolectric Activity that holds a TextView, an
 * ImageView and a SearchView in a LinearLayout. setUp registers a "text" property hook and
 * attaches a HookListener to the Activity. Tests then queue property changes in a ViewResult, each
 * under a view's hierarchy path, and apply them all at once with setResult before checking the
 * views. Other tests cover BitmapDiffer on drawn frames, Base64OutputStream against
 * java.util.Base64, and StackTraceFilter.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewTreeTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TextView text = new TextView(activity);
    ImageView image = new ImageView(activity);
    SearchView search = new SearchView(activity);
    HookListener hl = new HookListener(new ActivityHost(), null, null);
    ViewResult result = new ViewResult(1);

    @Before
    public void setUp() {
        LinearLayout layout = new LinearLayout(activity);
        text.setText("Hello");
        layout.addView(text, 100, 40);
        layout.addView(image, 40, 40);
        layout.addView(search);
        activity.setContentView(layout);
        // Runs the tasks queued on the main looper, so layout is done before hooks are registered
        // and the listener attaches.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        hl.getPropertyReader().registerAndHook(ViewHook.create("text", Flags.SIMPLE, new StringCharSequenceAdapter(),
                MethodAccessor.of(TextView.class, CharSequence.class, "text")));
        hl.attach(activity);
    }

    void change(View view, String name, Object value) throws Exception {
        // Wraps the value in a one-key JSON object, parses it into a PropertyChange and files it
        // under the view's path; nothing is applied until setResult.
        result.add(hl.getNode(view).getHierarchy(), PropertyChange.fromJson(new JSONObject().put(name, value)));
    }

    @Test
    public void treeListsEachViewWithItsPathAndProperties() throws Exception {
        for (View v : new View[] {text, image, search}) {
            List<ViewDescriptor> path = hl.getNode(v).getHierarchy();
            int depth = 1;
            // Counts the view plus each ancestor below the root view, so the path must hold one
            // descriptor per level, with the view's own descriptor last.
            for (View p = v; p != p.getRootView(); p = (View) p.getParent()) {
                depth++;
            }
            // The last descriptor is built from the view's class, strings[2] and the view's index
            // in its parent: 0 for text, 1 for image and 2 for search.
            assertEquals(ViewDescriptor.create(v.getClass(), ViewBindingNode.strings[2], ((ViewGroup) v.getParent()).indexOfChild(v)),
                    path.get(depth - 1));
            assertEquals(depth, path.size());
        }
        // buildProperties gives an array whose first object holds the text, "Hello", under
        // strings[5].
        assertEquals("Hello", hl.getPropertyReader().buildProperties(text).getJSONObject(0).get(ViewBindingNode.strings[5]));
        assertTrue(hl.toJson().length() > 0);
    }

    @Test
    public void textChangeLandsAndIsReappliedAfterTheAppSetsIt() throws Exception {
        change(text, "text", "Hi");
        hl.setResult(result);
        assertEquals("Hi", text.getText().toString());
        text.setText("App");
        // Calls the after-hook as a hooked setText would, and the SDK writes "Hi" back over the
        // app's "App".
        MethodHook.afterCall(TextView.class.getMethod("setText", CharSequence.class), text);
        assertEquals("Hi", text.getText().toString());
    }

    @Test
    public void aJsonNullLandsAsNullAndTheOtherChangesStillApply() throws Exception {
        hl.getPropertyReader().registerAndHook(ViewHook.create("hint", Flags.SIMPLE, new StringCharSequenceAdapter(),
                MethodAccessor.of(SearchView.class, CharSequence.class, "queryHint")));
        change(text, "text", JSONObject.NULL);
        change(search, "hint", "Find");
        hl.setResult(result);
        // TextView shows null text as empty, and the hint change filed in the same result still
        // applies.
        assertEquals("", text.getText().toString());
        assertEquals("Find", search.getQueryHint().toString());
    }

    @Test
    public void aChangeSetOnceIsReportedOnce() throws Exception {
        int[] reports = {0};
        // Counts getEvent calls: once when setResult applies the change, and once more when the
        // re-attach walk reaches the node.
        result.add(hl.getNode(text).getHierarchy(), new ConvertibleItem(new JSONObject().put("text", "Hi")) {
            @Override
            public Object getEvent() {
                reports[0]++;
                return super.getEvent();
            }
        });
        hl.setResult(result);
        assertEquals(1, reports[0]);
        hl.attach(activity); // the walk over the bound window reaches each node once
        assertEquals(2, reports[0]);
    }

    @Test
    public void gravitySizeHintAndImageChangesLand() throws Exception {
        android.content.res.Resources res = activity.getResources();
        PropertyReader reader = hl.getPropertyReader();
        reader.registerAndHook(ViewHook.create("gravity", Flags.SIMPLE, ValueTypes.of(Integer.class), TextViewGravity.horizontalGravity));
        ViewHook<Number, Number, TextView> width = reader.registerAndHook(ViewHook.create("width", Flags.SIMPLE,
                DensityConverter.forDensity(res), MethodAccessor.<Number, TextView>forProperty(TextView.class, int.class, "", "getMaxWidth", "setMaxWidth")));
        reader.registerAndHook(ViewHook.create("hint", Flags.SIMPLE, new StringCharSequenceAdapter(),
                MethodAccessor.of(SearchView.class, CharSequence.class, "queryHint")));
        ViewUtils loader = new ViewUtils(activity, new ActivityHost(), Executors.newSingleThreadExecutor(), null, new AppContext());
        URI uri = new URI("https://example.com/a.png");
        // Hands the loader a 4x4 bitmap for the URI as if it had been fetched, so the image change
        // can use it.
        loader.onBitmapLoaded(uri, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0);
        DrawableResolver session = loader.createSession();
        ViewHook<String, ?, ImageView> img = reader.registerAndHook(ViewHook.create("image", ConverterFactory.CONVERTED,
                ConverterFactory.forSession(session), new ViewPropertyAdapter<ImageView>(session,
                        MethodAccessor.<Drawable, ImageView>forProperty(ImageView.class, Drawable.class, "", "getDrawable", "setImageDrawable"))));
        // The gravity hook writes the horizontal part only, so CENTER_VERTICAL stays and END is
        // added to it.
        text.setGravity(Gravity.CENTER_VERTICAL);
        change(text, "gravity", Gravity.END);
        change(text, "width", 50);
        change(search, "hint", "Find");
        change(image, "image", uri.toString());
        hl.setResult(result);
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, text.getGravity());
        // At xhdpi the density is 2, so a width of 50 becomes a max width of 100 px and reads back
        // as 50.
        assertEquals(100, text.getMaxWidth());
        assertEquals(50, width.read(text).intValue());
        assertEquals("Find", search.getQueryHint().toString());
        // The image hook reads back the URI string it was given, not the Drawable.
        assertEquals(uri.toString(), img.read(image));
        // Scaled density at xhdpi with the default font scale is also 2, so a raw 7 gives 7 × 2 =
        // 14.
        assertEquals(14, DensityConverter.forScaledDensity(res).fromRaw(7).intValue());
    }

    /**
     * Draws the decor view into a bitmap of the same size.
     */
    Bitmap frame() { // as ScreenshotCapturer.capture draws the window
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void screenshotsThatDifferInOneViewGiveItsRectangle() {
        BitmapDiffer differ = new BitmapDiffer();
        // The first diff has no earlier frame, so it covers the whole width. An identical second
        // frame gives null. Painting only the image then gives exactly its 40×40 rectangle at its
        // place in the window.
        assertEquals(frame().getWidth(), differ.diff(frame()).width());
        assertNull(differ.diff(frame()));
        image.setBackgroundColor(Color.RED);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        assertEquals(new Rect(at[0], at[1], at[0] + 40, at[1] + 40), differ.diff(frame()));
    }

    @Test
    public void base64StreamRoundTripsEachLengthModThree() throws Exception {
        // Lengths 0 to 5 cover each remainder mod 3 twice, so both padded endings and the unpadded
        // one are encoded and decoded.
        for (int n = 0; n <= 5; n++) {
            byte[] data = new byte[n];
            // Values from 245 to 250 are above 127, so they are negative as Java bytes.
            java.util.Arrays.fill(data, (byte) (250 - n));
            ByteArrayOutputStream encoded = new ByteArrayOutputStream(), decoded = new ByteArrayOutputStream();
            try (Base64OutputStream out = new Base64OutputStream(encoded, Base64.ENCODE)) {
                out.write(data, 0, n);
            }
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded.toString());
            // With flags 0 the same stream class decodes, as the round-trip check requires.
            try (Base64OutputStream in = new Base64OutputStream(decoded, 0)) {
                in.write(encoded.toByteArray(), 0, encoded.size());
            }
            assertArrayEquals(data, decoded.toByteArray());
        }
    }

    @Test
    public void hookFrameTrimmerDropsTheNativeRepeatOfAFrame() {
        // The second element repeats the first's class and method with no file and line -2, the
        // number StackTraceElement uses for a native method; the filter keeps only the other two.
        StackTraceElement[] trace = {new StackTraceElement("a.B", "m", "B.java", 3),
                new StackTraceElement("a.B", "m", null, -2), new StackTraceElement("a.C", "n", "C.java", 9)};
        assertArrayEquals(new StackTraceElement[] {trace[0], trace[2]}, (Object[]) new StackTraceFilter(null).filter(null, null, trace));
    }
}
