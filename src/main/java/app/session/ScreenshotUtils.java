/*
 * Captures a downscaled image of an activity's windows into a bitmap that is reused between calls.
 * takeScreenshot runs takeScreenshotInternal either on the main looper, blocking the caller on a
 * latch, or on the calling thread. That method sizes cachedMainBitmap from the window bounds and
 * the quality cap. It returns early when a Flutter surface copy succeeds; otherwise drawRoots
 * paints each window root with PixelCopy or View.draw, blacks out masked views and secure windows,
 * then overlays the keyboard band and the watermark. The cached bitmaps, surface view list, mask
 * rects and keyboard flags are static and shared by every call; reset drops the caches and the
 * surface list.
 */
package app.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.server.model.response.VideoQuality;

public class ScreenshotUtils {
    /**
     * Zero until the first computeKeyboardInfo call with hideKeyboard set, which fills it with
     * 100dp in pixels. A gap between the root height and the visible frame counts as a keyboard
     * only when it is larger than this.
     */
    public static final AtomicInteger minKeyboardHeight = new AtomicInteger(0);

    /**
     * The same object is handed back to every caller and redrawn on the next capture, so a
     * returned bitmap holds its pixels only until the next call.
     */
    public static Bitmap cachedMainBitmap = null;
    /**
     * Scratch target for the root window PixelCopy, erased to transparent after each use and
     * resized when the root size changes.
     */
    public static Bitmap cachedPixelCopyBitmap = null;

    /**
     * One shared watcher instance is added to EditTexts by updateTextWatcher.
     */
    public static final KeyboardTextWatcher keyboardTextWatcher = new KeyboardTextWatcher();
    /**
     * Set when the watcher was attached for the current keyboard-visible period and cleared when
     * the keyboard hides.
     */
    public static final AtomicBoolean textWatcherAttached = new AtomicBoolean(false);
    /**
     * Last visibility computed by getKeyboardInfo, read by isKeyboardShown.
     */
    public static final AtomicBoolean keyboardVisible = new AtomicBoolean(false);

    /**
     * Filled by addUserSurfaceView and drawn on Android O and later. Entries that are no longer
     * visible in the current activity are pruned during drawing.
     */
    public static List<SurfaceView> userSurfaceViews = Collections.synchronizedList(new ArrayList<SurfaceView>());
    /**
     * Rects blacked out on every drawn root. drawRoot clears this after painting and, only when
     * previous mask rects are kept, refills it with the rects it just found.
     */
    public final static List<Rect> drawnRects = Collections.synchronizedList(new ArrayList<Rect>());

    /**
     * Returns null when no activity is given and none can be found. Otherwise it returns the
     * shared cached bitmap, or null if sizing failed or an exception came before the bitmap was
     * assigned.
     */
    public static Bitmap takeScreenshot(List<WindowInfo> windowsList, Activity activity, boolean hideKeyboard, boolean watermarkOnScreenshot, VideoQuality quality, boolean mainThread, boolean checkSecureFlag) throws InterruptedException {
        Activity safeActivity = activity;
        if (safeActivity == null) {
            safeActivity = ActivityService.findCurrentActivity();
            if (safeActivity == null) return null;
        }

        // One-element holder so the posted Runnable can hand the bitmap back to this thread.
        final Bitmap[] bitmap = {null};

        // fetch hidden dom-elements of the web view before drawing
        WebView webView = WebViewElementTracker.getWebView(safeActivity);
        // Runs before drawing so the hidden elements are known when drawRoot calls
        // WebViewElementTracker.drawRects.
        if(webView != null)
            WebViewElementTracker.fetchHiddenElements(webView);

        // The caller then waits with no timeout until the posted task ends. This path expects to
        // run off the main thread, because the posted task cannot start while that thread is
        // blocked on the latch.
        if (mainThread) {

            final CountDownLatch latch = new CountDownLatch(1);

            final Activity targetActivity = safeActivity;

            new Handler(UserX.getApplication().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ScreenshotUtils.takeScreenshotOnMain(windowsList, targetActivity, bitmap, quality, hideKeyboard, watermarkOnScreenshot, checkSecureFlag);
                    } catch (Throwable ex) {
                    }
                    // Reached even when the capture throws, since the exception is swallowed, so
                    // the waiting caller is always released.
                    latch.countDown();
                }
            });

            // waits until the screenshot has been taken on the main thread
            latch.await();
        }
        else {
            // Off the main thread the capture runs directly, and any failure is only logged.
            try {
                takeScreenshotInternal(windowsList, safeActivity, bitmap, quality, hideKeyboard, watermarkOnScreenshot, checkSecureFlag);
            } catch (Throwable ex) {
                UserXLog.debugException("ScreenshotUtils", ex);
            }
        }
        return bitmap[0];
    }

    /**
     * Returns the child's rect in window coordinates, shifted by the root scroll and grown by the
     * mask border. Returns null for a hidden or detached child, or one attached to another
     * window.
     */
    public static Rect getMaskRect(WindowInfo windowInfo, View childView, Canvas canvas, Rect containerRect, int scrollY) {
        // Hidden views yield no mask at all, so nothing is blacked out for them.
        if (!childView.isShown()) return null;
        // isAttachedToWindow exists only from KitKat, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !childView.isAttachedToWindow()) return null;

        final View rootView = windowInfo.getView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // A view living in another window (for example a popup) is masked only when that
            // window's own root is drawn.
            if (childView.getWindowId() != null && rootView.getWindowId() != null && !childView.getWindowId().equals(rootView.getWindowId())) {
                return null;
            }
        }

        final int[] childLocation = new int[2];
        childView.getLocationInWindow(childLocation);
        // Window coordinates match the canvas space that drawRoot sets up after translating to the
        // window's bounds.
        Rect childRect = new Rect(childLocation[0], childLocation[1], childLocation[0] + childView.getWidth(), childLocation[1] + childView.getHeight());

        //check is Floating popup which place out of the window (on top of parent)
        Rect windowBounds = windowInfo.getBounds();
        int diff = Math.max(windowBounds.top - containerRect.top, windowBounds.bottom - containerRect.bottom);
        if (diff > 100) {
            final int height = childRect.bottom - childRect.top;
            childRect.top = childLocation[1];
            childRect.bottom = childLocation[1] + height;
        }

        // Adds the root scroll read by findMaskRects, so the rect follows content that the root
        // has scrolled.
        childRect.top += scrollY;
        childRect.bottom += scrollY;

        // Example: border 4 turns (10, 20, 110, 70) into (6, 16, 114, 74) on all four sides.
        final int borderSize = UserX.getMaskBorderSize();
        if (borderSize > 0) {
            childRect.top -= borderSize;
            childRect.bottom += borderSize;
            childRect.left -= borderSize;
            childRect.right += borderSize;
        }

        return childRect;
    }

    /**
     * Builds one rect per masked view that is still alive and shown in this window. Cleared weak
     * references are skipped, and an empty input gives an empty list.
     */
    public static List<Rect> findMaskRects(List<WeakReference<View>> maskedViewRefs, WindowInfo windowInfo, Canvas canvas) {
        List<Rect> maskRects = new ArrayList<>();

        Rect containerRect = new Rect();
        // The visible display frame becomes containerRect in getMaskRect and is compared against
        // the window bounds there.
        windowInfo.getView().getWindowVisibleDisplayFrame(containerRect);

        // Reads the root's mRootScrollY field by reflection and passes it to every getMaskRect
        // call as the vertical shift.
        final int mRootScrollY = ReflectionUtils.getIntFieldValue("mRootScrollY", windowInfo.getView());

        for (WeakReference<View> childWeakRef : maskedViewRefs) {
            final View child = childWeakRef.get();
            if (child == null) continue;

            final Rect childRect = getMaskRect(windowInfo, child, canvas, containerRect, mRootScrollY);
            if (childRect != null) maskRects.add(childRect);
        }
        return maskRects;
    }

    /**
     * Order matters: the watcher update sees the new state while keyboardVisible is published
     * last, so isKeyboardShown changes only after the watcher step.
     */
    public static KeyboardInfo getKeyboardInfo(Activity activity, boolean hideKeyboard) {
        final KeyboardInfo keyboardInfo = computeKeyboardInfo(activity, hideKeyboard);
        updateTextWatcher(activity, keyboardInfo);
        keyboardVisible.set(keyboardInfo.isVisible());
        return keyboardInfo;
    }

    public static void drawUserSurfaceViews(Activity activity, Canvas canvas) {
        final List<SurfaceView> removeViews = new ArrayList<>();
        // Iterates a copy because the synchronized list may gain entries from addUserSurfaceView
        // during the loop.
        for(SurfaceView surfaceView: new ArrayList<>(userSurfaceViews)) {

            if (ScreenshotUtils.isSurfaceViewVisible(activity, surfaceView)) {
                try {
                    // ARGB_8888 bitmap sized to the surface; a zero width or height throws and is
                    // caught below as a draw failure.
                    final Bitmap surfaceBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                    final AtomicBoolean bitmapIsCopied = new AtomicBoolean(false);
                    // Baseline generation id: PixelCopy writing into the bitmap raises it, which
                    // is how success is detected here.
                    final int generationId = surfaceBitmap.getGenerationId();

                    final CountDownLatch bitmapLatch = new CountDownLatch(1);
                    PixelCopy.request(surfaceView, surfaceBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            bitmapIsCopied.set(true);
                            bitmapLatch.countDown();
                        }
                    }, new Handler(Looper.getMainLooper()));

                    // If the id already moved, the copy finished. Otherwise it waits up to 50 ms,
                    // and an id that is still unchanged counts as not copied even if the listener
                    // ran.
                    if (surfaceBitmap.getGenerationId() <= generationId) {
                        bitmapLatch.await(50, TimeUnit.MILLISECONDS);
                        if (surfaceBitmap.getGenerationId() == generationId)
                            bitmapIsCopied.set(false);
                    } else {
                        bitmapIsCopied.set(true);
                    }

                    if (bitmapIsCopied.get()) {
                        // Clears the parts covered by sibling views before drawing the surface at
                        // its on-screen position.
                        ScreenshotUtils.drawOccludedView(surfaceView, surfaceBitmap, canvas);
                    } else {
                        UserXLog.debugInfoTagged("ScreenshotUtils", "drawUserDefinedSurfaceViews, bitmapTaked is false");
                    }
                } catch (Exception ex) {
                    UserXLog.debugWarning("ScreenshotUtils", "Unable to draw user defined surface view!");
                }
            } else {
                // Collected and removed after the loop, so one call prunes every surface that is
                // detached, belongs to another activity or is not VISIBLE.
                removeViews.add(surfaceView);
            }
        }
        if (userSurfaceViews.removeAll(removeViews)) {
            UserXLog.debugInfoTagged("ScreenshotUtils", "released " + removeViews.size() + " user defined surface views");
        }
    }

    /**
     * Only acts when the capture delay on typing is on. Attaches once per keyboard-visible
     * transition. On hide it clears the flag, so the next show attaches again.
     */
    public static void updateTextWatcher(Activity activity, KeyboardInfo keyboardInfo) {
        // Nothing happens here unless typing delay is enabled, and textWatcherAttached then stays
        // as it was.
        if (!UserX.isDelayCaptureOnTypingEnabled()) return;

        try {
            if (keyboardInfo.isVisible() && !textWatcherAttached.get()) {
                // Set before the views are scanned, so a missing root still marks the watcher as
                // attached for this keyboard period.
                textWatcherAttached.set(true);

                final View root = ActivityService.getRootView(activity);
                if (root != null) {
                    final List<View> editTexts = new ArrayList<>();
                    ViewUtils.collectViewsOfClass(root, EditText.class, editTexts);

                    for (View vEditText : editTexts) {
                        final EditText editText = (EditText) vEditText;
                        // Removing first keeps any EditText from holding the shared watcher twice
                        // across repeated keyboard shows.
                        editText.removeTextChangedListener(ScreenshotUtils.keyboardTextWatcher);
                        editText.addTextChangedListener(ScreenshotUtils.keyboardTextWatcher);
                    }
                }
                UserXLog.debugInfoTagged("ScreenshotUtils", "Text watcher injected");
            } else if (!keyboardInfo.isVisible() && textWatcherAttached.get()) {
                // Only the flag is reset and the watcher stays on the EditTexts. The
                // remove-then-add on the next show keeps it to one instance per field.
                textWatcherAttached.set(false);

                UserXLog.debugInfoTagged("ScreenshotUtils", "Release text watcher");
            }
        } catch (Exception ex) {
            UserXLog.debugErrorWithThrowable("ScreenshotUtils", "error in getKeyboardInfo!", ex);
        }
    }

    // Draws the watermark bar with its text at the top of the bitmap
    public static void drawWatermark(Bitmap bitmap, float scale) {
        // Scaling by 1/scale lets the bar and text use screen-pixel sizes. With scale 4 the 50px
        // bar covers 12.5 bitmap pixels.
        Canvas canvas = new Canvas(bitmap);
        float scaleFinal = 1.0F / scale;
        canvas.scale(scaleFinal, scaleFinal);

        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.GRAY);
        rectPaint.setAlpha(150);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);

        canvas.drawRect(0F, 0F, DeviceUtils.getScreenWidth(), 50F, rectPaint);
        // Text starts 250 screen pixels left of the screen center, with its baseline at y 40
        // inside the 50px bar.
        canvas.drawText(TimeUtils.getWatermarkText(), DeviceUtils.getScreenWidth() / 2 - 250, 40, paint);
    }

    public static void addUserSurfaceView(SurfaceView surfaceView) {
        userSurfaceViews.add(surfaceView);
    }

    /**
     * Clears, inside viewBitmap, the area covered by each sibling drawn over the view (after it in
     * its parent) at every ancestor level. It then draws the sample at the view's global visible
     * position.
     */
    public static void drawOccludedView (View view, Bitmap viewBitmap, Canvas canvas){
        Rect viewRect = new Rect();
        Point anchor = new Point();
        // anchor receives the view's global top-left, and all sibling rects are moved into the
        // bitmap's local space by subtracting it.
        view.getGlobalVisibleRect(viewRect, anchor);

        Canvas bitmapCanvas = new Canvas(viewBitmap);

        ViewParent parent;
        // Climbs the parents one level at a time, ending at the first parent that is not a
        // ViewGroup.
        while ((parent = view.getParent()) instanceof ViewGroup) {

            ViewGroup group = ((ViewGroup) parent);
            // Only children after the view in drawing order can be drawn on top of it, so earlier
            // siblings are ignored.
            for (int index = group.indexOfChild(view) + 1; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);

                if (child != view) {
                    Rect siblingRect = new Rect();
                    child.getGlobalVisibleRect(siblingRect);
                    siblingRect.left -= anchor.x;
                    siblingRect.right -= anchor.x;
                    siblingRect.top -= anchor.y;
                    siblingRect.bottom -= anchor.y;

                    Rect tmpFrame = new Rect(viewRect);
                    // The view's own visible rect in local space is intersected with the sibling.
                    // Only the overlap is cleared, and intersect leaves tmpFrame unchanged when
                    // they do not meet.
                    tmpFrame.offset(-anchor.x, -anchor.y);
                    if (tmpFrame.intersect(siblingRect)) {
                        // Clear paint erases those pixels so the view content does not show
                        // through where a sibling covers it.
                        bitmapCanvas.drawRect(tmpFrame, PaintCache.getClearPaint());
                    }
                }
            }
            view = group;
        }
        // Drawn at the visible rect's global position on the target canvas, whose transform comes
        // from drawRoot.
        canvas.drawBitmap(viewBitmap, viewRect.left, viewRect.top, null);
    }

    public static void takeScreenshotOnMain(List windowsList, Activity safeActivity, Bitmap[] bitmap, VideoQuality quality, boolean hideKeyboard, boolean watermarkOnScreenshot, boolean checkSecureFlag) {
        // Only a named entry point for the main-looper path; it has no extra logic.
        takeScreenshotInternal(windowsList, safeActivity, bitmap, quality, hideKeyboard, watermarkOnScreenshot, checkSecureFlag);
    }

    public static void drawKeyboard(KeyboardInfo keyboardInfo, Bitmap bitmap, float scale) {

        // A hidden keyboard leaves the bitmap unchanged.
        if (!keyboardInfo.isVisible()) return;

        Canvas canvas = new Canvas(bitmap);
        float total = 1.0F / scale;
        // Coordinates below are in screen pixels. For example, root height 2000 and keyboard
        // height 800 fill y 1200 to 2000, with the label baseline at 2000 - 333 = 1667.
        canvas.scale(total, total);

        final int width = keyboardInfo.getRootWidth();
        final int height = keyboardInfo.getRootHeight();

        canvas.drawRect(0, height - keyboardInfo.getKeyboardHeight(), width, height, PaintCache.getBlackFillPaint());
        canvas.drawText("Keyboard", width / 2 - 100, (height - (height / 6)), PaintCache.getTextPaint());
    }

    public static boolean isKeyboardShown() {
        // Reflects the most recent getKeyboardInfo call, not a live query.
        return keyboardVisible.get();
    }

    public static boolean isFlutterSurfaceDrawn(Activity activity) {
        // PixelCopy from a SurfaceView needs Android O, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final Class flutterSurfaceViewClass = ReflectionUtils.getClassByName("io.flutter.embedding.android.FlutterSurfaceView");
                if (flutterSurfaceViewClass == null) return false; //no flutter view

                final View flutterSurfaceView = ViewUtils.findFirstViewOfClass(ActivityService.getRootView(activity), flutterSurfaceViewClass);
                if (flutterSurfaceView != null) {
                    // cachedMainBitmap must already exist; takeScreenshotInternal assigns it just
                    // before calling. A null value throws and falls into the catch, returning
                    // false.
                    final int cachedGenerationId = cachedMainBitmap.getGenerationId();
                    final CountDownLatch pixelsCopyLatch = new CountDownLatch(1);
                    // The Flutter surface is copied straight into the output bitmap, so returning
                    // true means it already holds the frame and drawRoots is skipped.
                    PixelCopy.request((SurfaceView) flutterSurfaceView, cachedMainBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            pixelsCopyLatch.countDown();
                        }
                    }, new Handler(Looper.getMainLooper()));

                    if (cachedMainBitmap.getGenerationId() > cachedGenerationId) return true;
                    pixelsCopyLatch.await(50, TimeUnit.MILLISECONDS);

                    // True only if the copy changed the bitmap within the 50 ms wait; a timeout
                    // without a change reports false.
                    return cachedMainBitmap.getGenerationId() != cachedGenerationId;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    public static boolean isSurfaceViewVisible(Activity activity, SurfaceView surfaceView) {
        // Below KitKat isAttachedToWindow cannot be called, so the attach check passes and only
        // the activity and the view's own visibility decide.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && surfaceView.isAttachedToWindow() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) //surfaces are in foreground
                && surfaceView.getContext() == activity //surfaces are in current activity
                && surfaceView.getVisibility() == View.VISIBLE; //surface is visible (TODO: check visibility of parents as well)
    }

    public static boolean drawRoots(Activity activity, List<WindowInfo> windowsList, Bitmap bitmap, KeyboardInfo keyboardInfo, boolean watermarkOnScreenshot, float scale, boolean checkSecureFlag, Bitmap bitmapRoot) {
        // True when at least one root drew without an exception. An empty window list gives false,
        // but the keyboard and watermark are still drawn.
        boolean anyRootDrawn = false;

        int rootIndex = 0;
        for (WindowInfo windowInfo : windowsList) {

            boolean isSecure = false;
            if (checkSecureFlag) {
                // The window is looked up through the root's mWindow field, then through this$0 as
                // an outer-instance fallback. Anything that is not a Window counts as not secure.
                final Object window = ReflectionUtils.getFieldValue("mWindow", windowInfo.getView());
                final Object window2 = window != null ? window : ReflectionUtils.getFieldValue("this$0", windowInfo.getView());

                isSecure = (window2 instanceof Window) && (((Window) window2).getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE;
            }

            // The |= form still draws every root after a failed one. Only the first window gets
            // addDomElements true.
            anyRootDrawn |= drawRoot(activity, windowInfo, bitmap, scale, isSecure, bitmapRoot, rootIndex++ == 0);
        }

        // Drawn after all roots so the keyboard band and watermark sit on top of every window.
        drawKeyboard(keyboardInfo, bitmap, scale);

        if (watermarkOnScreenshot) {
            drawWatermark(bitmap, scale);
        }

        return anyRootDrawn;
    }

    public static boolean drawRoot(Activity activity, WindowInfo windowInfo, Bitmap bitmap, float scale, boolean isSecure, Bitmap bitmapRoot, boolean addDomElements) {
        int[] rootLocation;
        try {
            // if this is modal window
            if ((windowInfo.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                //apply color to background
                Canvas bgCanvas = new Canvas(bitmap);
                // dimAmount 0.6 gives alpha 153 black over everything already drawn, so only
                // windows earlier in the list are darkened.
                bgCanvas.drawARGB((int) (255 * windowInfo.getLayoutParams().dimAmount), 0, 0, 0);
            }

            rootLocation = new int[2];
            windowInfo.getView().getLocationInWindow(rootLocation);

            float totalScale = 1.0F / scale;

            Canvas canvas = new Canvas(bitmap);
            // The translation is in bitmap pixels, so it is divided by scale; the following scale
            // puts all later drawing in screen pixels. Example: left 100 at scale 4 shifts 25
            // pixels.
            canvas.translate(windowInfo.getBounds().left / scale, (windowInfo.getBounds().top + rootLocation[1]) / scale);
            canvas.scale(totalScale, totalScale);

            if (isSecure) {
                // A secure window's whole root area is painted black, and none of its content,
                // masks or overlays are drawn.
                canvas.drawRect(rootLocation[0] + windowInfo.getView().getWidth(), windowInfo.getView().getHeight() + rootLocation[1], rootLocation[0], rootLocation[1], PaintCache.getBlackPaint());
            } else {
                // Takes a snapshot of the masked references, and mask rects are found before
                // drawing, so the rects match the state at capture start.
                List<WeakReference<View>> localViewRefList = new ArrayList<>(UserX.getMaskedViewRefs());
                List<Rect> maskRects = findMaskRects(localViewRefList, windowInfo, canvas);
                boolean compatMode = UserX.isForceViewDrawEnabled();
                // PixelCopy of a window needs Android O, so older systems always take the
                // View.draw path.
                if (!compatMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    compatMode = true; //default canvas.draw for os < O
                }

                // A given root bitmap replaces all other drawing for the window; drawRoots always
                // passes null.
                if (bitmapRoot != null) {
                    canvas.drawBitmap(bitmapRoot, 0F, 0F, null);
                } else {
                    final Drawable background = windowInfo.getView().getBackground();
                    if (background != null) {
                        background.draw(canvas);
                    }

                    if (!compatMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //if truly drawable and PixelCopy available
                    {
                        // Root views without an mWindow field are marked invalid and fall back to
                        // View.draw.
                        final Window rootWindow = (Window) ReflectionUtils.getFieldValue("mWindow", windowInfo.getView());
                        boolean validRoot = rootWindow != null;
                        if (rootWindow != null) {
                            try {
                                int rootW = windowInfo.getView().getMeasuredWidth();
                                int rootH = windowInfo.getView().getMeasuredHeight();

                                // An unmeasured root uses the window bounds' right and bottom as
                                // its size.
                                if (rootW == 0 || rootH == 0) {
                                    rootW = windowInfo.getBounds().right;
                                    rootH = windowInfo.getBounds().bottom;
                                }

                                if (cachedPixelCopyBitmap == null) {
                                    cachedPixelCopyBitmap = Bitmap.createBitmap(rootW, rootH, Bitmap.Config.ARGB_8888, true);
                                } else if (cachedPixelCopyBitmap.getWidth() != rootW || cachedPixelCopyBitmap.getHeight() != rootH) {
                                    try {
                                        // Reconfigure keeps the existing allocation when the new
                                        // size fits it; if it fails, a fresh bitmap replaces it.
                                        cachedPixelCopyBitmap.reconfigure(rootW, rootH, cachedMainBitmap.getConfig()); //should be only ARGB_8888 here ...
                                    } catch (Exception ex) {
                                        cachedPixelCopyBitmap = Bitmap.createBitmap(rootW, rootH, Bitmap.Config.ARGB_8888);
                                        UserXLog.debugErrorWithThrowable("ScreenshotUtils", "bitmapCachedPixelCopy.reconfigure error! Create new bitmap.", ex);
                                    }
                                }

                                boolean pixelsCopied = false;
                                final int generationIdBefore = cachedPixelCopyBitmap.getGenerationId();
                                final CountDownLatch latch = new CountDownLatch(1);
                                PixelCopy.request(rootWindow, cachedPixelCopyBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                                    @Override
                                    public void onPixelCopyFinished(int copyResult) {
                                        latch.countDown();
                                    }
                                }, new Handler(Looper.getMainLooper()));

                                // Same generation check as for surface views: an immediate change
                                // means done, otherwise it waits up to 50 ms and then compares.
                                if (cachedPixelCopyBitmap.getGenerationId() > generationIdBefore) {
                                    pixelsCopied = true;
                                } else {
                                    latch.await(50, TimeUnit.MILLISECONDS);
                                    if (cachedPixelCopyBitmap.getGenerationId() != generationIdBefore)
                                        pixelsCopied = true;
                                }

                                if (pixelsCopied) {
                                    canvas.drawBitmap(cachedPixelCopyBitmap, 0F, 0F, null);
                                } else {
                                    // A failed or slow copy falls back to View.draw, subject to
                                    // the fallback switch below.
                                    compatMode = true;
                                }

                                // Erasing after each use keeps stale pixels from an earlier window
                                // from showing in a later capture.
                                cachedPixelCopyBitmap.eraseColor(Color.TRANSPARENT);
                            } catch (Exception ex) {
                                validRoot = false;
                            }
                        }

                        if (!validRoot) {
                            compatMode = true;
                        }
                    }

                    // On Android O and later, the fallback View.draw runs only when the view draw
                    // fallback is on.
                    if (compatMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android O and later, a failed PixelCopy leaves the root undrawn
                        // unless the fallback is on. Below O, compat drawing always happens.
                        compatMode = UserX.isViewDrawFallbackEnabled();
                    }

                    if (compatMode) {
                        try {
                            windowInfo.getView().draw(canvas);
                        } catch (Exception ex) {
                            UserXLog.debugError("ScreenshotUtils", "View.draw in compat logic error! Msg: " + ex.getMessage());
                        }
                    }
                }

                // Only the first root passes addDomElements true, so web elements are drawn once
                // per screenshot.
                WebViewElementTracker.drawRects(activity, addDomElements, rootLocation, canvas);

                //draw rectangles over secure views
                for (Rect rect : maskRects) {
                    canvas.drawRect(rect, PaintCache.getBlackPaint());
                }

                // Rects kept from the previous root are blacked out too, so a masked view that
                // just moved stays covered at its old place.
                for (Rect rect : drawnRects) {
                    canvas.drawRect(rect, PaintCache.getBlackPaint());
                }

                ScreenshotUtils.drawnRects.clear();
                // When keeping is off, the list stays empty after this point, so older rects are
                // never painted again.
                if (UserX.isKeepPreviousMaskRectsEnabled()) ScreenshotUtils.drawnRects.addAll(maskRects);

                // Map overlays are added only when the content came from View.draw, not from a
                // PixelCopy.
                if(compatMode)
                    MapsService.drawMapOverlay(windowInfo.getView(), canvas);

                MapsService.drawYandexMap(activity, canvas);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Surface views are drawn after the masks, so a mask does not cover user
                    // surface content.
                    ScreenshotUtils.drawUserSurfaceViews(activity, canvas);
                }
            }
            // Also true for a secure window painted black.
            return true; //no errors
        } catch (Throwable ex) {
            UserXLog.debugErrorWithThrowable("ScreenshotUtils", "DrawRootsToBitmapError!", ex);
            // Any throwable during drawing is logged and reported as false; what was already drawn
            // stays in the bitmap.
            return false;
        }
    }

    public static Bitmap takeScreenshotSafe(List<WindowInfo> windowsList, Activity safeActivity, boolean hideKeyboard, boolean watermarkOnScreenshot, VideoQuality quality, boolean mainThread, boolean checkSecureFlag) {
        // Catches everything, including InterruptedException from the main-looper wait, and
        // returns null instead.
        try {
            return ScreenshotUtils.takeScreenshot(windowsList, safeActivity, hideKeyboard, watermarkOnScreenshot, quality, mainThread, checkSecureFlag);
        } catch (Throwable ex) {
            UserXLog.debugError("ScreenshotUtils", "Unable to take screenshot to bitmap of activity " + ex.getMessage());
            return null;
        }
    }

    public static KeyboardInfo computeKeyboardInfo (Activity activity, boolean hideKeyboard) {
        // Without hideKeyboard or an activity, the result is always empty.
        if (hideKeyboard && activity != null) {
            if (minKeyboardHeight.get() == 0)
                minKeyboardHeight.set(Math.round(DeviceUtils.dpToPx(activity, 100.0F)));

            final View root = ActivityService.getRootView(activity);
            if (root != null) {

                final Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                final View rootView = root.getRootView();

                // The keyboard height is the root height minus the visible frame height. Example:
                // 2340 - 1400 = 940, above a 263px threshold (100dp at density 2.625), gives a
                // visible keyboard.
                final int keyBoardHeight = rootView.getHeight() - r.height();

                if (keyBoardHeight > minKeyboardHeight.get()) {
                    return KeyboardInfo.of(keyBoardHeight, rootView.getHeight(), rootView.getWidth());
                } else {
                    return KeyboardInfo.empty();
                }
            }
        }
        return KeyboardInfo.empty();
    }

    public static void reset() {
        // The cached bitmaps are reallocated on the next capture; drawnRects and the keyboard
        // flags are left as they are.
        cachedPixelCopyBitmap = null;
        cachedMainBitmap = null;
        userSurfaceViews.clear();
    }

    public static void takeScreenshotInternal(List<WindowInfo> windowInfos, Activity activity, Bitmap[] bitmap, VideoQuality quality, boolean hideKeyboard, boolean watermarkOnScreenshot, boolean checkSecureFlag) {
        if (activity == null) {
            return;
        }
        // A null or empty list falls back to the activity's visible windows.
        final List<WindowInfo> windowsList = windowInfos == null || windowInfos.isEmpty() ? ViewUtils.getVisibleWindowInfos(activity) : windowInfos;

        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;

        for (WindowInfo windowInfo : windowsList) {
            // The bitmap must cover the furthest right and bottom edge of any window, so the
            // maximum of each is taken.
            if (windowInfo.getBounds().right > width)
                width = windowInfo.getBounds().right;

            if (windowInfo.getBounds().bottom > height)
                height = windowInfo.getBounds().bottom;
        }

        // The width is scaled down toward 250 pixels, but never by more than the quality value.
        // Example: width 1080 gives 4.32; with quality 2 the scale is 2, so 1080 x 2340 becomes
        // 540 x 1170.
        float calcScale = 1.0F * width / 250F;
        float scale = Math.min(calcScale, quality.getValue());

        int scaledWidth = (int) (width / scale);
        int scaledHeight = (int) (height / scale);

        // A zero size leaves bitmap[0] null, so the caller gets null.
        if (scaledWidth == 0 || scaledHeight == 0) {
            return;
        }

        // Before KitKat reconfigure is unavailable, so a new bitmap is made on every capture.
        if (ScreenshotUtils.cachedMainBitmap == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ScreenshotUtils.cachedMainBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } else if (ScreenshotUtils.cachedMainBitmap.getWidth() != scaledWidth || ScreenshotUtils.cachedMainBitmap.getHeight() != scaledHeight) //bitmap reuse
        {
            try {
                ScreenshotUtils.cachedMainBitmap.reconfigure(scaledWidth, scaledHeight, ScreenshotUtils.cachedMainBitmap.getConfig()); //should be only ARGB_8888 here ...
            } catch (Exception ex) {
                ScreenshotUtils.cachedMainBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                UserXLog.debugErrorWithThrowable("ScreenshotUtils", "bitmapCachedMain.reconfigure error! Create new bitmap.", ex);
            }
        }

        // Assigned before drawing, so the Flutter early return still hands back the copied frame.
        bitmap[0] = ScreenshotUtils.cachedMainBitmap;

        if (isFlutterSurfaceDrawn(activity)) return;

        // The keyboard state is computed here on each capture, which also refreshes the text
        // watcher and keyboardVisible.
        drawRoots(activity, windowsList, bitmap[0], getKeyboardInfo(activity, hideKeyboard), watermarkOnScreenshot, scale, checkSecureFlag, null);
    }
}
