/*
 * Builds the ACTIVITY line of meta.stream from the caller's time, the activity id and a recorder
 * action. The base class writes type and time, and putFields adds the other two.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.RecorderState;

/**
 * An activity resume (with its id) or pause (no id).
 */
public class ActivityStreamEvent extends BaseStreamEvent {
    private final String activityId;
    private final RecorderState action;

    public ActivityStreamEvent(long time, String activityId, RecorderState action) {
        super("ACTIVITY", time);
        this.activityId = activityId;
        this.action = action;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        // action must be non-null because its enum name is taken.
        json.put("action", action.name());
        json.put("activityId", activityId);
    }
}
