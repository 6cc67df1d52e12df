/*
 * Tells whether a fragment transition may still be animating by tracking the top fragment of the
 * current activity's support fragment manager, reached through reflection. updateFragmentManager
 * must run for an activity before the check can return anything but false, and it clears the
 * stored state first. Each check re-reads the last fragment in getFragments, stamps the time when
 * that fragment changes, and compares the elapsed time with a duration limit cached on the stamp.
 * All state is static, so only one activity's manager is tracked at a time.
 */
package app.session;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;

public class FragmentsService {
    /**
     * Fallback limit in milliseconds, used when getAnimationDuration finds no duration; it is not
     * final, so code in the package can change it.
     */
    static long defaultTransitionMillis = 150;
    private static Object fragmentManager;

    private static NamedTimestamp topFragmentEntry;

    public static Object getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Clears first so that a failed lookup cannot leave the previous activity's manager or top
     * fragment in place.
     */
    public static void updateFragmentManager(Activity activity) {
        clear();

        Object result = ReflectionUtils.invokeMethod(activity, "getSupportFragmentManager");
        if (result == null) {
            clear();
            return;
        }

        fragmentManager = result;
    }

    public static void clear() {
        topFragmentEntry = null;
        fragmentManager = null;

        UserXLog.debugInfoTagged("FragmentsService", "clear fragments data holder");
    }

    /**
     * findTopFragment must run first because it refreshes topFragmentEntry. Returns true while
     * the time since the top fragment changed is below its animation duration, or below 150 ms if none
     * is found. That limit is computed once per holder; -1 means not yet computed. Example: a
     * change 100 ms ago with a 300 ms animation gives a limit of 400, so true.
     */
    public static boolean isFragmentTransitionRunning(Activity activity) {
        Object fragment = findTopFragment();

        if (topFragmentEntry == null) {
            return false;
        }
        final long now = System.currentTimeMillis();
        final long elapsed = now - topFragmentEntry.getTimestamp();
        long limit = topFragmentEntry.getDurationLimit();
        if (limit == -1) {
            limit = getAnimationDuration(fragment, activity);
            if (limit == -1) {
                limit = defaultTransitionMillis;
            }
            topFragmentEntry.setDurationLimit(limit);
        }

        return elapsed < limit;
    }

    private static Object findTopFragment() {
        if (fragmentManager == null) {
            return null;
        }

        Object result = ReflectionUtils.invokeMethod(fragmentManager, "getFragments");
        if (!(result instanceof List)) {
            return null;
        }

        final List<?> fragments = (List<?>) result;

        // An empty list returns null but keeps the old entry, so the check still measures from the
        // last recorded change.
        if (fragments.isEmpty()) {
            return null;
        }

        Object f = fragments.get(fragments.size() - 1);

        // Changes are detected by comparing toString text rather than references; the timestamp
        // resets only when that text differs.
        String s = f.toString();
        boolean reset = true;
        if (topFragmentEntry != null) {
            reset = !topFragmentEntry.getName().equals(s);
        }

        if (reset) {
            topFragmentEntry = new NamedTimestamp(s, System.currentTimeMillis());
        }

        return f;
    }

    /**
     * First reads the running animation on the fragment's mView field; failing that, it loads the
     * animation resource id in mAnimationInfo.mNextAnim. Either duration found gets 100 ms added,
     * so a 250 ms animation gives 350. The result is -1 when neither source yields a duration,
     * including when a lookup or resource load throws, because those exceptions are swallowed.
     */
    private static long getAnimationDuration(Object fragment, Activity activity) {
        long duration = -1;

        try {
            final View v = (View) ReflectionUtils.getFieldValue("mView", fragment);
            if (v != null && v.getAnimation() != null) {
                duration = v.getAnimation().getDuration();
            }
        } catch (Exception e) {
        }

        // try second approach to find duration
        if (duration == -1) {
            if (fragment == null) {
                return duration;
            }
            try {
                Object mAnimationInfo = ReflectionUtils.getFieldValue("mAnimationInfo", fragment);
                if (mAnimationInfo == null) {
                    return duration;
                }
                Object nextAnimResId = ReflectionUtils.getFieldValue("mNextAnim", mAnimationInfo);
                if (nextAnimResId != null && activity != null) {
                    Animation nextAnim = AnimationUtils.loadAnimation(activity, (Integer) nextAnimResId);
                    duration = nextAnim.getDuration() + 100;
                }
            } catch (Exception ignored) {
            }
            return duration;
        }

        return duration + 100;
    }
}
