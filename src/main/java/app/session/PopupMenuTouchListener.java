/*
 * Records taps made in popup windows, which installWindowCallbacks hands to attachTouchListeners
 * instead of wrapping their Window.Callback. Every descendant of the popup root gets its own
 * listener sharing the popup's bounds. On ACTION_UP the listener records a one-point TAP together
 * with the view found under the touch.
 */
package app.session;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PopupMenuTouchListener implements View.OnTouchListener {
    public final Rect bounds;

    /**
     * Recurses through nested ViewGroups. The root itself gets no listener, and setOnTouchListener
     * replaces any listener a child already had.
     */
    public static void attachTouchListeners(View v, Rect bounds) {
        if (!(v instanceof ViewGroup)) return;

        ViewGroup vGroup = (ViewGroup)v;
        int childCount = vGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = vGroup.getChildAt(i);
            childView.setOnTouchListener(new PopupMenuTouchListener(bounds));
            attachTouchListeners(childView, bounds);
        }
    }

    public PopupMenuTouchListener(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            try {
                final EventBatch batch = new EventBatch(0);
                batch.setReady(true);
                batch.setSkipped(true);

                // The view-local point is moved into the popup window's coordinates for the hit
                // test below, and by the window bounds into screen coordinates for the record.
                final int[] location = new int[2];
                view.getLocationInWindow(location);
                final float x = location[0] + event.getX(0);
                final float y = location[1] + event.getY(0);
                // For example, a location of (10, 20), a touch at (5, 5) and bounds starting at
                // (100, 200) give x = 15 and y = 25, and a recorded point of (115, 225).
                batch.addEvent((int)x + bounds.left, (int)y + bounds.top, TimeUtils.getCurrentTime());

                final NativeViewInfo viewInfo = ViewUtils.getViewResultAt(view, (int)x, (int)y, false);
                UserX.getInstance().recordTouch(batch, viewInfo, GestureType.TAP);
            } catch (Exception e) {
                UserXLog.debugException("PopupMenuTouchListener", e);
            }
        }

        // Returning false leaves the touch to the view's own handling.
        return false;
    }
}
