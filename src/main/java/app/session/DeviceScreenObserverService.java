/*
 * Keeps the current logical screen (activity, fragment, drawer, dialog, popup menu or manually
 * named screen) in the static currentScreen, and reports each change through notifyScreenChanged
 * to StreamingService.pushScreenEvent. observeScreens, called from AbstractRecorder.captureScreen,
 * adds the visible windows to the caller's list. It then runs detection in priority order: dialogs
 * and popups when modalEnabled is set, restoring the background screen when a modal has just
 * closed, then drawers and fragments when fragmentTracking is set. registerScreen, holdScreen with
 * registerHeldScreen, and onActivityScreen set screens from outside. New holders are marked
 * replaceWithPrevious through isSameScreen, and all state lives in static fields shared by every
 * caller.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.server.model.request.DeviceScreenType;

public class DeviceScreenObserverService {
    /**
     * Holds simple class names, so classes with the same simple name in different packages are
     * ignored together.
     */
    public final static Set<String> ignoredClassNames = Collections.synchronizedSet(new HashSet<>());
    public static DeviceScreenHolder currentScreen;
    /**
     * Null while no popup is pending; isPopupDebounced sets it at the first sighting, and
     * detectPopup clears it once only one window is visible.
     */
    public static AtomicLong popupStartTime = null;
    /**
     * Kept only so isIgnored logs each newly ignored class once rather than on every check.
     */
    public static String lastIgnoredClass = null;
    public static final AtomicBoolean modalEnabled = new AtomicBoolean(false);
    public static final AtomicBoolean fragmentTracking = new AtomicBoolean(true);
    public static String heldScreen = null;
    public static DisplaySize displaySize = null;

    public static void observeScreens(final Activity activity, List<WindowInfo> screens) {
        if (!UserX.isSessionAllowed())
            return;

        List<WindowInfo> windowInfos = ViewUtils.getVisibleWindowInfos(activity);
        // Windows are added to the caller's list before any early return below, so the capture
        // still gets them.
        screens.addAll(windowInfos);

        // Read before detectPopup, which may replace currentScreen, so a modal that closed during
        // this pass can be recognised.
        boolean wasModalOpen = isModalOpen();
        DeviceScreenHolder previousBackground = currentScreen == null ? null : currentScreen.getBackgroundScreen();

        // detect dialogs and popup menus when enabled
        if (modalEnabled.get()) {
            try {
                detectPopup(screens);
            } catch (Exception ignored) {
            }
        }
        boolean isModalOpen = isModalOpen();
        // detectPopup's single-window branch swaps in the background screen without notifying;
        // this branch builds a fresh holder from the saved background and sends the notification.
        if (wasModalOpen && !isModalOpen && previousBackground != null) {
            // modal became close! update screen manually and return current view
            currentScreen = new DeviceScreenHolder(previousBackground.getIdentifier(), previousBackground.getTitle(), previousBackground.getClassName(),
                    previousBackground.getType(), TimeUtils.now());
            notifyScreenChanged(currentScreen);
            return;
        }

        // modal still open! return current view
        if (isModalOpen)
            return;

        // detect drawer and fragments only while fragment tracking is on
        if (fragmentTracking.get() && detectDrawer(windowInfos))
            return;

        if (fragmentTracking.get())
            detectFragment();
        // A drawer that closed with no fragment screen after it gives back the activity's screen.
        if (fragmentTracking.get() && hasDrawerOpen())
            onActivityScreen(activity);
    }

    public static void refreshDisplaySize(Context context) {
        displaySize = DeviceUtils.loadDisplaySize(context);
        UserXLog.debugInfoTagged("DeviceScreenObserverService", "refresh DisplaySize, success: " + (displaySize != null));
    }

    public static DisplaySize getDisplaySize() {
        UserXLog.debugInfoTagged("DeviceScreenObserverService", "request cachedDisplaySize");

        return displaySize;
    }

    public static void registerScreen(String screenName) {
        if (!UserX.isSessionAllowed())
            return;
        // Null or empty names are dropped with a debug log.
        if (screenName == null || screenName.isEmpty()) {
            UserXLog.debugInfoTagged("DeviceScreenObserverService", "ignore manual screen, title is empty");
            return;
        }

        DeviceScreenHolder holder;
        // With no current screen a manual screen is typed ACTIVITY; otherwise it inherits the
        // current type and background, so a name registered over a dialog stays MODAL.
        if (currentScreen == null) {
            holder = new DeviceScreenHolder(screenName, screenName, screenName, DeviceScreenType.ACTIVITY, TimeUtils.now());
        } else {
            // be consistent with view type
            holder = new DeviceScreenHolder(screenName, screenName, screenName,
                    currentScreen.getType(), currentScreen.getBackgroundScreen(), TimeUtils.now());
        }
        holder.setManual(true);
        // Compared with the screen being replaced, before currentScreen is overwritten.
        holder.setReplaceWithPrevious(isSameScreen(currentScreen, holder));
        currentScreen = holder;
        notifyScreenChanged(currentScreen);
    }

    public static void updateScreen(DeviceScreenHolder holder) {
        String currentIdentifier = currentScreen != null ? currentScreen.getIdentifier() : null;
        // An identical identifier means no change and no notification; holder and its identifier
        // must be non-null, since equals is called on it.
        if (holder.getIdentifier().equals(currentIdentifier))
            return;

        holder.setReplaceWithPrevious(isSameScreen(currentScreen, holder));
        currentScreen = holder;
        notifyScreenChanged(currentScreen);
    }

    public static void onActivityScreen(Activity activity) {
        if (!UserX.isSessionAllowed())
            return;

        if (isIgnored(activity.getClass().getSimpleName()))
            return;

        String title = (activity.getTitle() == null ? null : activity.getTitle().toString());

        // The identifier is the activity's toString while the class name is its simple name; no
        // replaceWithPrevious flag is computed here.
        currentScreen = new DeviceScreenHolder(activity.toString(), title,
                activity.getClass().getSimpleName(), DeviceScreenType.ACTIVITY, TimeUtils.now());

        notifyScreenChanged(currentScreen);
    }

    public static void holdScreen(String name) {
        heldScreen = name;
    }
    public static void registerHeldScreen() {
        if (heldScreen == null)
            return;

        UserXLog.debugInfoTagged("DeviceScreenObserverService", "Registering holded screen: " + heldScreen);
        registerScreen(heldScreen);
        // Cleared even when registerScreen dropped the name, so a held name is tried only once.
        heldScreen = null;
    }

    public static void setModalEnabled(boolean enabled) {
        modalEnabled.set(enabled);
    }

    /**
     * Runs only with more than one visible window and looks only at windows whose left and top
     * bounds are both positive. A non-popup window whose decor view holds a TextView becomes a
     * MODAL named AlertDialog, and a popup window becomes a MENU named Popup once debounced.
     * Either identifier gets the sum of the window's text hashes appended, so a sum of 42 gives
     * AlertDialog_42.
     */
    public static void detectPopup(List<WindowInfo> windowInfos) {
        String className = null;
        String title = null;
        AtomicInteger textsSum = null;
        DeviceScreenType screenType = null;

        if (windowInfos.size() > 1) {
            for (WindowInfo windowInfo : windowInfos) {
                Rect bounds = windowInfo.getBounds();
                if (bounds.left > 0 && bounds.top > 0) {
                    View rootView = windowInfo.getView();
                    if (!ViewUtils.isPopupWindow(rootView)) {
                        // The window is read from the root view's private mWindow field by
                        // reflection; windows without it, or without a TextView, are passed over.
                        Object object = ReflectionUtils.getFieldValue("mWindow", rootView);
                        if (object != null) {
                            Window window = (Window) object;
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                View textView = ViewUtils.findFirstViewOfClass(decorView, TextView.class);
                                if (textView != null) {
                                    screenType = DeviceScreenType.MODAL;
                                    title = ((TextView) textView).getText().toString();
                                    textsSum = new AtomicInteger(0);
                                    ViewUtils.sumTextHashes(decorView, textsSum);
                                    className = "AlertDialog";
                                    break;
                                }
                            }
                        }
                        continue;
                    }
                    // Until the 100 ms debounce has passed, the scan stops with no class name, so
                    // the method returns without changing the screen.
                    if (!isPopupDebounced()) {
                        className = null;
                        title = null;
                        break;
                    }
                    screenType = DeviceScreenType.MENU;
                    title = "PopupMenu";
                    textsSum = new AtomicInteger(0);
                    ViewUtils.sumTextHashes(rootView, textsSum);
                    className = "Popup";
                    break;
                }
            }

            // skip the screen when all texts are '0' hashed
            if (textsSum == null || textsSum.get() != 0) {
                if (className != null) {
                    className = className + "_" + textsSum.get();
                } else {
                    return;
                }
                DeviceScreenHolder holder;
                if (currentScreen == null) {
                    holder = new DeviceScreenHolder(className, title, className, screenType, TimeUtils.now());
                } else if (currentScreen.getIdentifier().equals(className)) {
                    return;
                } else {
                    DeviceScreenHolder ds = currentScreen;
                    // Uses the current screen's own background when it has one, so a menu opened
                    // over a dialog over activity A still records A as its background.
                    DeviceScreenHolder bg = ds.getBackgroundScreen() != null ? ds.getBackgroundScreen() : ds;
                    holder = new DeviceScreenHolder(className, title, className, screenType, bg, TimeUtils.now());
                    holder.setReplaceWithPrevious(isSameScreen(currentScreen, holder));
                }
                currentScreen = holder;
                notifyScreenChanged(currentScreen);
            }
        } else {
            // A single window ends any pending popup debounce and restores the background screen,
            // defaulting a null type to ACTIVITY, without notifying.
            popupStartTime = null;
            if (currentScreen != null && currentScreen.getBackgroundScreen() != null) {
                DeviceScreenHolder bgScreen = currentScreen.getBackgroundScreen();
                DeviceScreenType backgroundScreenType = bgScreen.getType() == null ? DeviceScreenType.ACTIVITY : bgScreen.getType();
                currentScreen = new DeviceScreenHolder(bgScreen.getIdentifier(), bgScreen.getTitle(), bgScreen.getClassName(),
                        backgroundScreenType, TimeUtils.now());
            }
        }
    }

    /**
     * Returns false on the first call, which starts the timer, and true once more than 100 ms have
     * passed: first sight at 1000 ms, false at 1050, true at 1101. Only detectPopup's
     * single-window branch resets the timer.
     */
    public static boolean isPopupDebounced() {
        long now = System.currentTimeMillis();
        if (popupStartTime == null) {
            popupStartTime = new AtomicLong(now);
            return false;
        }
        return now - popupStartTime.get() > 100;
    }

    public static boolean detectDrawer(List<WindowInfo> windowInfos) {
        if (windowInfos.isEmpty())
            return false;

        // Loaded by name, so without the AndroidX DrawerLayout class present no drawer is
        // detected.
        Class drawerClass = ReflectionUtils.getClassByName("androidx.drawerlayout.widget.DrawerLayout");
        if (drawerClass == null)
            return false;

        // Only the first window's view hierarchy is searched, and only its first DrawerLayout is
        // checked.
        View decorView = windowInfos.get(0).getView();
        View view = ViewUtils.findFirstViewOfClass(decorView, drawerClass);
        if (view == null)
            return false;

        // A null result from the reflective hasVisibleDrawer call counts as no visible drawer.
        Object hasVisibleDrawer = ReflectionUtils.invokeMethod(view, "hasVisibleDrawer");
        if (hasVisibleDrawer == null || !(Boolean) hasVisibleDrawer)
            return false;

        String className = drawerClass.getSimpleName();
        // For example, a DrawerLayout with id 7 gives DrawerLayout_7.
        String identifier = className + "_" + view.getId();

        DeviceScreenHolder holder;
        if (currentScreen == null) {
            holder = new DeviceScreenHolder(identifier, null, className, DeviceScreenType.DRAWER_LAYOUT, TimeUtils.now());
        } else if (currentScreen.getIdentifier().equals(identifier)) {
            // Returns true even when nothing changed, so the caller still skips fragment
            // detection.
            return true;
        } else {
            holder = new DeviceScreenHolder(identifier, null, className, DeviceScreenType.DRAWER_LAYOUT, TimeUtils.now());
            holder.setReplaceWithPrevious(isSameScreen(currentScreen, holder));
        }

        currentScreen = holder;
        notifyScreenChanged(currentScreen);
        return true;
    }

    /**
     * Works from the last entry of the manager's reflective getFragments result. A navigation
     * destination reached through that fragment's mNavController wins. Without one, a ViewPager
     * current item is used, otherwise the first visible fragment, otherwise the last fragment
     * itself, and the choice is reported through updateScreen.
     */
    public static void detectFragment() {
        Object manager = FragmentsService.getFragmentManager();
        if (manager == null)
            return;

        Object methodResult = ReflectionUtils.invokeMethod(manager, "getFragments");
        if (!(methodResult instanceof List))
            return;

        List<?> fragments = (List<?>) methodResult;
        if (fragments.isEmpty())
            return;

        Object fragment = fragments.get(fragments.size() - 1);

        /// check nav controller
        Object navController = ReflectionUtils.getFieldValue("mNavController", fragment);
        if (navController != null) {
            Object navDestination = ReflectionUtils.invokeMethod(navController, "getCurrentDestination");
            if (navDestination != null) {
                Object className = ReflectionUtils.getFieldValue("mClassName", navDestination);
                if (className != null) {
                    String cn = (String) className;
                    if (cn.contains(".")) {
                        // Keeps only the simple name, so a.b.HomeFragment with mId 7 yields
                        // NavHostFragment_HomeFragment7.
                        cn = cn.substring(cn.lastIndexOf('.') + 1);
                    }
                    // An ignored destination falls through to the pager and visibility checks
                    // below.
                    if (!isIgnored(cn)) {
                        Object destinationId = ReflectionUtils.getFieldValue("mId", navDestination);
                        Object label = ReflectionUtils.getFieldValue("mLabel", navDestination);
                        String identifier = "NavHostFragment_" + cn + (destinationId == null ? "" : (Integer) destinationId);
                        DeviceScreenHolder holder = new DeviceScreenHolder(identifier, (String) label, cn, DeviceScreenType.FRAGMENT, TimeUtils.now());
                        updateScreen(holder);
                        return;
                    }
                }
            }
        }

        Object selectedFragment = fragment;
        boolean hasCurItem = false;

        /// check view pager
        Object container = ReflectionUtils.getFieldValue("mContainer", fragment);
        if (container != null) {
            Object mCurItem = ReflectionUtils.getFieldValue("mCurItem", container);
            if (mCurItem != null) {
                hasCurItem = true;
                // Once a pager current item exists no fallback applies: if no entry in mItems has
                // a matching position, nothing is reported.
                selectedFragment = null;
                int position = (int) mCurItem;
                Object mItems = ReflectionUtils.getFieldValue("mItems", container);
                if (mItems != null && mItems instanceof List) {
                    List<?> items = (List<?>) mItems;
                    for (Object item : items) {
                        Object itemPosition = ReflectionUtils.getFieldValue("position", item);
                        if (itemPosition != null && position == (int) itemPosition) {
                            selectedFragment = ReflectionUtils.getFieldValue("object", item);
                            break;
                        }
                    }
                }
            }
        }

        /// check isVisible, otherwise keep the last fragment
        if (!hasCurItem && fragments.size() > 0) {
            // List order decides, so the first visible fragment wins.
            for (Object item : fragments) {
                Object isVisible = ReflectionUtils.invokeMethod(item, "isVisible");
                if (isVisible != null && (boolean) isVisible) {
                    selectedFragment = item;
                    break;
                }
            }
        }

        if (selectedFragment != null) {
            if (isIgnored(selectedFragment.getClass().getSimpleName()))
                return;

            // The fragment's toString is its identifier, so updateScreen sees a change whenever
            // that string differs.
            String fragmentId = selectedFragment.toString();

            DeviceScreenHolder holder = new DeviceScreenHolder(fragmentId, null, selectedFragment.getClass().getSimpleName(), DeviceScreenType.FRAGMENT, TimeUtils.now());
            updateScreen(holder);
        }
    }

    public static void setIgnoredClasses(Class... clazz) {
        // A null or empty argument clears the set; otherwise names are added to those already
        // there.
        if (clazz == null || clazz.length == 0) {
            ignoredClassNames.clear();
            return;
        }
        for (Class cls: clazz)
            ignoredClassNames.add(cls.getSimpleName());
    }

    public static void setFragmentTracking(boolean enabled) {
        fragmentTracking.set(enabled);
    }

    public static void reset() {
        // Clears only the current screen; the held screen, popup timer, flags and ignored names
        // are kept.
        currentScreen = null;
    }

    public static void notifyScreenChanged(DeviceScreenHolder screenHolder) {
        UserXLog.debugInfoTagged("DeviceScreenObserverService", "screen changed: " + screenHolder.toString());

        // Only class name, title, type and manual flag are passed on; the identifier and
        // background are not.
        StreamingService.pushScreenEvent(screenHolder.getClassName(), screenHolder.getTitle(),
                screenHolder.getType(), screenHolder.isManual());
    }

    public static boolean hasDrawerOpen() {
        return currentScreen != null && DeviceScreenType.DRAWER_LAYOUT == currentScreen.getType();
    }

    public static boolean isModalOpen() {
        // Dialogs and menus count as open only while modal detection is enabled, so observeScreens
        // goes on to drawer and fragment checks when it is off.
        if (!modalEnabled.get())
            return false;

        return currentScreen != null &&
                (DeviceScreenType.MODAL == currentScreen.getType() || DeviceScreenType.MENU == currentScreen.getType());
    }

    public static boolean isIgnored(String className) {
        boolean isIgnored = ignoredClassNames.contains(className);

        if (isIgnored && !DeviceUtils.equalsSafe(lastIgnoredClass, className)) {
            lastIgnoredClass = className;
            UserXLog.debugInfoTagged("DeviceScreenObserverService", "Ignore screen with class: " + className);
        }

        return isIgnored;
    }

    public static boolean isSameScreen(DeviceScreenHolder previous, DeviceScreenHolder next) {
        if (previous == null || next == null) return false;
        // A manual previous screen, or one more than 500 ms apart, matches only on class name;
        // closer automatic screens match when both or neither are overlays, so an activity and a
        // fragment 200 ms apart match, while an activity and a dialog do not.
        if (previous.isManual() || Math.abs(next.getSystemTick() - previous.getSystemTick()) > 500)
            return DeviceUtils.equalsSafe(previous.getClassName(), next.getClassName());

        return isOverlay(previous) == isOverlay(next);
    }

    public static boolean isOverlay(DeviceScreenHolder scr) {
        // ACTIVITY, FRAGMENT and a null type are not overlays.
        DeviceScreenType scrType = scr.getType();
        return DeviceScreenType.DRAWER_LAYOUT == scrType || DeviceScreenType.MENU == scrType || DeviceScreenType.MODAL == scrType;
    }
}
