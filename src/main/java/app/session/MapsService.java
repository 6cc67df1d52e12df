package app.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provide integrity with Google Maps and Yandex Mapkit.
 */
public class MapsService {

    /**
     * Weak references leave registered maps and views collectable; every reader must handle a
     * cleared reference.
     */
    private static WeakReference<Object> googleMapView;
    private static WeakReference<Object> googleMap;
    private static WeakReference<Object> supportMapFragment;
    private static WeakReference<Object> yandexMapView;

    static boolean defaultPixelCopyAlways = true;
    private static boolean hasMap = false;

    /**
     * Starts true, so Yandex copies skip the camera check until setYandexMapView sets it.
     */
    private static AtomicBoolean pixelCopyAlways = new AtomicBoolean(defaultPixelCopyAlways);

    private static int containerId = View.NO_ID;
    private static long redrawIntervalMs = 1000L;
    /**
     * Time of the last Google snapshot request, used to throttle requests to one per
     * redrawIntervalMs.
     */
    private static long lastSnapshotRequestTime = 0L;

    private static Bitmap snapshotBitmap;

    /**
     * Reusable bitmap
     */
    private static Bitmap cachedBitmap = null;

    /**
     * Set only when a PixelCopy is seen complete right after the request.
     */
    private static final AtomicLong lastCopyTime = new AtomicLong(0L);

    private static final AtomicLong copyIntervalMs = new AtomicLong(1000L);

    /**
     * Hash of the last seen Yandex camera JSON; 0 before any has been read.
     */
    private static final AtomicInteger lastCameraHash = new AtomicInteger(0);

    /**
     * Created once at class load; null when the Google Maps callback interface cannot be loaded.
     */
    private static final Object snapshotCallback = createSnapshotCallback();

    /**
     * Returns the registered Yandex view only while it is attached, visible and belongs to this
     * activity. Otherwise the registration and cached bitmap are dropped, so setYandexMapView must
     * be called again.
     */
    static View getYandexView(Activity activity) {
        if (null == yandexMapView || null == yandexMapView.get()) {
            return null;
        }

        boolean isAttached = false;
        View yandexView = (View) yandexMapView.get();
        // isAttachedToWindow needs API 19; older releases assume the view is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isAttached = yandexView.isAttachedToWindow();
        } else {
            isAttached = true;
        }
        if (!isAttached || yandexView.getContext() != activity || yandexView.getVisibility() != View.VISIBLE) {
            yandexMapView = null;
            cachedBitmap = null;
            return null;
        }

        return yandexView;
    }

    /**
     * Returns the fragment's view only while the fragment is resumed; any reflection failure
     * yields null.
     */
    static View getSupportMapView(Object fragment) {
        View supportMapView = null;
        if (fragment == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName("com.google.android.gms.maps.SupportMapFragment");
            if ((Boolean) c.getMethod("isResumed").invoke(fragment)) {
                supportMapView = (View) c.getMethod("getView").invoke(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportMapView;
    }

    /**
     * Set Google Map
     *
     * @param containerId        - ID of the fragment container that holds the map.
     * @param googleMap          - GoogleMap object
     * @param redrawIntervalInMs - how often the map snapshot should be redrawn
     *                           {@link MapsService#redrawIntervalMs}
     */
    public static void setGoogleMap(int containerId, Object googleMap, long redrawIntervalInMs) {
        // containerId and the interval are stored even when validation fails below.
        MapsService.containerId = containerId;
        MapsService.googleMap = null != googleMap ? new WeakReference<>(googleMap) : null;
        MapsService.redrawIntervalMs = redrawIntervalInMs;
        // hasMap is cleared first so a rejected call disables the overlay.
        MapsService.hasMap = false;
        if (containerId > -1 && null != MapsService.googleMap && null != MapsService.googleMap.get()) {
            // Exact class-name match, so a subclass of GoogleMap is rejected.
            if (MapsService.googleMap.get().getClass().getName().equals("com.google.android.gms.maps.GoogleMap")) {
                hasMap = true;
            } else {
                UserXLog.error("googleMap must be of type GoogleMap");
            }
        } else {
            UserXLog.error("containerId is not valid or googleMap is null");
        }
    }

    static void drawYandexMap(Activity activity, Canvas canvas) {
        try {
            drawYandexSnapshot(activity, canvas);
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("MapsService", "drawYandexMap error!", e);
        }
    }

    /**
     * Draw Google Maps overlay to your canvas
     *
     * @param decorView - Window Root View
     * @param canvas    - Canvas to draw on
     */
    static void drawMapOverlay(View decorView, Canvas canvas) {

        final View mapView = getMapView();
        // A map counts when registered and either a container ID or a map view can locate it in
        // the tree.
        final boolean haveMap = MapsService.hasMap && (MapsService.containerId != View.NO_ID || null != mapView);

        if (haveMap) {
            // At most one snapshot request per redrawIntervalMs, and only while the map is
            // visible. The drawn image is whatever the callback last stored, so it can lag behind
            // the latest request.
            if (System.currentTimeMillis() - lastSnapshotRequestTime > redrawIntervalMs && isMapVisible(decorView, mapView)) {
                requestSnapshot();
                lastSnapshotRequestTime = System.currentTimeMillis();
            }
            // A fresh flag per pass; drawViewTree sets it when the map container is reached.
            drawViewTree(decorView, mapView, new AtomicBoolean(false), canvas);
        }
    }

    /**
     * Draw map overlay.
     * Walks the view tree searching for the map container, draws the map snapshot over it
     * and then redraws the visible views that follow it on top.
     */
    private static void drawViewTree(final View view, final View mapView, final AtomicBoolean mapFound, final Canvas canvas) {

        // Matches by container ID (never -1) or by identity with the map view. Without a snapshot
        // the container is not matched and the walk descends into it.
        if ((view.getId() == containerId && view.getId() != View.NO_ID || view == mapView) && null != snapshotBitmap) {
            final int[] viewLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            canvas.drawBitmap(snapshotBitmap, viewLocation[0], viewLocation[1], null);
            mapFound.set(true);
        } else {
            if (view.isShown()) {
                // Once the map is drawn, every later shown view in tree order is drawn over it at
                // its window position.
                if (mapFound.get()) {
                    final int[] viewLocation = new int[2];
                    view.getLocationInWindow(viewLocation);
                    canvas.save();
                    canvas.translate(viewLocation[0], viewLocation[1]);
                    view.draw(canvas);
                    canvas.restore();
                }
                // A view drawn whole already includes its children, so the walk stops descending
                // once the map is found.
                if (view instanceof ViewGroup && !mapFound.get()) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View child = viewGroup.getChildAt(i);
                        drawViewTree(child, mapView, mapFound, canvas);
                    }
                }
            }
        }
    }

    /**
     * Set map view
     * <p>
     * Use this method when you have com.google.android.gms.maps.MapView and
     * you can't use SupportMapFragment
     *
     * @param googleMapView      Instance of MapView
     * @param redrawIntervalInMs - how often the map snapshot should be redrawn
     *                           {@link MapsService#redrawIntervalMs}
     */
    public static void setGoogleMapView(Object googleMapView, long redrawIntervalInMs) {
        // Unlike setGoogleMap, containerId is left unchanged; the view itself locates the map.
        MapsService.redrawIntervalMs = redrawIntervalInMs;
        MapsService.hasMap = false;

        final Class mapViewClass = ReflectionUtils.getClassByName("com.google.android.gms.maps.MapView");

        if (null == mapViewClass || !mapViewClass.isInstance(googleMapView)) {
            UserXLog.error("googleMapView must be of type MapView");
            return;
        }
        // Reads the MapView's private map field; hasMap becomes true only if it holds a value.
        MapsService.googleMap = new WeakReference<>(ReflectionUtils.getFieldValue("map", googleMapView));

        if (null != MapsService.googleMap && null != MapsService.googleMap.get()) {
            hasMap = true;
            MapsService.googleMapView = new WeakReference<>(googleMapView);
        }
    }

    /**
     * Set map view
     * <p>
     * Use this method when you have com.yandex.mapkit.mapview.MapView
     *
     * @param yandexMapView            - Yandex MapView
     * @param pixelCopyIntervalMs      - set interval in ms for copying new bitmap
     * @param pixelCopyAlwaysParameter - always copy new bitmap
     */
    public static void setYandexMapView(Object yandexMapView, long pixelCopyIntervalMs, boolean pixelCopyAlwaysParameter) {
        final Class yandexMapViewClass = ReflectionUtils.getClassByName("com.yandex.mapkit.mapview.MapView");

        if (null == yandexMapViewClass || !yandexMapViewClass.isInstance(yandexMapView)) {
            UserXLog.error("yandexMapView must be of type MapView");
            return;
        }

        // Values are stored only after the type check passes.
        MapsService.copyIntervalMs.set(pixelCopyIntervalMs);
        MapsService.pixelCopyAlways.set(pixelCopyAlwaysParameter);
        MapsService.yandexMapView = new WeakReference<>(yandexMapView);
    }

    /**
     * Set map SupportMapFragment
     *
     * @param supportMapFragment - SupportMapFragment with Google Map
     * @param googleMap          - GoogleMap object
     * @param redrawIntervalInMs - how often the map snapshot should be redrawn
     *                           {@link MapsService#redrawIntervalMs}
     */
    public static void setGoogleMapFragment(Object supportMapFragment, Object googleMap, long redrawIntervalInMs) {
        // googleMap is replaced and hasMap cleared before validation, so a rejected call disables
        // the overlay.
        MapsService.googleMap = null != googleMap ? new WeakReference<>(googleMap) : null;
        MapsService.redrawIntervalMs = redrawIntervalInMs;
        MapsService.hasMap = false;

        if (null == supportMapFragment || null == MapsService.googleMap || null == MapsService.googleMap.get()) {
            UserXLog.error("supportMapFragment is null or googleMap is null");
            return;
        }

        final Class googleMapClass = MapsService.googleMap.get().getClass();
        final Class mapFragmentClass = ReflectionUtils.getClassByName("com.google.android.gms.maps.SupportMapFragment");

        if (!googleMapClass.getName().equals("com.google.android.gms.maps.GoogleMap")
                || null == mapFragmentClass
                || !mapFragmentClass.isInstance(supportMapFragment)) {
            UserXLog.error("googleMap must be of type GoogleMap or supportMapFragment must be of type SupportMapFragment");
            return;
        }

        hasMap = true;
        MapsService.supportMapFragment = new WeakReference<>(supportMapFragment);
    }

    /**
     * Don't call map snapshot method on invisible map
     *
     * @param decorView - Window Root View
     * @param mapView   - Google Map container View
     * @return true if the Google Maps View is found and visible
     */
    private static boolean isMapVisible(View decorView, View mapView) {
        // Depth-first search that stops at the first match; a match is visible only when shown and
        // at least partly on screen.
        if (decorView.getId() == containerId && decorView.getId() != View.NO_ID || decorView == mapView) {
            final Rect visibleBounds = new Rect();
            return decorView.isShown() && decorView.getGlobalVisibleRect(visibleBounds);
        } else {
            if (decorView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) decorView;
                boolean mapVisible = false;
                for (int i = 0; !mapVisible && i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    mapVisible = isMapVisible(child, mapView);
                }
                return mapVisible;
            }
            return false;
        }
    }

    /**
     * @return MapView set with MapsService.setGoogleMapView(...), otherwise the view of the
     * SupportMapFragment set with MapsService.setGoogleMapFragment(...), or null
     */
    private static View getMapView() {
        // A registered MapView takes precedence over a SupportMapFragment.
        if (null != googleMapView && null != googleMapView.get()) {
            return (View) googleMapView.get();
        } else if (null != supportMapFragment) {
            return getSupportMapView(supportMapFragment.get());
        }
        return null;
    }

    private static void drawYandexSnapshot(Activity activity, Canvas canvas) throws InterruptedException {
        // PixelCopy is available since APIs level 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // Find Yandex Map MapView
        final View yandexView = getYandexView(activity);
        if (null == yandexView) {
            return;
        }

        // The GL surface is reached through the private platformGLView field; anything other than
        // a PlatformGLSurfaceView ends the draw.
        final View yandexSurfaceView = (View) ReflectionUtils.getFieldValue("platformGLView", yandexView);

        if (null == yandexSurfaceView) {
            return;
        }

        final Class yandexSurfaceViewClass = ReflectionUtils.getClassByName("com.yandex.runtime.view.PlatformGLSurfaceView");

        if (null == yandexSurfaceViewClass || !yandexSurfaceViewClass.isInstance(yandexSurfaceView)) {
            return;
        }

        // A zero width or height makes createBitmap throw, which drawYandexMap catches and logs.
        final int width = yandexSurfaceView.getWidth();
        final int height = yandexSurfaceView.getHeight();

        // Initialize bitmap
        if (null == cachedBitmap) {
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else if (cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            try {
                // reconfigure reuses the allocation and throws when the new size needs more
                // memory, hence the fallback.
                cachedBitmap.reconfigure(width, height, cachedBitmap.getConfig());
            } catch (Exception e) {
                cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                UserXLog.debugErrorWithThrowable("MapsService", "yandexMapCahcedBitmap.reconfigure error! Create new bitmap.", e);
            }
        }

        // If the interval has not passed, reuse the previous bitmap.
        if (System.currentTimeMillis() - lastCopyTime.get() < copyIntervalMs.get()) {
            // Cached pixels are drawn at the view's on-screen top-left corner.
            final Rect visibleRect = new Rect();
            yandexView.getGlobalVisibleRect(visibleRect);
            canvas.drawBitmap(cachedBitmap, visibleRect.left, visibleRect.top, null);
            return;
        }

        // Unless pixelCopyAlways is set, a new copy is taken only when the camera hash equals the
        // one from the previous call, so a map in motion keeps showing the cached bitmap.
        if (!pixelCopyAlways.get()) {
            final Object map = ReflectionUtils.invokeMethod(yandexView, "getMap");
            if (null != map) {
                final Object cameraPosition = ReflectionUtils.invokeMethod(map, "getCameraPosition");
                if (null != cameraPosition) {
                    // While the camera position keeps changing, reuse the previous bitmap.
                    final int cameraPositionHash = ApiJsonMapper.toCameraJson(cameraPosition).hashCode();
                    if (cameraPositionHash != lastCameraHash.get()) {
                        lastCameraHash.set(cameraPositionHash);
                        final Rect visibleRect = new Rect();
                        yandexView.getGlobalVisibleRect(visibleRect);
                        canvas.drawBitmap(cachedBitmap, visibleRect.left, visibleRect.top, null);
                        return;
                    }
                }
            }
        }

        final AtomicBoolean success = new AtomicBoolean(false);
        // The generation ID changes whenever the bitmap's pixels change, so comparing it shows
        // whether the copy has written yet.
        final int currentCopyGenerationId = cachedBitmap.getGenerationId();
        final CountDownLatch latch = new CountDownLatch(1);

        // The finish callback is posted to the main looper.
        PixelCopy.request(
                (SurfaceView) yandexSurfaceView,
                cachedBitmap,
                new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        // Copy finished.
                        success.set(true);
                        latch.countDown();
                    }
                }, new Handler(Looper.getMainLooper()));

        // Only a copy seen complete here updates lastCopyTime; a copy finishing during the wait
        // does not restart the interval.
        if (cachedBitmap.getGenerationId() <= currentCopyGenerationId) {
            // Copy has not worked yet.
            latch.await(50L, TimeUnit.MILLISECONDS);
            // Copy not yet complete, waiting interrupted
            if (cachedBitmap.getGenerationId() == currentCopyGenerationId) {
                // Failed to get new bitmap
                success.set(false);
            }
        } else {
            // The bitmap has already changed. Copy complete.
            lastCopyTime.set(System.currentTimeMillis());
            success.set(true);
        }

        // compareAndSet(true, same value) leaves success unchanged and returns true only when it
        // is true.
        if (!success.compareAndSet(true, success.get())) {
            // We do not have any new bitmap. No reason to draw.
            return;
        }

        // Redraw Yandex Map SurfaceView
        ScreenshotUtils.drawOccludedView(yandexView, cachedBitmap, canvas);
    }

    /**
     * Get a proxy object that implements the <code>com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback</code> interface.
     * <p>
     * This object is used to receive the result of a map snapshot request.
     * <p>
     * When the <code>onSnapshotReady</code> method on this proxy object is called, the screenshot is saved into the
     * {@link MapsService#snapshotBitmap} static variable.
     * @return a proxy object implementing the <code>com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback</code> interface,
     * or null if the proxy cannot be created.
     */
    static Object createSnapshotCallback() {
        try {
            // Get the <code>com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback</code> class.
            final Class snapshotReadyCallbackClass = ReflectionUtils.getClassByName("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");
            // Built by reflection, so no Google Maps type is referenced directly.
            return Proxy.newProxyInstance(
                    snapshotReadyCallbackClass.getClassLoader(),
                    new Class[]{
                            snapshotReadyCallbackClass
                    },
                    new InvocationHandler() {
                        /**
                         * Called for every method invoked on the proxy.
                         *
                         * @param o The proxied <code>Object</code>.
                         * @param method The method that was called.
                         * @param args The arguments that were passed to the method.
                         * @return The return value of the method.
                         */
                        @Override
                        public Object invoke(Object o, Method method, Object[] args) {
                            // Initialize the return value.
                            Object returnValue = null;

                            try {
                                // If the method that was called
                                // is the <code>onSnapshotReady</code> method,
                                if (method.getName().equals("onSnapshotReady")) {
                                    // Save the screenshot into the <code>snapshotBitmap</code> static variable.
                                    // Save the return value.
                                    returnValue = args[0];
                                    // For onSnapshotReady the bitmap argument becomes the next
                                    // overlay image; every other method returns null.
                                    snapshotBitmap = (Bitmap) returnValue;
                                }
                            } catch (final Exception exception) {
                                // Log the exception.
                                UserXLog.debugError("MapsService", exception.toString() + "<");
                            }

                            UserXLog.debugError("MapsService", snapshotBitmap + "int");
                            // Return the return value.
                            return returnValue;
                        }
                    }
            );
        } catch (Throwable e) {
            // Continue.
            return null;
        }
    }

    /**
     * Request a screenshot of the map.
     */
    static void requestSnapshot() {
        // Any failure, including a cleared googleMap reference, is printed and ignored.
        try {
            // Get the <code>com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback</code> interface.
            final Class snapshotReadyCallbackInterface = ReflectionUtils.getClassByName("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");

            final Class<?> googleMapClass = ReflectionUtils.getClassByName("com.google.android.gms.maps.GoogleMap");

            // The Bitmap argument lets GoogleMap reuse the previous snapshot; it is null before
            // the first snapshot.
            final Method snapshotMethod = googleMapClass.getDeclaredMethod("snapshot", snapshotReadyCallbackInterface, Bitmap.class);

            // Request a screenshot.
            snapshotMethod.invoke(googleMap.get(), snapshotCallback, snapshotBitmap);
        } catch (Throwable t) {
            // Continue.
            t.printStackTrace();
        }
    }

    /**
     * Drops both bitmaps; map registrations and timers stay as they are.
     */
    static void reset() {
        cachedBitmap = null;
        snapshotBitmap = null;
    }
}
