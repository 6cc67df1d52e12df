// Stand-in for the AndroidX class androidx.drawerlayout.widget.DrawerLayout; only hasVisibleDrawer, which this library calls.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content; every later child is a drawer, open while it is visible.
 */
public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public boolean hasVisibleDrawer() {
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
