/*
 * Stands in as an activity window's Window.Callback, watching touch and key input and passing the
 * callbacks on to the one it wrapped. Each down or pointer-down opens an EventBatch in the
 * gestures list. Moves append points to the batch at the same index. Up or pointer-up removes the
 * batch and classifies it as SWIPE, LONG_TAP or TAP before handing it to UserX.recordTouch. Along
 * the way it pushes screen capture later while a finger moves fast or a watched RecyclerView or
 * ScrollView scrolls. The lock guards the gestures list across start, move and finish, and the
 * static instance points at the last tracker built.
 */
package app.session;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class TouchTracker implements Window.Callback {

  /**
   * Last tracker constructed, read by isActive; each constructor call overwrites it.
   */
  public static TouchTracker instance = null;

  public final Activity activity;
  public final Window.Callback originalCallback;
  /**
   * Open gestures in the order their pointers went down; move and finish treat a list position as
   * the pointer index.
   */
  public final List<EventBatch> gestures =
      Collections.synchronizedList(new ArrayList<EventBatch>());
  public final ReentrantLock lock = new ReentrantLock();

  /**
   * Time and position of the previous move event, used only to estimate finger speed in
   * onTouchMove; they start at 0, so the first move's speed is measured against time 0 and the
   * origin.
   */
  public long lastEventTime = 0;
  public float lastX = 0;
  public float lastY = 0;

  /**
   * Keys are the toString() values of scroll views that already carry a listener, so repeated
   * scans add one listener per view.
   */
  public Map<String, Boolean> installedViews = new ConcurrentHashMap<>();

  public TouchTracker(Activity activity, Window.Callback originalCallback) {
    this.activity = activity;
    this.originalCallback = originalCallback;
    instance = this;
  }

  /**
   * True when a tracker exists and it holds a gesture that is still open and not a single event.
   */
  public static boolean isActive() {
    return instance != null && instance.hasActiveGestures();
  }

  /**
   * Called on up or pointer-up. The batch at this index is removed, so later pointers shift down
   * one place, and it is then marked ready and classified while the lock is held. An index past
   * the end throws before anything is removed, and the catch only logs it.
   */
  public final void finishPointer(int pointerIndex) {

    try {
      lock.lock();
      final EventBatch gesture = gestures.remove(pointerIndex);
      gesture.setReady(true);
      classifyGesture(gesture);
    } catch (Exception e) {
      UserXLog.debugError("WindowCallback", "Err in onTouchFinished! Msg: " + e.getMessage());
    } finally {
      lock.unlock();
    }
  }

  public final void startGesture(int pointerIndex, MotionEvent event) {
    // Scroll listeners are refreshed before the lock is taken, so scroll views that appeared since
    // the last touch get watched.
    detectScrollViews();
    try {
      lock.lock();
      final TimedPoint point = toScreenPoint(pointerIndex, event);
      // The batch is tied to the pointer's action index and seeded with its screen position and
      // the current time.
      EventBatch gesture = new EventBatch(pointerIndex);
      gesture.setSkipped(true);
      gesture.addEvent(point.getX(), point.getY(), TimeUtils.now());
      gestures.add(gesture);
      //Delay screen capture on touch
      UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + UserX.getTouchCaptureDelayMillis());
    } catch (Exception e) {
      UserXLog.debugException("WindowCallback", e);
    } finally {
      lock.unlock();
    }
  }

  public final void onTouchMove(MotionEvent event) {

    long currentTime = System.currentTimeMillis();
    float currentX = event.getX();
    float currentY = event.getY();
    float dx = currentX - lastX;
    float dy = currentY - lastY;
    long timeDiff = currentTime - lastEventTime;
    //Calculating speed
    double distance = Math.sqrt(dx * dx + dy * dy);
    // Speed is in pixels per millisecond: 30 px in 100 ms gives 0.3, above 0.2, so capture is
    // delayed 400 ms. With timeDiff 0 the double division gives infinity, or NaN when distance is
    // also 0, and NaN fails the test.
    double speed = distance / timeDiff;

    lastEventTime = System.currentTimeMillis();
    lastX = event.getX();
    lastY = event.getY();

    if (!UserX.isCaptureDuringTouchEnabled() && speed > 0.2) {
      //Delay screen capture on touch
      UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + 400L);
    }

    try {
      lock.lock();
      // Pointer i of the event is appended to gestures entry i, so list order must match pointer
      // order; an index past the list end throws, and the catch skips the remaining pointers for
      // this event.
      for (int i = 0, n = event.getPointerCount(); i < n; i++) {
        final TimedPoint point = toScreenPoint(i, event);
        gestures.get(i).addEvent(point.getX(), point.getY(), TimeUtils.now());
      }
    } catch (Exception e) {
      UserXLog.debugError("WindowCallback", "Error in onTouchMove! Msg: " + e.getMessage());
    } finally {
      lock.unlock();
    }
  }

  public final void installScrollListeners(List<WindowInfo> windows, String className) {
    for (WindowInfo wi : windows) {
      // The class is looked up by name, so a class that cannot be found returns null and the
      // window is skipped.
      Class clazz = ReflectionUtils.getClassByName(className);

      if (clazz != null) {
        View root = wi.getView();
        // Only the first view of that class under each window root gets a listener.
        View scrollView = ViewUtils.findFirstViewOfClass(root, clazz);
        if (scrollView != null) {
          String key = scrollView.toString();
          if (!installedViews.containsKey(key)) {
            installedViews.put(key, true);
            UserXLog.debugInfoTagged(
                "WindowCallback", "scroll change listener installed for view: " + key);
            scrollView
                .getViewTreeObserver()
                .addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                      @Override
                      public void onScrollChanged() {
                        // Each scroll callback pushes capture 50 ms past now, so capture keeps
                        // waiting until scrolling pauses.
                        if (!UserX.isCaptureDuringTouchEnabled()) {
                          UserX.getInstance()
                              .getScreenRecorder()
                              .delayCaptureUntil(TimeUtils.now() + 50L);
                        }
                      }
                    });
          }
        }
      }
    }
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
    return originalCallback != null && originalCallback.dispatchGenericMotionEvent(motionEvent);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    // Keys are reported to SystemEvents first; the return value is only the wrapped callback's
    // answer, or false when there is none.
    SystemEvents.onSystemKey(keyEvent);
    return originalCallback != null && originalCallback.dispatchKeyEvent(keyEvent);
  }

  @Override
  public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
    return originalCallback != null && originalCallback.dispatchKeyShortcutEvent(keyEvent);
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    return originalCallback != null
        && originalCallback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Tracking runs first and never consumes the event; the wrapped callback still decides the
    // result.
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        startGesture(ev.getActionIndex(), ev);
        break;
      case MotionEvent.ACTION_MOVE:
        onTouchMove(ev);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        finishPointer(ev.getActionIndex());
        break;
      case MotionEvent.ACTION_CANCEL:
        // The whole stream is taken away, so no open gesture becomes a touch.
        gestures.clear();
        break;
    }
    // An exception from the wrapped callback is logged, and the event is reported as unhandled
    // instead of being rethrown.
    try {
      return originalCallback != null && originalCallback.dispatchTouchEvent(ev);
    } catch (Exception e) {
      UserXLog.debugErrorWithThrowable(
          "WindowCallback",
          "Err in dispatchTouchEvent on originalCallback! Msg: " + e.getMessage(),
          e);
      return false;
    }
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
    return originalCallback != null && originalCallback.dispatchTrackballEvent(motionEvent);
  }

  public final void classifyGesture(EventBatch gesture) {
    try {
      int touches = gesture.getEvents().size();
      boolean isSwipe = false;
      // Path length is the sum of distances between consecutive points: if distance returned 6 and
      // 10 for three points, the sum of 16 reaches 15 and the batch is a SWIPE.
      int sum = 0;
      for (int i = 0; i < touches; i++) {
        if (i + 1 < touches) {
          sum += GeometryUtils.distance(gesture.getEvents().get(i), gesture.getEvents().get(i + 1));
        }
      }
      if (sum >= 15) {
        isSwipe = true;
      }
      NativeViewInfo viewInfo = null;
      final TimedPoint firstEvent = gesture.firstEvent();
      // The view under the first point is looked up only for taps; a swipe is recorded with null
      // view info.
      if (!isSwipe) {
        viewInfo = ViewUtils.getViewResultAt(null, firstEvent.getX(), firstEvent.getY(), isSwipe);
      }

      if (isSwipe) {
        UserXLog.debugInfoTagged("WindowCallback", "Send SWIPE");
        ((UserX) UserX.getApi()).recordTouch(gesture, viewInfo, GestureType.SWIPE);
        //Delay screen capture on touch
        UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + UserX.getTouchCaptureDelayMillis());
      } else {
        // A tap or long tap keeps just its first point, dropping small movements recorded while
        // the finger stayed down.
        gesture.getEvents().clear();
        gesture.getEvents().add(firstEvent);

        // Duration runs from the first point's tick to classification time: if getLongPressTimeout
        // returned 500, a 650 ms press is a LONG_TAP and a 200 ms press is a TAP.
        final long duration = TimeUtils.now() - firstEvent.getTick();
        final long longPressTimeout = ViewConfiguration.getLongPressTimeout();

        if (duration > longPressTimeout) {
          UserXLog.debugInfoTagged("WindowCallback", "Send LONG_TAP");
          ((UserX) UserX.getApi()).recordTouch(gesture, viewInfo, GestureType.LONG_TAP);

        } else {
          UserXLog.debugInfoTagged("WindowCallback", "Send CLICK");
          ((UserX) UserX.getApi()).recordTouch(gesture, viewInfo, GestureType.TAP);
        }
      }
    } catch (Throwable throwable) {
      UserXLog.debugException("WindowCallback", throwable);
    }
  }

  public final TimedPoint toScreenPoint(int pointerIndex, MotionEvent event) {

    // The first pointer's raw coordinates are already in screen space.
    if (pointerIndex == 0) {
      return new TimedPoint((int) event.getRawX(), (int) event.getRawY());
    }

    // For non-first pointer
    final List<WindowInfo> windows =
        ViewUtils.getVisibleWindowInfos(ActivityService.findCurrentActivity());
    final WindowInfo window = windows.get(windows.size() - 1);
    final Rect bounds = window.getBounds();

    return new TimedPoint(
        (int) event.getX(pointerIndex) + bounds.left, (int) event.getY(pointerIndex) + bounds.top);
  }

  public final boolean hasActiveGestures() {
    if (gestures == null) {
      return false;
    }
    for (EventBatch gesture : gestures) {
      // A batch counts as active while it is not ready and isSingleEvent is false.
      if (!gesture.isReady() && !gesture.isSingleEvent()) {
        return true;
      }
    }
    return false;
  }

  public void resetCallback() {
    String resultMessage;
    try {
      // The wrapped callback is restored only while this tracker is still the window's callback,
      // so a callback set on the window later is not replaced.
      if (activity.getWindow().getCallback() == this) {
        activity.getWindow().setCallback(originalCallback);
        resultMessage = "resetCallback success for activity: " + activity.toString();
      } else {
        resultMessage = "resetCallback skip, windows not equals";
      }
      UserXLog.debugInfoTagged("WindowCallback", resultMessage);
    } catch (Exception e) {
      UserXLog.debugInfoTagged("WindowCallback", "Unable to resetCallback! Msg: " + e.getMessage());
    }
  }

  public final void detectScrollViews() {

    try {
      final List<WindowInfo> windows = ViewUtils.getVisibleWindowInfos(activity);
      // Both class names are scanned on every call; installedViews keeps a view from getting a
      // second listener.
      installScrollListeners(windows, "androidx.recyclerview.widget.RecyclerView");
      installScrollListeners(windows, "android.widget.ScrollView");
    } catch (Exception e) {
      UserXLog.debugErrorWithThrowable(
          "WindowCallback", "error on detecting RecyclerView or ScrollView", e);
    }
  }

  @Override
  public void onActionModeFinished(ActionMode actionMode) {
    if (originalCallback != null) originalCallback.onActionModeFinished(actionMode);
  }

  @Override
  public void onActionModeStarted(ActionMode actionMode) {
    if (originalCallback != null) originalCallback.onActionModeStarted(actionMode);
  }

  @Override
  public void onAttachedToWindow() {
    if (originalCallback != null) originalCallback.onAttachedToWindow();
  }

  @Override
  public void onContentChanged() {
    if (originalCallback != null) originalCallback.onContentChanged();
  }

  @Override
  public boolean onCreatePanelMenu(int featureId, Menu menu) {
    return originalCallback != null && originalCallback.onCreatePanelMenu(featureId, menu);
  }

  @Override
  public View onCreatePanelView(int featureId) {
    if (originalCallback == null) return null;
    return originalCallback.onCreatePanelView(featureId);
  }

  @Override
  public void onDetachedFromWindow() {
    if (originalCallback != null) originalCallback.onDetachedFromWindow();
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
    return originalCallback != null && originalCallback.onMenuItemSelected(featureId, menuItem);
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    return originalCallback != null && originalCallback.onMenuOpened(featureId, menu);
  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {
    if (originalCallback != null) originalCallback.onPanelClosed(featureId, menu);
  }

  @Override
  public boolean onPreparePanel(int featureId, View view, Menu menu) {
    return originalCallback != null && originalCallback.onPreparePanel(featureId, view, menu);
  }

  @Override
  public boolean onSearchRequested() {
    return originalCallback != null && originalCallback.onSearchRequested();
  }

  @Override
  public boolean onSearchRequested(SearchEvent searchEvent) {
    return false;
  }

  @Override
  public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
    if (originalCallback != null) {
      originalCallback.onWindowAttributesChanged(layoutParams);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (originalCallback != null) {
      originalCallback.onWindowFocusChanged(hasFocus);
    }
  }

  @Override
  public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
    return originalCallback == null ? null : originalCallback.onWindowStartingActionMode(callback);
  }

  @Override
  public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {

    // The two-argument overload is forwarded only on API level M and up; older releases, or a
    // missing wrapped callback, get null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      if (originalCallback != null) {
        return originalCallback.onWindowStartingActionMode(callback, type);
      }
    }
    return null;
  }
}
