/*
 * Checks which screens the recorder writes as SCREEN lines while a drawer activity shows its
 * fragment, opens and closes its drawer, and shows and dismisses a dialog and a popup. Each change
 * is followed by a wait until the last SCREEN line has the expected type and class-name prefix.
 * Once the fragment list is emptied, closing the drawer must give back the activity itself. With
 * auto screen tracking and masking both off, new images must still appear while the SCREEN count
 * stays the same.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(FreshSandboxRunner.class)
public class ScreenTrackingTest {
    /** Lets Robolectric place a dialog window at its own size, centred, as the window manager does. */
    private static final String REQUESTED_SIZE = "robolectric.windowManager.useRequestedSize";

    /** A support fragment, as the code sees it: found by member names. */
    public static class HomeFragment {
        public boolean isVisible() {
            return true;
        }
    }

    /**
     * The activity hands this out from getSupportFragmentManager; the list is public so the test
     * can empty it and leave the activity with no fragment.
     */
    public static class FragmentManager {
        public final List<Object> fragments = new ArrayList<>();

        public List<Object> getFragments() {
            return fragments;
        }
    }

    public static class DrawerActivity extends Activity {
        final FragmentManager manager = new FragmentManager();
        DrawerLayout drawerLayout;
        View drawer;

        public FragmentManager getSupportFragmentManager() {
            return manager;
        }

        /**
         * The drawer child starts GONE, so the first screen is the fragment; making it VISIBLE is
         * how the test opens the drawer.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            manager.fragments.add(new HomeFragment());
            drawerLayout = new DrawerLayout(this);
            drawerLayout.addView(new FrameLayout(this));
            drawer = new TextView(this);
            drawer.setVisibility(View.GONE);
            drawerLayout.addView(drawer, new FrameLayout.LayoutParams(200, 400));
            setContentView(drawerLayout);
        }
    }

    /**
     * System properties outlive the per-test sandbox, so the window-size switch is cleared after
     * each test.
     */
    @After
    public void restoreWindowSizes() {
        System.clearProperty(REQUESTED_SIZE);
    }

    /**
     * Before any SCREEN line exists this gives an empty object, whose optString is "", so the wait
     * condition stays false instead of throwing.
     */
    private static JSONObject lastScreen() throws Exception {
        List<JSONObject> screens = TestStreams.events("SCREEN");
        return screens.isEmpty() ? new JSONObject() : screens.get(screens.size() - 1);
    }

    /** Lets captures run until the last SCREEN line has this type and a class name starting so. */
    private static void awaitScreen(Activity activity, String type, String className) throws Exception {
        // On failure the message lists every SCREEN line written so far.
        assertTrue(type + " " + className + " in " + TestStreams.events("SCREEN"),
                UiHost.runUntil(activity, () -> type.equals(lastScreen().optString("screenType"))
                        && lastScreen().optString("className").startsWith(className)));
    }

    @Test
    public void fragmentDrawerDialogAndPopupScreensAreWrittenAndLeft() throws Exception {
        // Set before the activity is built, so the dialog and popup windows get their own size
        // rather than the full screen.
        System.setProperty(REQUESTED_SIZE, "true");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "test-key", false);
        UserX.getApi().setMaskEnabled(true);
        awaitScreen(activity, "FRAGMENT", "HomeFragment");

        activity.drawer.setVisibility(View.VISIBLE);
        awaitScreen(activity, "DRAWER_LAYOUT", "DrawerLayout");
        activity.drawer.setVisibility(View.GONE);
        awaitScreen(activity, "FRAGMENT", "HomeFragment");

        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Delete?").show();
        awaitScreen(activity, "MODAL", "AlertDialog_");
        dialog.dismiss();
        awaitScreen(activity, "FRAGMENT", "HomeFragment");

        TextView item = new TextView(activity);
        item.setText("Copy");
        PopupWindow popup = new PopupWindow(item, 200, 80);
        popup.showAtLocation(activity.drawerLayout, Gravity.NO_GRAVITY, 40, 300);
        awaitScreen(activity, "MENU", "Popup_");
        popup.dismiss();
        awaitScreen(activity, "FRAGMENT", "HomeFragment");
        activity.manager.fragments.clear(); // with no fragment, a closed drawer gives back the activity
        activity.drawer.setVisibility(View.VISIBLE);
        awaitScreen(activity, "DRAWER_LAYOUT", "DrawerLayout");
        activity.drawer.setVisibility(View.GONE);
        awaitScreen(activity, "ACTIVITY", "DrawerActivity");

        // with both switches off, neither an open drawer nor a dialog is a screen
        UserX.getApi().setAutoScreenTracking(false);
        UserX.getApi().setMaskEnabled(false);
        // Both counts are taken before the drawer opens and the dialog shows.
        int screens = TestStreams.events("SCREEN").size();
        int images = TestStreams.events("IMAGE").size();
        activity.drawer.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(activity).setMessage("Sure?").show();
        // Three more IMAGE lines prove captures ran after both changes, so an unchanged SCREEN
        // count means neither became a screen.
        assertTrue(UiHost.runUntil(activity, () -> TestStreams.events("IMAGE").size() >= images + 3));
        assertEquals(screens, TestStreams.events("SCREEN").size());
    }
}
