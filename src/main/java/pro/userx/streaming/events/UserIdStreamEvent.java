/*
 * Writes a USER_ID line stamped at construction time. A null user id leaves the userId key out.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.TimeUtils;

public class UserIdStreamEvent extends BaseStreamEvent {
    private final String userId;

    public UserIdStreamEvent(String userId) {
        super("USER_ID", TimeUtils.getCurrentTime());
        this.userId = userId;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("userId", userId);
    }
}
