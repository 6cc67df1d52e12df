/*
 * Robolectric tests checking that the SDK's TouchTracker, which replaces window callbacks, turns
 * touches on an activity window and on a popup into TOUCH events with gesture, title, path and
 * points. The same tests check that some hardware keys become SYSTEM_EVENT lines, and that
 * callbacks are wrapped for new windows and put back on pause. Each test starts the activity,
 * initializes the SDK, runs the main looper until the callbacks are in place, and stops capture.
 * It then dispatches hand-built MotionEvents or KeyEvents straight at a window's root view and
 * polls TestStreams through UiHost.runUntil until the expected events appear.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(FreshSandboxRunner.class)
public class TouchTrackingTest {

    /**
     * Two 300x100 views stacked vertically, so Pay sits above Secret and taps at different heights
     * hit different views.
     */
    public static class PayActivity extends Activity {
        Button pay;
        TextView secret;
        /**
         * Counts every touch event that reaches the activity's own callback, so a test can prove
         * the wrapper forwards each event it sees.
         */
        int dispatched;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            pay = new Button(this);
            pay.setText("Pay");
            secret = new TextView(this);
            secret.setText("Secret");
            root.addView(pay, new LinearLayout.LayoutParams(300, 100));
            root.addView(secret, new LinearLayout.LayoutParams(300, 100));
            setContentView(root);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Counted before super, so events that no view consumes are counted as well.
            dispatched++;
            return super.dispatchTouchEvent(ev);
        }
    }

    /** The activity resumed, the SDK started, and the window callbacks installed by its stop check. */
    private static ActivityController<PayActivity> start() {
        // setup() runs create, start and resume, so the window and its callback exist before
        // initialize looks for them.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "test-key", false);
        // The main looper is paused under Robolectric; idleFor advances its clock 700 ms so tasks
        // that initialize posts with delays up to that actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return controller;
    }

    /**
     * A point 10 px in from the view's top-left corner in screen coordinates, the same frame the
     * TOUCH points are checked against; a view at 0,80 gives 10,90.
     */
    private static int[] spot(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + 10, at[1] + 10};
    }

    /** Capture disabled, and a capture under way ends: no recorder thread measures the views (their shared temp rects) while taps are hit-tested. */
    private static void stopCapture(Activity activity) throws Exception {
        UserX.getApi().stopUpload();
        // Wall-clock time, because runUntil sleeps for real between passes; 400 ms is well under
        // runUntil's 5 s limit, so the loop ends on the time test.
        long end = System.currentTimeMillis() + 400;
        UiHost.runUntil(activity, () -> System.currentTimeMillis() > end);
    }

    /** Pointer down at each point in turn, holding for holdMillis, then up at the last. */
    private static void gesture(View window, long holdMillis, int[]... points) throws Exception {
        // All events share down time t, and their event times run t, t+1, … up to t+20 whatever
        // holdMillis is; the hold exists only as the real sleep between dispatches.
        long t = SystemClock.uptimeMillis();
        // points must hold at least one pair; the first is the down point and the last is also the
        // up point, so a one-point call is a tap in place.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        Thread.sleep(holdMillis);
        int[] last = points[points.length - 1];
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /**
     * Returns whatever list exists when runUntil gives up after 5 s, so a short list fails in the
     * caller's size assertion rather than here.
     */
    private static List<JSONObject> await(Activity activity, String type, int count) throws Exception {
        UiHost.runUntil(activity, () -> TestStreams.events(type).size() >= count);
        return TestStreams.events(type);
    }

    @Test
    public void tapLongPressAndSwipeOnTheWindowWriteTouchLines() throws Exception {
        PayActivity activity = start().get();
        stopCapture(activity);
        // stopCapture ran after start, so the wrapper installed during start is still in place.
        assertTrue(activity.getWindow().getCallback() instanceof TouchTracker);
        View window = activity.getWindow().getDecorView();
        int[] pay = spot(activity.pay);
        int[] secret = spot(activity.secret);
        long t = SystemClock.uptimeMillis(); // a gesture the system takes over ends in a cancel: no touch
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, secret[0], secret[1], 0));
        // Two of the 14 events counted at the end.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_CANCEL, secret[0], secret[1], 0));

        // Expected lines in order: tap Pay, tap Secret, tap Secret after unmasking, long press
        // Pay, swipe.
        gesture(window, 0, pay);
        gesture(window, 0, secret);
        UserX.getApi().unmaskView(activity.secret);
        gesture(window, 0, secret);
        // Held 50 ms past the platform's long-press timeout, so the gesture counts as LONG_TAP.
        gesture(window, ViewConfiguration.getLongPressTimeout() + 50, pay);
        // A 50 px upward drag at x=100 through three points, with no view's title expected.
        gesture(window, 0, new int[]{100, 300}, new int[]{100, 280}, new int[]{100, 250});

        List<JSONObject> touches = await(activity, "TOUCH", 5);
        // Exactly five: the cancelled gesture above must add no line.
        assertEquals(touches.toString(), 5, touches.size());
        JSONObject tap = touches.get(0);
        assertEquals("TAP", tap.getString("gesture"));
        assertEquals("Pay", tap.getString("title"));
        // The path ends with the parent's and the view's class names joined by a dot.
        assertTrue(tap.getString("path"), tap.getString("path").endsWith("LinearLayout.Button"));
        assertEquals(pay[0], tap.getJSONArray("points").getJSONObject(0).getInt("x"));
        assertEquals(pay[1], tap.getJSONArray("points").getJSONObject(0).getInt("y"));
        assertEquals("Secret", touches.get(1).getString("title"));
        // registered through unmaskView: its text is withheld
        assertEquals("", touches.get(2).getString("title"));
        assertEquals("LONG_TAP", touches.get(3).getString("gesture"));
        assertEquals("Pay", touches.get(3).getString("title"));
        JSONObject swipe = touches.get(4);
        assertEquals("SWIPE", swipe.getString("gesture"));
        assertEquals(3, swipe.getJSONArray("points").length());
        assertFalse(swipe.has("title"));
        // the activity's own callback got all 14 events
        assertEquals(14, activity.dispatched);
    }

    @Test
    public void popupTapsAndSystemKeysAreRecorded() throws Exception {
        // Unlike start(), the popup is shown before initialize, so its window already exists when
        // the SDK starts.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity activity = controller.get();
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        int[] clicks = {0};
        for (String item : new String[]{"Copy", "Rename", "Delete"}) {
            TextView view = new TextView(activity);
            view.setText(item);
            view.setOnClickListener(v -> clicks[0]++);
            menu.addView(view, new LinearLayout.LayoutParams(200, 80));
        }
        PopupWindow popup = new PopupWindow(menu, 200, 240);
        View window = activity.getWindow().getDecorView();
        // The 200x240 popup sits at 40,300 on screen, with three 80 px items at local heights 0,
        // 80 and 160.
        popup.showAtLocation(window, Gravity.NO_GRAVITY, 40, 300);
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "test-key", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        stopCapture(activity);

        // Dispatched at the popup's own root view; local y 170 falls in the third item (160–240),
        // and the screen point is 40+10, 300+170 = 50,470.
        gesture(menu.getRootView(), 0, new int[]{10, 170});
        // A View posts its click to the looper on ACTION_UP, so the looper must idle before clicks
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // KEYCODE_A is pressed but must not show up among the recorded keys checked at the end.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK}) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }

        JSONObject tap = await(activity, "TOUCH", 1).get(0);
        assertEquals("TAP", tap.getString("gesture"));
        // the third item's own title and point, moved by the popup's place on screen
        assertEquals("Delete", tap.getString("title"));
        assertEquals(50, tap.getJSONArray("points").getJSONObject(0).getInt("x"));
        assertEquals(470, tap.getJSONArray("points").getJSONObject(0).getInt("y"));
        assertEquals("the popup's view still handles the touch", 1, clicks[0]);
        List<String> keys = new ArrayList<>();
        // Other SYSTEM_EVENT names may arrive too, so only KEY_PRESSED entries are collected.
        for (JSONObject e : await(activity, "SYSTEM_EVENT", 3)) {
            if ("KEY_PRESSED".equals(e.getString("name"))) keys.add(e.getJSONObject("params").getString("key"));
        }
        assertEquals(List.of("VOLUME_UP", "VOLUME_DOWN", "BACK"), keys);
    }

    @Test
    public void newWindowsAreWrappedOnTheNextTickAndRestoredOnPause() throws Exception {
        ActivityController<PayActivity> controller = start();
        PayActivity activity = controller.get();
        // The dialog opens a new window after the activity's window was already wrapped.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Delete?").show();

        // Polled, because wrapping the new window happens on a later pass of the looper rather
        // than inside show().
        assertTrue(UiHost.runUntil(activity, () -> dialog.getWindow().getCallback() instanceof TouchTracker));
        assertTrue(activity.getWindow().getCallback() instanceof TouchTracker);
        controller.pause();
        // After pause the activity is again its window's own callback.
        assertSame(activity, activity.getWindow().getCallback());
    }
}
