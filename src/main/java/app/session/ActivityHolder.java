/*
 * Records one activity as the foreground lookup sees it: the time it was recorded or last
 * confirmed, the activity and its name, whether it came from a resume callback, and window data
 * cached later. All fields are public and mutable.
 */
package app.session;

import android.app.Activity;

public class ActivityHolder {
    public long time;
    /**
     * Null for holders built from resume or pause callbacks; when set, its "paused" field is read
     * by reflection to recheck the activity.
     */
    public Object target; // object enclosing the activity field
    public Activity activity;
    public String activityName;
    public boolean resumed;
    public TripleHolder windowInfo;

    public ActivityHolder(long time, Object target, Activity activity, String activityName, boolean resumed) {
        this.time = time;
        this.target = target;
        this.activity = activity;
        this.activityName = activityName;
        this.resumed = resumed;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWindowInfo(TripleHolder windowInfo) {
        this.windowInfo = windowInfo;
    }

    public String getActivityName() {
        return activityName;
    }

    public Object getTarget() {
        return target;
    }

    public TripleHolder getWindowInfo() {
        return windowInfo;
    }

    public long getTime() {
        return time;
    }

    public boolean isResumed() {
        return resumed;
    }
}
