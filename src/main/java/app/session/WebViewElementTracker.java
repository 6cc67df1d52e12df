/*
 * Masks chosen page elements of one WebView in screen captures. installJsBridge registers a bridge
 * named UserX and keeps a weak reference to the WebView. fetchHiddenElements runs a script on the
 * main thread that reports matching elements' boxes through hideViews into pendingRects, while the
 * caller waits on a latch. drawRects paints black boxes over those rects on the capture canvas and
 * copies them into timestamped cachedRects, so a box keeps being drawn for staleAgeMillis. All
 * state is static, so one WebView is tracked at a time.
 */
package app.session;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import pro.userx.Config;

public class WebViewElementTracker {

   public static final String logTag = "u0";
   /**
    * Milliseconds; serves both as the grace period in getWebView and as the age after which
    * collectRects drops a cached rect.
    */
   public static long staleAgeMillis = 110L;
   /**
    * Starts true; in collectRects a stale rect is kept only while the page is loading and this
    * flag is set.
    */
   public static final AtomicBoolean loadComplete = new AtomicBoolean(true);
   /**
    * Replaced by each fetchHiddenElements call and counted down by hideViews or by the posted
    * task's non-injecting paths.
    */
   public static CountDownLatch hiddenElementsLatch;
   public static WeakReference<WebView> webViewRef;
   public static AtomicLong webViewGrabTime = new AtomicLong(0L);
   public static float scaleRatio = 1.0F;
   public static float zoomScale = 0.0F;
   public static int contentHeight = 0;
   public static float baseScale = 0.0F;
   /**
    * Rects reported by the latest script run, keyed by IntArrayFloatKey.hashCode; an entry with
    * the same hash replaces the earlier one.
    */
   public static Map<Integer, IntArrayFloatKey> pendingRects = new ConcurrentHashMap<>();
   /**
    * Rects already drawn, with the time and window location at which they were moved here.
    */
   public static Map<Integer, CachedRect> cachedRects = new ConcurrentHashMap<>();
   public static String[] customSelectors;
   public static String[] extraSelectors;
   public static String currentUrl = null;
   /**
    * When false, fetchHiddenElements injects the script without looking at page progress.
    */
   public static final AtomicBoolean useProgressCheck = new AtomicBoolean(false);
   /**
    * While true, scroll events from the page do not delay capture.
    */
   public static final AtomicBoolean scrollTrackingEnabled = new AtomicBoolean(true);

   public static void setExtraSelectors(String[] selectors) {
      extraSelectors = selectors;
   }

   public static void clearCache() {
      clearCachedRects();
   }

   public static CountDownLatch getHiddenLatch() {
      return hiddenElementsLatch;
   }

   public static void reset() {
      webViewRef = null;
      clearPendingRects();
      clearCachedRects();
   }

   /**
    * If JavaScript is off, the method returns before storing anything, so getWebView keeps
    * whatever WebView was set before. A null webView still replaces the reference and selectors.
    * The bridge name UserX must match the object the injected script calls.
    */
   public static void installJsBridge(WebView webView, String... selectors) {
      if (webView != null) {
         if (!webView.getSettings().getJavaScriptEnabled()) {
            UserXLog.error("USERX:WEBVIEW: Unable to set UserX JavaScript interface. JavaScript should be enabled for this WebView.");
            return;
         }

         webView.addJavascriptInterface(new WebViewElementTracker.HiddenViewsBridge(), "UserX");
      }

      webViewRef = new WeakReference<>(webView);
      customSelectors = selectors;
   }

   public static String getCurrentUrl() {
      return currentUrl;
   }

   public static String setCurrentUrl(String url) {
      currentUrl = url;
      return url;
   }

   /**
    * Returns the WebView when it belongs to this activity and is visible. Otherwise the first miss
    * stamps webViewGrabTime, and later misses keep returning it for staleAgeMillis (110 ms by
    * default). After that the reference is dropped. A match clears the stamp.
    */
   public static WebView getWebView(Activity activity) {
      WeakReference<WebView> ref = webViewRef;
      WebView webView = ref == null ? null : ref.get();
      if (webView != null) {
         if (activity == null) {
            webViewRef = null;
            return null;
         } else if (webView.getContext() == activity && webView.getVisibility() == View.VISIBLE) {
            // A match needs the WebView's context to be this very activity object and the view to
            // be VISIBLE.
            webViewGrabTime.set(0L);
            return webView;
         } else if (webViewGrabTime.get() == 0L) {
            webViewGrabTime.set(System.currentTimeMillis());
            return webView;
         } else if (System.currentTimeMillis() - webViewGrabTime.get() < staleAgeMillis) {
            return webView;
         } else {
            webViewGrabTime.set(0L);
            webViewRef = null;
            return null;
         }
      } else {
         return null;
      }
   }

   public static void addRect(int left, int top, int width, int height) {
      putRect(left, top, width, height);
   }

   /**
    * Blocks the calling thread for up to 300 ms while the main thread runs the script and the
    * bridge reports back; a timeout is only logged, and capture goes ahead with whatever rects are
    * stored.
    */
   public static void fetchHiddenElements(final WebView webView) {
      try {
         hiddenElementsLatch = new CountDownLatch(1);
         // WebView methods must be called on the UI thread, hence the Handler on the main looper;
         // the caller must not itself be on that thread, or the task cannot run until the await
         // times out.
         Handler handler = new Handler(UserX.getApplication().getMainLooper());
         Runnable task = new Runnable() {
            @Override
            public void run() {
               try {
                  if (webView != null) {
                     // A URL change clears cachedRects, so boxes from the previous page are not
                     // drawn on the new one.
                     if (!DeviceUtils.isEqual(webView.getUrl(), WebViewElementTracker.getCurrentUrl())) {
                        WebViewElementTracker.clearCache();
                     }

                     WebViewElementTracker.setCurrentUrl(webView.getUrl());
                     // once the script is injected, its hideViews callback releases the latch
                     if (!WebViewElementTracker.useProgressCheck.get()) {
                        // pendingRects is emptied just before injecting, so it ends up holding
                        // only what this run reports.
                        WebViewElementTracker.clearPendingRects();
                        WebViewElementTracker.injectScript(webView);
                        return;
                     }

                     // With progress checking on, a finished page is injected; an unfinished one
                     // is not, and the latch is released right away.
                     if (webView.getProgress() >= 100) {
                        UserX.getInstance().hideView(webView);
                        WebViewElementTracker.clearPendingRects();
                        WebViewElementTracker.injectScript(webView);
                        return;
                     }

                     UserX.getInstance().unmaskView(webView);
                  }

                  // Reached when webView is null or the page is still loading; these paths release
                  // the latch themselves, since no script callback will come.
                  WebViewElementTracker.getHiddenLatch().countDown();
               } catch (Throwable e) {
                  // The latch is released on errors too, so the waiting thread does not sit out
                  // the full 300 ms.
                  WebViewElementTracker.getHiddenLatch().countDown();
               }
            }
         };
         handler.post(task);
         if (!hiddenElementsLatch.await(300L, TimeUnit.MILLISECONDS)) {
            UserXLog.error("USERX:WEBVIEW: Unable to get WebView hidden elements. Possible leak of personal data.");
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public static float getBaseScale() {
      return baseScale;
   }

   public static float setBaseScale(float scale) {
      baseScale = scale;
      return scale;
   }

   public static float getScaleRatio() {
      return scaleRatio;
   }

   public static float getZoomScale() {
      return zoomScale;
   }

   public static float setZoomScale(float scale) {
      zoomScale = scale;
      return scale;
   }

   public static String getLogTag() {
      return logTag;
   }

   public static void clearCachedRects() {
      cachedRects.clear();
   }

   public static void clearPendingRects() {
      pendingRects.clear();
   }

   /**
    * Reads getProgress on the WebView's thread and waits at most 50 ms. If the read has not run by
    * then, progress is still 0 and the page counts as loading; an exception counts as not loading.
    */
   public static boolean isPageLoading(final WebView webView) {
      try {
         final AtomicInteger progress = new AtomicInteger(0);
         final CountDownLatch latch = new CountDownLatch(1);
         webView.post(new Runnable() {
            @Override
            public void run() {
               progress.set(webView.getProgress());
               latch.countDown();
            }
         });
         latch.await(50L, TimeUnit.MILLISECONDS);
         if (progress.get() != 100) {
            return true;
         }
      } catch (Exception e) {
         UserXLog.debugException(logTag, e);
      }

      return false;
   }

   /**
    * Returns the cached rects still to be drawn and removes the rest. An entry aged staleAgeMillis
    * or more is dropped unless the page is loading and loadComplete is true. For example, a rect
    * stamped at 1000 and checked at 1110 is dropped once loading has finished but kept while the
    * page is loading.
    */
   public static List<CachedRect> collectRects(WebView webView, long now) {
      List<Integer> staleKeys = new ArrayList<>();
      List<CachedRect> result = new ArrayList<>();
      boolean loading = isPageLoading(webView);

      for (Integer key : cachedRects.keySet()) {
         CachedRect cached = cachedRects.get(key);
         if (cached != null) {
            if (now - cached.getTimestamp() >= staleAgeMillis && (!loading || !loadComplete.get())) {
               staleKeys.add(key);
            } else {
               result.add(cached);
            }
         }
      }

      for (Integer key : staleKeys) {
         cachedRects.remove(key);
      }

      return result;
   }

   /**
    * Without pending rects, or with drawPending false, only cached rects are drawn at their stored
    * locations. Otherwise each pending rect is stamped now, copied into cachedRects with the
    * WebView's current window location and drawn, and earlier cached rects are drawn at that
    * location too. pendingRects is not cleared here, so the same rects are restamped on each such
    * call until the next script run.
    */
   public static void drawRects(Activity activity, boolean drawPending, int[] offset, Canvas canvas) {
      WebView webView = getWebView(activity);
      if (webView == null) {
         return;
      }

      Rect visibleRect = new Rect();
      webView.getGlobalVisibleRect(visibleRect);
      long now = System.currentTimeMillis();
      if (!drawPending || pendingRects.isEmpty()) {
         for (CachedRect cached : collectRects(webView, now)) {
            drawRect(visibleRect, cached.getRect(), offset, cached.getLocation(), canvas);
         }
      } else {
         // Taken before the pending rects are added, so this list holds only earlier entries.
         List<CachedRect> cachedList = collectRects(webView, now);
         int[] location = new int[2];
         webView.getLocationInWindow(location);

         for (Integer key : pendingRects.keySet()) {
            IntArrayFloatKey rect = pendingRects.get(key);
            if (rect != null) {
               cachedRects.put(rect.hashCode(), new CachedRect(location, now, rect));
               drawRect(visibleRect, rect, offset, location, canvas);
            }
         }

         for (CachedRect cached : cachedList) {
            if (!pendingRects.containsKey(cached.hashCode())) {
               drawRect(visibleRect, cached.getRect(), offset, location, canvas);
            }
         }
      }
   }

   /**
    * Both positions get the scroll offset and window location. Example: x 100, y 200, size 50x20,
    * offset 0,30, location 40,80 gives 125,235 to 205,285.
    */
   public static void drawRect(Rect visibleRect, IntArrayFloatKey rect, int[] offset, int[] location, Canvas canvas) {
      int[] values = rect.position;
      int width = rect.width;
      int height = rect.height;
      float offsetY = -offset[1];
      // element bounds widened by 15px on every side
      float left = values[0] - offset[0] + location[0] - 15.0F;
      float top = values[1] + offsetY + location[1] - 15.0F;
      float right = values[0] - offset[0] + location[0] + width + 15.0F;
      float bottom = height + values[1] + offsetY + location[1] + 15.0F;
      Rect target = new Rect((int) left, (int) top, (int) right, (int) bottom);
      // setIntersect clips the box to the WebView's visible area and returns false when they do
      // not overlap, in which case nothing is drawn.
      if (target.setIntersect(visibleRect, target)) {
         canvas.drawRect(target, PaintCache.getBlackPaint());
      }
   }

   /**
    * Recomputes scaleRatio from view height, content height and scale: a view 1000 high with
    * content 2000 and scale 2.0 gives viewRatio 0.5 and scaleRatio 4.0. A changed content height
    * first resets both scale fields. With content height 0 and a nonzero view height, viewRatio is
    * Infinity and scaleRatio becomes 0.
    */
   public static void queryHiddenElements(WebView webView) {
      int height = webView.getContentHeight();
      if (contentHeight != height) {
         contentHeight = height;
         scaleRatio = 1.0F;
         zoomScale = 0.0F;
      }

      float viewRatio = webView.getHeight() * 1.0F / contentHeight;
      float scale = webView.getScale();
      scaleRatio = scale / viewRatio;
      zoomScale = scale;
      // The script installs its key-down hook on the focused element and its scroll callback once
      // per page, guarded by window flags. It then reports each matching element's bounding box as
      // a single-quoted JSON string, and on any script error it reports an empty list so the latch
      // is still released. Selectors are spliced into a single-quoted JS string, so they must not
      // contain a single quote.
      String script = "(function() { try {   if (!window.userxKeyDownListenerInstalled) {      var originalCallback = document.activeElement.onkeydown;      document.activeElement.onkeydown = function () {UserX.onKeyDown(); if (originalCallback) {originalCallback();} };      window.userxKeyDownListenerInstalled = true;   }   if (!window.userxScrollCallbackInstalled) {      window.onscroll = function(){UserX.onDocumentScroll(window.scrollX, window.scrollY)};      window.userxScrollCallbackInstalled = true;   }   var elements = document.querySelectorAll('"
            + buildSelector()
            + "');   var result = [];   for (i = 0; i < elements.length; i++) {      var element = elements[i];      if (element) {         var rect = element.getBoundingClientRect();         result.push(\"{'rectLeft':\" + rect.left + \",'rectTop':\" + rect.top + \",'rectWidth':\" + rect.width + \",'rectHeight':\" + rect.height + \"}\");      }   }   UserX.hideViews(result);} catch(err){   UserX.hideViews([]);}})()";

      // evaluateJavascript exists from API 19; older versions run the script through a javascript:
      // URL.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         webView.evaluateJavascript(script, null);
      } else {
         webView.loadUrl("javascript:" + script, null);
      }
   }

   public static void injectScript(WebView webView) {
      queryHiddenElements(webView);
   }

   /**
    * Joins custom and extra selectors with commas, custom first: ["#card"] and [".pin"] give
    * "#card,.pin". With neither set, it falls back to inputs, textareas, buttons and the
    * userx-mask class.
    */
   public static String buildSelector() {
      String[] selectors = customSelectors;
      String result;
      if (selectors != null && selectors.length != 0) {
         result = TextUtils.join(",", selectors);
      } else {
         result = null;
      }

      selectors = extraSelectors;
      if (selectors != null && selectors.length != 0) {
         if (result == null) {
            result = TextUtils.join(",", selectors);
         } else {
            result = result + "," + TextUtils.join(",", extraSelectors);
         }
      }

      if (result == null) {
         result = "input,textarea,button,.userx-mask";
      }

      return result;
   }

   /**
    * Stores the rect in pendingRects under its hashCode, passing 0 as the float argument.
    */
   public static void putRect(int left, int top, int width, int height) {
      IntArrayFloatKey rect = new IntArrayFloatKey(new int[]{left, top}, 0.0F, width, height);
      pendingRects.put(rect.hashCode(), rect);
   }

   public static boolean isScrollTrackingEnabled() {
      return scrollTrackingEnabled.get();
   }

   /**
    * Object exposed to page script as UserX; its annotated methods run on the WebView's JavaScript
    * bridge thread, not the main thread.
    */
   public static class HiddenViewsBridge {
      public void addRectFromJs(int left, int top, int width, int height) {
         float density = Config.getDensity();
         int scaledLeft = (int) (left * density);
         int scaledTop = (int) (top * density);
         int scaledWidth = (int) (width * density);
         int scaledHeight = (int) (height * density);
         // baseScale is taken from scaleRatio on the first reported rect and kept afterwards.
         if (WebViewElementTracker.getBaseScale() == 0.0F) {
            WebViewElementTracker.setBaseScale(WebViewElementTracker.getScaleRatio());
         }

         WebViewElementTracker.setZoomScale(1.0F);
         WebViewElementTracker.addRect(
               (int) (scaledLeft * WebViewElementTracker.getZoomScale()),
               (int) (scaledTop * WebViewElementTracker.getZoomScale()),
               (int) (scaledWidth * WebViewElementTracker.getZoomScale()),
               (int) (scaledHeight * WebViewElementTracker.getZoomScale()));
      }

      /**
       * Each entry is parsed with JSONObject, which accepts the single-quoted keys. Values are cut
       * to int before scaling, so a rectLeft of 10.7 becomes 10. Boxes with zero or negative width
       * or height are skipped. A parse error stops the loop, but the latch is still counted down
       * so the waiting capture thread resumes.
       */
      @JavascriptInterface
      public void hideViews(String[] rects) {
         try {
            if (rects != null && rects.length != 0) {
               for (String rectText : rects) {
                  JSONObject rectJson = new JSONObject(rectText);
                  int width = (int) rectJson.optDouble("rectWidth", 0.0);
                  int height = (int) rectJson.optDouble("rectHeight", 0.0);
                  if (width > 0 && height > 0) {
                     addRectFromJs((int) rectJson.optDouble("rectLeft", 0.0), (int) rectJson.optDouble("rectTop", 0.0), width, height);
                  }
               }
            }

            WebViewElementTracker.getHiddenLatch().countDown();
         } catch (Throwable e) {
            WebViewElementTracker.getHiddenLatch().countDown();
            e.printStackTrace();
         }
      }

      /**
       * With scrollTrackingEnabled at its default of true this does nothing; when false, every
       * scroll pushes capture back to 350 ms after the event.
       */
      @JavascriptInterface
      public void onDocumentScroll(float scrollX, float scrollY) {
         if (!WebViewElementTracker.scrollTrackingEnabled.get()) {
            UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + 350L);
         }
      }

      /**
       * Called by the key-down hook that the script installs on the focused element; forwards the
       * event to KeyboardTextWatcher.
       */
      @JavascriptInterface
      public void onKeyDown() {
         UserXLog.debugInfoTagged(WebViewElementTracker.getLogTag(), "onKeyDown in WebView detected!");
         KeyboardTextWatcher.notifyKeyDown();
      }
   }
}
