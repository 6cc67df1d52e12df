/*
 * Tests that masking a WebView injects a selector script and that element rectangles reported back
 * through the page's "UserX" JavaScript interface come out black in the next captured image.
 * PageWebView answers every injected script with one fixed rectangle, since no JavaScript runs
 * here. The test then decodes the last JPEG in a stream's screens.bin and samples pixels inside
 * and outside the expected box. It also checks that bridge calls for scroll and key presses move
 * the recorder's captureNotBefore, and that some API setters change WebViewElementTracker's static
 * fields. Native graphics at xhdpi give real pixels at density 2.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

@RunWith(FreshSandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WebViewMaskingTest {

    /** Plays the page: no JavaScript runs here, so it answers each injected script through the bridge. */
    public static class PageWebView extends WebView {
        /**
         * volatile so the test thread polling through runUntil sees the value written in
         * evaluateJavascript.
         */
        volatile String script;

        public PageWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String js, ValueCallback<String> callback) {
            // one element at 20,30 sized 60x40 in CSS pixels, as getBoundingClientRect gives it
            bridge().hideViews(new String[]{"{'rectLeft':20,'rectTop':30,'rectWidth':60,'rectHeight':40}"});
            script = js;
        }

        /** Robolectric's web engine never takes its frame; the page fills its parent. */
        @Override
        public boolean getGlobalVisibleRect(Rect r, Point offset) {
            // The parent is the margin FrameLayout, so the page's visible area starts 200 px from
            // the left.
            return ((View) getParent()).getGlobalVisibleRect(r, offset);
        }

        WebViewElementTracker.HiddenViewsBridge bridge() {
            return (WebViewElementTracker.HiddenViewsBridge) shadowOf(this).getJavascriptInterface("UserX");
        }
    }

    public static class PageActivity extends Activity {
        PageWebView web;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A white background, so the masked box is the only dark area near the samples.
            root.setBackgroundColor(Color.WHITE);
            web = new PageWebView(this);
            web.getSettings().setJavaScriptEnabled(true);
            // the page sits 200 px from the left edge
            FrameLayout margin = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.leftMargin = 200;
            margin.addView(web);
            root.addView(margin, params);
            setContentView(root);
        }
    }

    /** The last record of the stream's screens.bin: [8-byte time][4-byte length][JPEG]. */
    private static Bitmap lastImage() throws Exception {
        // Keeps overwriting jpeg, so the result is the last record of the last listed stream that
        // has a screens.bin.
        File[] streams = new File(StreamingService.getStreamsRoot()).listFiles();
        byte[] jpeg = null;
        for (File stream : streams) {
            File screens = new File(stream, "screens.bin");
            if (!screens.exists()) continue;
            try (DataInputStream in = new DataInputStream(new FileInputStream(screens))) {
                while (in.available() > 0) {
                    // Each pass reads one record: the time is skipped, then the length, then that
                    // many bytes.
                    in.readLong();
                    jpeg = new byte[in.readInt()];
                    in.readFully(jpeg);
                }
            }
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean isBlack(int pixel) {
        // White sums to 765; under 150 counts as black and leaves room for JPEG noise.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 150;
    }

    @Test
    public void pageElementsAreBlackBoxesInTheNextImage() throws Exception {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "test-key", false);
        WebView plain = new WebView(activity);
        // JavaScript is off on this view, so no interface is added to it.
        UserX.getApi().maskWebView(plain);
        assertNull("no bridge while JavaScript is off", shadowOf(plain).getJavascriptInterface("UserX"));
        UserX.getApi().setIgnoredTags(".card");
        // The ignored tag joins the given selector in one querySelectorAll, as the script check
        // below shows.
        UserX.getApi().maskWebView(activity.web, "#pin");

        assertTrue(UiHost.runUntil(activity, () -> activity.web.script != null));
        assertTrue(activity.web.script, activity.web.script.contains("querySelectorAll('#pin,.card')"));
        // Counted before waiting, so the image checked was taken after the mask arrived.
        int images = TestStreams.events("IMAGE").size();
        assertTrue(UiHost.runUntil(activity, () -> TestStreams.events("IMAGE").size() > images));

        // The image is the 640x940 screen at 1/2.56. The element is 40,60 120x80 in pixels
        // (density 2), right of the 200 px margin and below the 112 px action bar, with a 15 px
        // margin: 225,157 to 375,267.
        Bitmap image = lastImage();
        // The box maps to about 88–146 × 61–104 in the image (pixels divided by 2.56). 117,83
        // (≈300,212) is its middle and 92,66 (≈236,169) is near its top-left corner. 39, 154 and
        // y=112 fall left of, right of and below it.
        assertTrue(isBlack(image.getPixel(117, 83)));
        assertTrue(isBlack(image.getPixel(92, 66)));
        assertFalse(isBlack(image.getPixel(39, 83)));
        assertFalse(isBlack(image.getPixel(154, 83)));
        assertFalse(isBlack(image.getPixel(117, 112)));

        // a key typed in the page and, without scroll tracking, a page scroll postpone the capture
        AbstractRecorder recorder = UserX.getInstance().getScreenRecorder().getImpl();
        long now = TimeUtils.now();
        activity.web.bridge().onDocumentScroll(0, 100);
        // While tracking is active, a scroll leaves the capture time below now+300.
        assertTrue(recorder.captureNotBefore.get() < now + 300);
        activity.web.bridge().onKeyDown();
        // A key press moves the capture time to at least now+300.
        assertTrue(recorder.captureNotBefore.get() >= now + 300);
        UserX.getApi().setWebViewTrackingActive(false);
        activity.web.bridge().onDocumentScroll(0, 200);
        // With tracking off, a scroll moves it to at least now+350.
        assertTrue(recorder.captureNotBefore.get() >= now + 350);

        UserX.getApi().setNetworkTracking(true);
        UserX.getApi().setDebugMode(false);
        UserX.getApi().setWaitTimeout(500);
        // After these setters, progress checking is on, loading is not complete, and the stale age
        // equals the 500 ms wait timeout.
        assertTrue(WebViewElementTracker.useProgressCheck.get());
        assertFalse(WebViewElementTracker.loadComplete.get());
        assertEquals(500, WebViewElementTracker.staleAgeMillis);
    }
}
