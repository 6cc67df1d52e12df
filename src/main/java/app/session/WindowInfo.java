package app.session;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the view, bounds and layout params as passed; view and layoutParams must be non-null for
 * the accessors that read them.
 */
class WindowInfo {

    private final View view;
    private final Rect bounds;
    private final WindowManager.LayoutParams layoutParams;

    @SuppressWarnings("WeakerAccess") public WindowInfo(View view, Rect bounds, WindowManager.LayoutParams layoutParams) {
        this.view = view;
        this.bounds = bounds;
        this.layoutParams = layoutParams;
    }

    Context getContext() {
        return view.getContext();
    }

    WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    @SuppressWarnings("WeakerAccess") public View getView() {
        return view;
    }

    Rect getBounds() {
        return bounds;
    }

    /**
     * TYPE_BASE_APPLICATION is the base window type of an activity.
     */
    @SuppressWarnings("WeakerAccess") public boolean isAppWindowType() {
        return layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    /**
     * TYPE_APPLICATION: a dialog's window, which comes before its activity's window in the list
     * when the dialog is shown in onCreate. The system's own starting windows never appear there.
     */
    @SuppressWarnings("WeakerAccess") boolean isApplicationWindowType() {
        return layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }
}
