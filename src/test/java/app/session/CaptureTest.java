/*
 * Checks how the recorder captures, masks, scales and steers screen images by driving a
 * Robolectric activity and reading back the JPEG records it appends to each stream's screens.bin.
 * Each test initializes the recorder and builds the Screen activity with start(). It then
 * alternates recorder calls with run(), which pumps the main looper and reports frame metrics
 * carrying animationNanos. Results come from disk through images() and last(), and from stream
 * events through TestStreams and events(). Because images keep arriving while a test runs, next()
 * and assertNoCaptureFor() wait out a capture already under way before they count.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.FrameMetricsBuilder;
import org.robolectric.shadows.ShadowDisplay;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Images of the current screen, written by the recorder into the stream's screens.bin. */
@RunWith(FreshSandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    /**
     * The application passed to initialize and whose preferences prefs() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecorderApi api = UserX.getApi();
    /**
     * Set by start(); run(), touch() and the tests read it, so start() must come first.
     */
    private Screen screen;
    /**
     * Animation duration in nanoseconds sent with every frame that run() reports; a nonzero value
     * is expected to hold capture back.
     */
    private long animationNanos;

    @Test
    public void capturesAtTheFrameRateAndStopsInBackgroundAndWhenTheSpaceIsUsed() throws Exception {
        api.initialize(app, "test-key", false);
        api.setQuality(2); // two frames a second
        ActivityController<Screen> controller = start();
        // Waits for two images so that capture has surely started before counting.
        waitFor(() -> images().size() >= 2);

        int before = images().size();
        run(3300);
        int during = images().size() - before;
        // At two a second, 3.3 s gives about 6.6 images; the bounds leave room for the timing of
        // run()'s sleep loop.
        assertTrue("images in 3.3 s at 2 fps: " + during, during >= 3 && during <= 7);
        // Every image written to screens.bin is expected to have a matching IMAGE event.
        assertEquals(images().size(), TestStreams.events("IMAGE").size());
        // A point expected to fall on the red root background, clear of the child squares.
        assertColor(Color.RED, last(), 125, 300);

        // Hiding the UI must stop capture; the image count at that point is kept as stopped.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        int stopped = assertNoCaptureFor(1500);

        // The recordings now fill the max space: back in the foreground nothing is captured.
        api.setSamplingRate((int) usedBytes());
        // Back in the foreground, where capture would normally restart.
        controller.pause().resume();
        waitFor(() -> !events("SKIP_SCREEN_CAPTURE").isEmpty());
        run(1000);
        // No image was added since the app went to the background.
        assertEquals(stopped, images().size());
        assertTrue(events("SKIP_SCREEN_CAPTURE").toString().contains("NOT_ENOUGH_SPACE"));
    }

    @Test
    public void masksCoverViewsAndKeyboardAndSurfacesAreCopiedIn() throws Exception {
        api.initialize(app, "test-key", false);
        api.endSession(); // full size, so image pixels are view pixels
        start();
        api.unmaskView(screen.secret);
        api.unmaskViews(screen.other);
        api.maskView(screen.root); // finds the first SurfaceView in it
        api.maskSurfaceView(screen.surface2);
        // A soft keyboard over the lower 200 px leaves the upper 270 px visible.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(270);
        Bitmap image = next();
        // Full size makes view and image coordinates equal: secret covers 0–100 in both axes,
        // other the square below it, the surface holders x 200–300, the form y 200–300; secret and
        // other both come out black.
        assertColor(Color.BLACK, image, 50, 50);
        assertColor(Color.BLACK, image, 50, 150);
        // Blue in both holders means the surfaces' own content was copied in, although each
        // holder's red foreground hides it in the window's image.
        assertColor(Color.BLUE, image, 250, 50);
        assertColor(Color.BLUE, image, 250, 150);
        // (160, 250) lies on the root between the form and the holders and stays red.
        assertColor(Color.RED, image, 160, 250);
        // y 450 is below the 270 px visible height, so the keyboard area is black.
        assertColor(Color.BLACK, image, 20, 450);
        for (EditText field : screen.fields) { // typing in either postpones capture
            assertTrue("watched", shadowOf(field).getWatchers().contains(ScreenshotUtils.keyboardTextWatcher));
        }
        // This tap lands on secret while it is masked; its TOUCH title is expected to be empty.
        tap(50, 50);

        api.hideView(screen.secret);
        tap(50, 50);
        image = next();
        // After hideView, secret's green shows while other is still black, and the second tap
        // records the title "secret".
        assertColor(Color.GREEN, image, 50, 50);
        assertColor(Color.BLACK, image, 50, 150);

        api.clearUnmaskedViews();
        // After clearUnmaskedViews, other's yellow shows at (50, 150).
        assertColor(Color.YELLOW, next(), 50, 150);
        List<String> titles = new ArrayList<>();
        for (JSONObject touch : TestStreams.events("TOUCH")) titles.add(touch.getString("title"));
        assertEquals("text of a masked view is withheld", "[, secret]", titles.toString());
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp-mdpi")
    public void qualitySetsTheImageScaleAndIsReadBackAtStart() throws Exception {
        // Left by an earlier run of the app.
        prefs().edit().putInt("VIDEO_QUALITY", 2).commit();
        api.initialize(app, "test-key", false);
        start();
        // The display is 600 px wide at mdpi w600dp; stored quality 2, read back at start, gives
        // 300 px.
        assertEquals(300, next().getWidth());

        api.endSession();
        // Width and stored value go together in this test: 1 gives 600 px, 2 gives 300 px, 5 gives
        // 250 px within one pixel.
        assertEquals(600, next().getWidth());
        assertEquals(1, prefs().getInt("VIDEO_QUALITY", 0));
        api.resumeRecording();
        assertEquals(300, next().getWidth());
        assertEquals(2, prefs().getInt("VIDEO_QUALITY", 0));
        api.clearUserData();
        assertEquals(250, next().getWidth(), 1);
        assertEquals(5, prefs().getInt("VIDEO_QUALITY", 0));
    }

    @Test
    public void manualVideoControlStartsAndStopsCapture() throws Exception {
        api.initialize(app, "test-key", false);
        start();
        run(1500);
        api.flush(); // not enabled: nothing happens
        // Capture continues, since manual video control is still off.
        next();

        PreferencesStore.setManualVideoRecordEnabled(true); // as the server configs would
        // With the setting on, this call is expected to stop capture.
        api.flush();
        int stopped = assertNoCaptureFor(100);
        new Dialog(screen).show(); // a new window forces no capture either
        run(1500);
        assertEquals(stopped, images().size());

        api.setSessionTimeout(1000); // the start call waits this long
        // Expected to start capture again, but only after the 1000 ms wait, so none arrives in the
        // first 500 ms.
        api.clearMasks();
        run(500);
        assertEquals(stopped, images().size());
        next();
        // Events in order: stopped first, then started.
        assertEquals("[STOP, START]", actions("MANUAL_VIDEO_RECORDING"));
    }

    @Test
    public void manualVideoControlIsRefusedInManualSessionMode() throws Exception {
        api.setUserName("test-key");
        // The recorder is started with these two calls instead of initialize.
        api.startRecording();
        start();
        PreferencesStore.setManualVideoRecordEnabled(true);
        api.flush();
        api.clearMasks();
        next();
        // Capture went on, and no MANUAL_VIDEO_RECORDING event was logged.
        assertTrue(events("MANUAL_VIDEO_RECORDING").isEmpty());
    }

    @Test
    public void screenshotCallReturnsACopyOfTheScreenFromAnyThread() throws Exception {
        api.initialize(app, "test-key", false);
        api.setQuality(10); // the recorder draws into its own bitmap often meanwhile
        start();
        List<Bitmap> shots = new ArrayList<>();
        // Ten rounds, each taking one shot on the test thread and one on a new thread: twenty
        // shots.
        for (int i = 0; i < 10; i++) {
            run(50);
            shots.add(api.captureScreenshot());
            AtomicReference<Bitmap> fromThread = new AtomicReference<>();
            Thread thread = new Thread(() -> fromThread.set(api.captureScreenshot()));
            thread.start();
            // Polls with waitFor instead of join, so the main looper keeps being idled while the
            // thread runs.
            waitFor(() -> !thread.isAlive());
            shots.add(fromThread.get());
        }
        next(); // the recorder reuses and erases its own bitmap
        // Every shot, old or new, must still show red, so none may share pixels with the
        // recorder's reused bitmap.
        for (Bitmap shot : shots) assertColor(Color.RED, shot, 125, 300);
    }

    @Test
    public void framesTouchesAndWindowsSteerTheNextCapture() throws Exception {
        api.setAutoUpload(true); // frame metrics report animation durations
        api.setMaxDuration(6000); // a touch postpones capture by this much
        api.initialize(app, "test-key", false);
        start();
        run(1500); // the captures forced by the new window are done

        // Five milliseconds of animation reported with every frame.
        animationNanos = 5_000_000; // an animation runs: capture waits
        assertNoCaptureFor(1500);
        animationNanos = 0;
        next();

        // The touch-down postpones capture by 6000 ms, longer than the 1.9 s that
        // assertNoCaptureFor runs.
        touch(MotionEvent.ACTION_DOWN, 160, 400);
        int count = assertNoCaptureFor(1500);
        Dialog dialog = new Dialog(screen);
        dialog.show();
        run(1500);
        // Exactly one image despite the postponement.
        assertEquals("a new window forces a capture", count + 1, images().size());
        touch(MotionEvent.ACTION_UP, 160, 400);

        api.stopUpload(); // capture disabled: neither frames nor window changes capture
        count = assertNoCaptureFor(300);
        dialog.dismiss();
        // Neither the dismissal nor 3 s of frames may add an image.
        run(3000);
        assertEquals(count, images().size());
    }

    /** The content of its own surface shows only when the view is copied alone (PixelCopy). */
    static class Surface extends SurfaceView {
        /**
         * SurfaceView turns drawing off by default; without setWillNotDraw(false), draw() would
         * not run and the blue fill would never appear.
         */
        Surface(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            canvas.drawColor(Color.BLUE);
        }

        /** A holder whose foreground hides the surface in the window's image, as a device's does. */
        FrameLayout inHolder() {
            FrameLayout holder = new FrameLayout(getContext());
            holder.addView(this);
            holder.setForeground(new ColorDrawable(Color.RED));
            return holder;
        }
    }

    /**
     * Lays out 100 px squares on a red root: secret green at (0,0), other yellow at (0,100), two
     * surfaces in red-foreground holders at (200,0) and (200,100), and a white form with two
     * fields at (0,200).
     */
    public static class Screen extends Activity {
        FrameLayout root;
        TextView secret;
        TextView other;
        Surface surface2;
        EditText[] fields;

        @Override
        protected void onCreate(Bundle state) {
            // No action bar is drawn above the content.
            setTheme(android.R.style.Theme_Material_NoActionBar);
            super.onCreate(state);
            root = new FrameLayout(this);
            root.setBackgroundColor(Color.RED);
            secret = add(new TextView(this), Color.GREEN, 0, 0);
            other = add(new TextView(this), Color.YELLOW, 0, 100);
            // This first surface is kept in no field; maskView(root) is expected to find it as the
            // first SurfaceView.
            add(new Surface(this).inHolder(), Color.TRANSPARENT, 200, 0);
            surface2 = new Surface(this);
            add(surface2.inHolder(), Color.TRANSPARENT, 200, 100);
            LinearLayout form = add(new LinearLayout(this), Color.WHITE, 0, 200); // a login form
            form.setOrientation(LinearLayout.VERTICAL);
            fields = new EditText[] {new EditText(this), new EditText(this)};
            for (EditText field : fields) form.addView(field);
            secret.setText("secret");
            setContentView(root);
        }

        /**
         * Places the view in a 100 px square at the given margins with the given background and
         * returns it with its own type; root must already be set.
         */
        private <T extends View> T add(T view, int color, int left, int top) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
            lp.leftMargin = left;
            lp.topMargin = top;
            view.setBackgroundColor(color);
            root.addView(view, lp);
            return view;
        }
    }

    private ActivityController<Screen> start() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        screen = controller.get();
        return controller;
    }

    /** Lets the main looper and the recorder run for about ms, with the window reporting frames. */
    private void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Every round of about 20 ms reports one frame, so run(1000) reports about fifty.
            FrameMetrics frame = new FrameMetricsBuilder()
                    .setMetric(FrameMetrics.ANIMATION_DURATION, animationNanos).build();
            shadowOf(screen.getWindow()).reportOnFrameMetricsAvailable(frame);
            // Idles 20 ms of looper time, then sleeps 20 ms of real time so the recorder's own
            // thread moves on; real time decides the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private void touch(int action, int x, int y) {
        // Down and event times are 0, and x, y are window coordinates.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps with no capture under way: the recorder thread measures the same views (their shared temp rects). */
    private void tap(int x, int y) throws Exception {
        UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + 1000); // as a touch does
        run(400); // a capture under way ends
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Returns the image count, which stays the same for ms after a capture under way ended. */
    private int assertNoCaptureFor(long ms) throws Exception {
        // Runs 400 ms first so that a capture begun before the call finishes before the count.
        run(400);
        int count = images().size();
        run(ms);
        assertEquals(count, images().size());
        return count;
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds of run(20), at least about 20 s real time, then fails if the condition
        // is still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) run(20);
        assertTrue(condition.getAsBoolean());
    }

    /** An image begun after this call (the first one to come may have begun before). */
    private Bitmap next() throws Exception {
        int count = images().size();
        // Waits for two more images, since the first may have begun earlier: from 5 it waits for 7
        // and returns the newest.
        waitFor(() -> images().size() > count + 1);
        return last();
    }

    private static Bitmap last() {
        List<byte[]> images = images();
        byte[] jpeg = images.get(images.size() - 1);
        // Returns null for undecodable bytes, which assertColor rejects.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void assertColor(int expected, Bitmap image, int x, int y) {
        assertNotNull(image);
        int actual = image.getPixel(x, y);
        // Sums the channel differences and ignores alpha: JPEG red (250, 5, 3) against (255, 0, 0)
        // gives 13, well under 60.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " at " + x + "," + y, diff < 60);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("userx", Context.MODE_PRIVATE);
    }

    /** The SYSTEM_EVENT lines of that name. */
    private static List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (JSONObject event : TestStreams.events("SYSTEM_EVENT")) {
                if (name.equals(event.optString("name"))) found.add(event);
            }
        } catch (Exception e) {
            // Wrapped unchecked so that events() can be called inside BooleanSupplier lambdas,
            // which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        return found;
    }

    private static String actions(String name) throws Exception {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : events(name)) {
            // The action of each matching event, in stream order.
            actions.add(event.getJSONObject("params").getString("action"));
        }
        return actions.toString();
    }

    private static long usedBytes() {
        long size = 0;
        // Bytes of every file in every stream folder, which fed setSamplingRate to fill the
        // allowed space.
        for (File stream : new File(StreamingService.getStreamsRoot()).listFiles()) {
            for (File file : stream.listFiles()) size += file.length();
        }
        return size;
    }

    /** The images of every stream's screens.bin: [8-byte time][4-byte length][JPEG], undecoded. */
    static List<byte[]> images() {
        List<byte[]> images = new ArrayList<>();
        File[] streams = new File(StreamingService.getStreamsRoot()).listFiles();
        // Before any stream folder exists there are no images.
        if (streams == null) return images;
        // Sorting by folder name orders the images across streams.
        Arrays.sort(streams);
        for (File stream : streams) {
            File file = new File(stream, "screens.bin");
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // Ends through the EOFException at the end of the file, or a short read of a
                // record still being written.
                while (true) {
                    in.readLong();
                    byte[] jpeg = new byte[in.readInt()];
                    in.readFully(jpeg);
                    images.add(jpeg);
                }
            } catch (IOException endOrMissing) {
                // the last record may still be being written
            }
        }
        return images;
    }
}
