package app.session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.runtime.view.PlatformGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Map pixels in the images the recorder saves (screens.bin of the stream folders). */
@RunWith(FreshSandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapCaptureTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private long seen;
    /** The host app holds its maps; the library keeps weak references only. */
    private final List<Object> held = new ArrayList<>();

    @Test
    public void googleMapSnapshotIsDrawnOverItsViewOncePerInterval() throws Exception {
        start();
        // The Google overlay is drawn in compat mode only.
        UserX.getApi().setScreenshotEnabled(true);
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        View cover = new View(activity);
        cover.setBackgroundColor(Color.GREEN);
        show(container, 0, 0, 200, cover, 0, 0, 60);
        GoogleMap map = new GoogleMap(container, Color.BLUE);
        UserX.getApi().sendEventLegacy(42, map, 60_000);
        Bitmap image = awaitColor(container, Color.BLUE);
        assertColor(Color.GREEN, image, cover);

        // No new snapshot within the redraw interval.
        map.color = Color.RED;
        nextImage();
        assertColor(Color.BLUE, nextImage(), container);

        View fragmentView = new View(activity);
        show(fragmentView, 100, 100, 120);
        SupportMapFragment fragment = new SupportMapFragment(fragmentView);
        fragment.onResume();
        UserX.getApi().logTimedEvent(hold(fragment), hold(new GoogleMap(fragmentView, Color.YELLOW)), 0);
        awaitColor(fragmentView, Color.YELLOW);

        MapView mapView = new MapView(activity, Color.CYAN);
        show(mapView, 50, 150, 100);
        UserX.getApi().trackDelayed(mapView, 0);
        awaitColor(mapView, Color.CYAN);
    }

    @Test
    public void yandexSurfaceIsCopiedIntoItsArea() throws Exception {
        start();
        com.yandex.mapkit.mapview.MapView map = new com.yandex.mapkit.mapview.MapView(activity, Color.BLUE);
        View badge = new View(activity); // over the map's top left corner
        badge.setBackgroundColor(Color.GREEN);
        View beneath = new View(activity); // drawn before the map: it clears nothing of the copy
        show(beneath, 30, 30, 250, map, 40, 40, 160, badge, 20, 20, 60);
        PlatformGLSurfaceView surface = (PlatformGLSurfaceView) map.getChildAt(0);
        UserX.getApi().trackObject(map, 60_000, true);
        awaitColor(map, Color.BLUE);
        nextImage();

        // Within the copy interval the last copy is drawn, not what the surface shows now.
        surface.color = Color.RED;
        surface.invalidate();
        nextImage();
        Bitmap copied = nextImage();
        assertColor(Color.BLUE, copied, map);
        assertColor(Color.GREEN, copied, badge); // the copy leaves what lies over the surface

        // Without "always", a copy is taken only while the camera rests; a moving camera keeps the
        // last copy.
        UserX.getApi().trackObject(map, 0, false);
        Bitmap image = null;
        for (int move = 0, images = 0; images < 3; move++) {
            map.getMap().move(new CameraPosition(new Point(move, 0), 1, 2, 3));
            Bitmap next = nextImage(40);
            image = next == null ? image : next;
            images += next == null ? 0 : 1;
        }
        assertColor(Color.BLUE, image, map);
        awaitColor(map, Color.RED);
    }

    @Test
    public void trimMemoryDropsTheCachedMapBitmaps() throws Exception {
        start();
        UserX.getApi().setScreenshotEnabled(true);
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        com.yandex.mapkit.mapview.MapView yandex = new com.yandex.mapkit.mapview.MapView(activity, Color.GREEN);
        show(container, 0, 0, 100, yandex, 0, 150, 100);
        UserX.getApi().sendEventLegacy(42, hold(new GoogleMap(container, Color.BLUE)), 60_000);
        UserX.getApi().trackObject(yandex, 60_000, true);
        awaitColor(container, Color.BLUE);
        awaitColor(yandex, Color.GREEN);
        ((PlatformGLSurfaceView) yandex.getChildAt(0)).color = Color.RED;
        yandex.getChildAt(0).invalidate();

        controller.pause().stop();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.restart().resume();
        // Both intervals still run: without the cached bitmaps no map is drawn over the views.
        nextImage(); // may have been begun before the trim
        Bitmap image = nextImage();
        assertColor(Color.WHITE, image, container);
        assertColor(Color.RED, image, yandex);
    }

    private <T> T hold(T object) {
        held.add(object);
        return object;
    }

    private void start() {
        // As a host app does: the library runs before the activity's window is built.
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "test-key", false);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** Shows a white screen with views in squares: view, x, y, size, view, ... */
    private void show(Object... layout) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < layout.length; i += 4) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) layout[i + 3], (int) layout[i + 3]);
            params.setMargins((int) layout[i + 1], (int) layout[i + 2], 0, 0);
            root.addView((View) layout[i], params);
        }
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    private Bitmap nextImage() throws Exception {
        Bitmap image = nextImage(10_000);
        assertTrue("no new image", image != null);
        return image;
    }

    /** The newest saved image once one newer than the last seen is there, or null after timeoutMs. */
    private Bitmap nextImage(long timeoutMs) throws Exception {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            byte[] newest = null;
            File[] streams = new File(StreamingService.getStreamsRoot()).listFiles();
            for (File stream : streams == null ? new File[0] : streams) {
                File screens = new File(stream, "screens.bin");
                try (DataInputStream in = new DataInputStream(new FileInputStream(screens))) {
                    while (in.available() > 0) {
                        long time = in.readLong();
                        byte[] jpeg = new byte[in.readInt()];
                        in.readFully(jpeg);
                        if (time > seen) {
                            seen = time;
                            newest = jpeg;
                        }
                    }
                } catch (IOException notYetOrPartlyWritten) {
                }
            }
            if (newest != null) return BitmapFactory.decodeByteArray(newest, 0, newest.length);
        }
        return null;
    }

    /** Waits (up to 10 s) for an image with the colour at the centre of the view. */
    private Bitmap awaitColor(View view, int color) throws Exception {
        for (int i = 0; ; i++) {
            Bitmap image = nextImage();
            if (i == 4 || near(color, centre(image, view))) {
                assertColor(color, image, view);
                return image;
            }
        }
    }

    private static void assertColor(int expected, Bitmap image, View view) {
        int actual = centre(image, view);
        assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), near(expected, actual));
    }

    private static int centre(Bitmap image, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float scale = (float) view.getRootView().getWidth() / image.getWidth();
        return image.getPixel((int) ((at[0] + view.getWidth() / 2) / scale), (int) ((at[1] + view.getHeight() / 2) / scale));
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }
}
