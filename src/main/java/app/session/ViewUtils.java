/*
 * Finds the view under a screen point across the app's windows and describes it as a class path,
 * child index, text and bounds. getVisibleWindowInfos reads the window roots by reflection through
 * getGlobalWindowInfos, shifts all bounds so the smallest top and left become zero, and reorders
 * the list. getViewResultAt then tries those windows from the end, runs findViewAt with the point
 * translated into each one, and passes the first hit to buildViewResult. buildViewResult climbs
 * the parent chain to build paths and checks every view against the masked view references before
 * reading any text. The other helpers search view trees, collect matches or sum text hashes.
 */
package app.session;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.Bounds;

public class ViewUtils {
    /**
     * Fully qualified names matched exactly by isScrollContainerClass, because List.contains
     * compares strings, so subclasses of these widgets do not match.
     */
    public static final List<String> scrollContainerClasses = new ArrayList<String>() {{
        add("androidx.recyclerview.widget.RecyclerView");
        add("android.widget.AdapterView");
        add("androidx.recyclerview.widget.RecyclerView");
    }};

    // Hash built from the identities of all window roots held by the window manager
    public static long getWindowRootsHash(Activity activity) {
        // With no activity or window manager the result is 0, which callers cannot tell apart from
        // a real hash that happens to be 0.
        if (activity == null || activity.getWindowManager() == null) {
            return 0;
        }
        int apiVersion = Build.VERSION.SDK_INT;
        // On API 16 and below the roots are under the window manager's mWindowManager field, later
        // under mGlobal; the chosen object is then read for its mRoots field.
        Object windowManager = ReflectionUtils.getFieldValue(apiVersion <= Build.VERSION_CODES.JELLY_BEAN ? "mWindowManager" : "mGlobal", activity.getWindowManager());
        Object viewRoots = ReflectionUtils.getFieldValue("mRoots", windowManager);
        // From API 19 mRoots is read as a List, before that as an array; either way it becomes an
        // Object array.
        Object[] rootsInfo = apiVersion >= 19 ? ((List) viewRoots).toArray() : (Object[]) viewRoots;

        StringBuilder rootsInfoText = new StringBuilder();
        for (Object info : rootsInfo) {
            rootsInfoText.append(info.hashCode());
        }
        // Each root's hashCode is appended as decimal text and the whole string is hashed, so root
        // order matters: roots hashing to 12 and 345 give the string "12345". The int hash is
        // widened to long.
        return rootsInfoText.toString().hashCode();
    }

    /**
     * Returns the view whose global visible rect contains (x, y), descending as deep as it can, or
     * null. In a group, the first shown child containing the point is searched recursively; if
     * that finds nothing, the child itself is returned, so a group with no matching descendant can
     * be the result.
     */
    public static View findViewAt(View view, int x, int y) {
        if (!view.isShown()) return null;

        if (view instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) view;
            int startIndex = 0;
            // With a drawer open, scanning starts at the last child, so only that child is
            // examined; with 3 children, startIndex is 2.
            if (view.getClass().getName().equals("androidx.drawerlayout.widget.DrawerLayout")
                    && DeviceScreenObserverService.hasDrawerOpen()) {
                startIndex = layout.getChildCount() - 1;
            }

            // RelativeLayout children are checked from the last index down, so where children
            // overlap the later one wins. Other groups go upward from startIndex, so the earliest
            // containing child wins.
            if (view instanceof RelativeLayout) {
                for (int i = layout.getChildCount() - 1; i >= 0 ; i--) {
                    View child = layout.getChildAt(i);
                    if (!child.isShown()) continue;
                    Rect rect = new Rect();
                    child.getGlobalVisibleRect(rect);
                    if (rect.contains(x, y)) {
                        View subChild = findViewAt(child, x, y);
                        if (subChild != null && subChild.isShown()) {
                            return subChild;
                        }
                        return child;
                    }
                }
            } else {
                for (int i = startIndex; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    if (!child.isShown()) continue;
                    Rect rect = new Rect();
                    child.getGlobalVisibleRect(rect);
                    if (rect.contains(x, y)) {
                        View subChild = findViewAt(child, x, y);
                        if (subChild != null && subChild.isShown()) {
                            return subChild;
                        }
                        return child;
                    }
                }
            }
        }
        else {
            // A leaf view is returned only when its own visible rect holds the point.
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Depth first in pre-order: the view is tested before its children, and children in index
     * order, so the first match in that order is returned, or null if none matches.
     */
    public static View findFirstViewOfClass(View view, Class<? extends View> viewClass) {
        if (viewClass.isInstance(view)) {
            return view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i=0, count = viewGroup.getChildCount(); i<count; i++) {
                View child = viewGroup.getChildAt(i);
                View result = findFirstViewOfClass(child, viewClass);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Returns "" for NO_ID and for any failed lookup, such as an id with no resource entry or a
     * null activity, since every Throwable is caught.
     */
    public static String getResourceName(Activity activity, int viewId) {
        if (viewId == View.NO_ID) {
            return "";
        }

        try {
            return activity.getResources().getResourceEntryName(viewId);
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static List<WindowInfo> getGlobalWindowInfos() {
        // The holder's second and third items are treated as parallel collections of root objects
        // and their layout params, matched by index.
        final TripleHolder holder = ActivityService.getWindowInfo();
        if (holder == null) return Collections.emptyList();
        Object rootViews = holder.getSecond();
        Object rootParams = holder.getThird();

        // From KitKat both values are Lists, before that arrays. The params List is copied into a
        // typed array so the cast to LayoutParams[] holds.
        final Object[] rootViewsArray = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ((List) rootViews).toArray() : (Object[])rootViews;
        final WindowManager.LayoutParams[] rootParamsArray;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List paramsList = (List) rootParams;
            rootParamsArray = (WindowManager.LayoutParams[]) paramsList.toArray(new WindowManager.LayoutParams[paramsList.size()]);
        } else {
            rootParamsArray = (WindowManager.LayoutParams[]) rootParams;
        }
        List<WindowInfo> windowInfoList = new ArrayList<>();
        for (int i = 0; i < rootViewsArray.length; i++) {
            final Object root = rootViewsArray[i];
            // Each root object is read by reflection for its mView. A null view is skipped with a
            // debug log, and a view that is not shown is skipped silently.
            final View view = (View) ReflectionUtils.getFieldValue("mView", root);
            if (view == null) {
                UserXLog.debugError("ViewsUtils", "null View stored as root in Global window manager, skipping");
                continue;
            }
            if (!view.isShown()) {
                continue;
            }

            final Object attachInfo = ReflectionUtils.getFieldValue("mAttachInfo", root);
            final Object mWindowTop = ReflectionUtils.getFieldValue("mWindowTop", attachInfo);
            // Top and left come from the attach info's mWindowTop and mWindowLeft when readable,
            // otherwise from the view's own top and left. Width and height come from mWinFrame
            // when present, otherwise from the view.
            final int windowTop = mWindowTop == null? view.getTop(): (int)mWindowTop;
            final Object mWindowLeft = ReflectionUtils.getFieldValue("mWindowLeft", attachInfo);
            final int windowLeft = mWindowLeft == null? view.getLeft(): (int)mWindowLeft;
            final Object mWinFrame = ReflectionUtils.getFieldValue("mWinFrame", root);
            final int width = mWinFrame == null? view.getWidth() : ((Rect)mWinFrame).width();
            final int height = mWinFrame==null? view.getHeight() : ((Rect)mWinFrame).height();
            Rect windowBounds = new Rect(windowLeft, windowTop, windowLeft + width, windowTop + height);
            // If mWindowTop could not be read, the bounds are rebuilt from the view's on-screen
            // location and size: a view at (0, 63) sized 1080x1794 gives Rect(0, 63, 1080, 1857).
            if (mWindowTop == null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                windowBounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            }
            // rootParamsArray[i] depends on the params collection having at least as many entries
            // as the roots, in the same order.
            windowInfoList.add(new WindowInfo(view, windowBounds, rootParamsArray[i]));
        }
        return windowInfoList;
    }

    /**
     * With a parentView, only that tree is searched with a zero offset. Otherwise windows are
     * tried last to first, and the first window with a hit decides the result. Any exception gives
     * the empty result.
     */
    public static NativeViewInfo getViewResultAt(View parentView, int positionX, int positionY, boolean inUnity3D) {
        try {
            if (parentView != null) {
                // A zero offset means the point is searched unchanged and the reported bounds are
                // not shifted.
                Rect windowOffset = new Rect(0, 0, 0, 0);
                View screenView = ViewUtils.findViewAt(parentView, positionX - windowOffset.left, positionY - windowOffset.top);
                return buildViewResult(screenView, windowOffset, inUnity3D);
            }

            List<WindowInfo> windowInfos = ViewUtils.getVisibleWindowInfos(ActivityService.findCurrentActivity());
            for (int i = windowInfos.size() - 1; i >= 0; i--) {
                WindowInfo windowInfo = windowInfos.get(i);
                Rect windowOffset = windowInfo.getBounds();
                // The point is moved into window space by subtracting the window's left and top:
                // (500, 900) in a window starting at (40, 300) is searched as (460, 600).
                View screenView = findViewAt(windowInfo.getView(), positionX - windowOffset.left, positionY - windowOffset.top);
                if (screenView != null) {
                    return buildViewResult(screenView, windowOffset, inUnity3D);
                }
            }
            return NativeViewInfo.createEmpty();
        } catch (Exception e) {
            UserXLog.debugException("ViewsUtils", e);
            return NativeViewInfo.createEmpty();
        }

    }

    public static NativeViewInfo buildViewResult(View topView, Rect windowOffset, boolean inUnity3D) {
        try {
            //layout view or null
            if (topView == null) return NativeViewInfo.createEmpty();

            StringBuilder ancestorPath = new StringBuilder();
            StringBuilder clickablePath = new StringBuilder();
            String clsName = topView.getClass().getSimpleName();
            // unresponsive starts as the opposite of topView's clickability and is cleared once
            // any ancestor is clickable. It decides which path and index are returned.
            boolean unresponsive = !topView.isClickable();
            if (!unresponsive) clickablePath.append(clsName);

            //get view bounds
            Rect tmpRect = new Rect();
            topView.getGlobalVisibleRect(tmpRect);
            // Bounds are the visible rect shifted by the window offset: rect (10, 20, 110, 70)
            // with offset (0, 63) gives (10, 83, 110, 133).
            Bounds viewBounds = new Bounds(
                    tmpRect.left + windowOffset.left, tmpRect.top + windowOffset.top,
                    tmpRect.right + windowOffset.left, tmpRect.bottom + windowOffset.top);

            boolean isAddedView = isTrackedView(topView);

            //get click path and list path by walking up the parents
            boolean clickableFound = !unresponsive;
            View outermostClickableView = null;
            int i = 0, viewIndex = -1, clickableIndex = -1;
            int scrollView = 0;
            View tempView = topView;
            // The walk goes up while each parent is a ViewGroup and stops at the root, whose
            // parent is not one (null also fails instanceof).
            while (true) {
                ViewParent tempViewParent = tempView.getParent();
                if (!(tempViewParent instanceof ViewGroup)) break;
                tempView = (ViewGroup)tempViewParent;

                if (isTrackedView(tempView)) {
                    isAddedView = true;
                }

                String tempClsName = tempViewParent.getClass().getName();
                String tempSimpleClsName = tempViewParent.getClass().getSimpleName();
                // ancestorPath holds every ancestor's simple name, outermost first, joined by dots,
                // for example "FrameLayout.LinearLayout".
                ancestorPath.insert(0, tempSimpleClsName + (ancestorPath.length() == 0? "" : "."));
                if (isScrollContainerClass(tempClsName)) {
                    scrollView = 1;
                }
                // On the first step the parent is topView's direct parent, so viewIndex is
                // topView's position in it, and also clickableIndex when topView is clickable.
                if (i == 0) {
                    viewIndex = ((ViewGroup)tempViewParent).indexOfChild(topView);
                    if (!unresponsive) {
                        clickableIndex = viewIndex;
                    }
                }

                // outermostClickableView is overwritten on each clickable ancestor, so it ends as
                // the outermost clickable one.
                if (tempView.isClickable()) {
                    outermostClickableView = tempView;
                    clickableFound = true;
                    unresponsive = false;
                }

                // Once a clickable ancestor is seen, it and every outer ancestor are prefixed to
                // clickablePath.
                if (clickableFound) {
                    clickablePath.insert(0, tempSimpleClsName + (clickablePath.length() == 0? "" : "."));
                    // When topView is not clickable, clickableIndex is set at the first clickable
                    // ancestor to that ancestor's position in its own parent and is kept
                    // afterwards. It stays -1 if that ancestor has no ViewGroup parent.
                    if (clickableIndex == -1) {
                        ViewParent clickableViewParent = tempView.getParent();
                        if (clickableViewParent instanceof ViewGroup) {
                            clickableIndex = ((ViewGroup)clickableViewParent).indexOfChild(tempView);
                        }
                    }
                }

                ++i;
            }

            String targetText = "";
            // Text and resource names are collected only when neither the view, any ancestor, nor
            // the clickable ancestor is in UserX.getMaskedViewRefs(), and not under Unity3D.
            if (!isAddedView && !isTrackedView(topView) && !isTrackedView(outermostClickableView) && !inUnity3D) {
                // An EditText's content is never read, so targetText stays empty for it and the
                // resource-name fallback below applies.
                if (topView instanceof EditText) {
                    ((EditText)topView).getInputType();
                } else if (topView instanceof TextView) {
                    CharSequence text = ((TextView) topView).getText();
                    if (text != null) targetText = text.toString();
                }
                // Falls back to topView's id entry name, otherwise the outermost clickable
                // ancestor's. It can still be "" when neither id resolves.
                if (TextUtils.isEmpty(targetText)) {
                    if (topView.getId() != View.NO_ID) {
                        targetText = getResourceName(ActivityService.findCurrentActivity(), topView.getId());
                    } else if (outermostClickableView != null && outermostClickableView.getId() != View.NO_ID) {
                        targetText = getResourceName(ActivityService.findCurrentActivity(), outermostClickableView.getId());
                    }
                }
            }

            // With no clickable view found, the full ancestor path and the direct index are
            // reported. Otherwise clickablePath and clickableIndex are reported.
            return new NativeViewInfo(
                    unresponsive? ancestorPath.toString() : clickablePath.toString(),
                    clsName, targetText, unresponsive, scrollView == 1, viewBounds,
                    unresponsive? viewIndex: clickableIndex);
        } catch (Exception e) {
            UserXLog.debugException("ViewsUtils", e);
            return NativeViewInfo.createEmpty();
        }
    }

    //collect all childs as same as findFirstViewOfClass function logic
    public static void collectViewsOfClass(View view, Class<? extends View> viewClass, List<View> result) {
        // A matching view is added and its children are not searched. Each child is then searched
        // the same way, so every match is collected.
        if (viewClass.isInstance(view)) {
            // Matches are appended to the caller's list in pre-order, and the list is never
            // cleared first.
            result.add(view);
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i=0, count = viewGroup.getChildCount(); i<count; i++) {
                View child = viewGroup.getChildAt(i);
                collectViewsOfClass(child, viewClass, result);
            }
        }
    }

    //recursively sum text hashes
    public static void sumTextHashes(View view, AtomicInteger sumText) {
        // Only descendants are counted, not the view passed in, even if it is a TextView. Empty
        // texts add nothing, identical texts each add the same hash, and addAndGet wraps around on
        // int overflow.
        if (!(view instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) view;
        int count = viewGroup.getChildCount();
        for (int i=0; i<count; i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof TextView) {
                CharSequence text = ((TextView) child).getText();
                if (!TextUtils.isEmpty(text)) {
                    sumText.addAndGet((text.toString()).hashCode());
                }
            }
            sumTextHashes(child, sumText);
        }
    }

    //moves the next app window in front of each dialog window
    public static void moveAppWindowsFirst(List<WindowInfo> windows) {
        // For each dialog window, the next app window after it is moved into its slot, for
        // example [D, X, A] becomes [A, D, X].
        if (windows.size() <= 1) return;
        // remove and add keep the size, so the bound stays size-1. After a move, the window that
        // was at i sits at i+1 and is checked again, so it can pull a further app window ahead of
        // itself: [W, A1, A2] becomes [A1, W, A2], then [A1, A2, W].
        for (int i=0; i<windows.size()-1; i++) {
            WindowInfo window = windows.get(i);
            if (!window.isApplicationWindowType()) continue;
            Activity activity = ActivityService.findActivity(window.getContext());
            // A dialog window with no resolvable activity ends the whole pass.
            if (activity == null) break;

            for (int j=i+1; j<windows.size(); j++) {
                WindowInfo window2 = windows.get(j);
                // Only the first window after i for which isAppWindowType is true is moved; if
                // none follows, the list is left as is for this i.
                if(window2.isAppWindowType()) {
                    windows.remove(window2);
                    windows.add(i, window2);
                    break;
                }
            }
        }
    }

    public static boolean isPopupWindow(View view) {
        // Case-insensitive substring test on the fully qualified class name, so any class whose
        // name contains "popupwindow" in any letter case matches.
        return view.getClass().getName().toLowerCase().contains("PopupWindow".toLowerCase());
    }

    public static boolean isScrollContainerClass(String className) {
        return scrollContainerClasses.contains(className);
    }

    public static List<WindowInfo> getVisibleWindowInfos(Activity activity) {
        // The activity is used only for this null check. An empty list is returned when it or its
        // window manager is missing, or when no shown root window was found.
        if(activity == null || activity.getWindowManager() == null) return Collections.emptyList();
        final List<WindowInfo> windows = ViewUtils.getGlobalWindowInfos();

        if (windows.isEmpty()) return Collections.emptyList();
        ViewUtils.normalizeWindowOffsets(windows);
        ViewUtils.moveAppWindowsFirst(windows);
        return windows;
    }

    public static void normalizeWindowOffsets(List<WindowInfo> windows) {
        // The minimum top and the minimum left are found independently and may come from different
        // windows. With tops 63 and 200 and lefts 0 and 40, the windows end with tops 0 and 137
        // and lefts 0 and 40. An empty list changes nothing.
        int minTop = Integer.MAX_VALUE;
        int minLeft = Integer.MAX_VALUE;

        for (WindowInfo window: windows) {
            if (window.getBounds().top < minTop) {
                minTop = window.getBounds().top;
            }
            if (window.getBounds().left < minLeft) {
                minLeft = window.getBounds().left;
            }
        }

        for (WindowInfo window: windows) {
            // Each Rect returned by getBounds is shifted with offset, so the change shows in later
            // reads only if getBounds returns the stored Rect.
            window.getBounds().offset(-minLeft, -minTop);
        }
    }

    public static boolean isTrackedView(View view) {
        // Compares by identity against each weak reference. A cleared reference yields null and
        // cannot match, because view is non-null past this line.
        if (view == null) return false;
        for (WeakReference userRef : UserX.getMaskedViewRefs()) {
            if (userRef.get() == view) return true;
        }
        return false;
    }
}
