package pro.userx.streaming.events;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.TimeUtils;

/**
 * An event logged by the app, with optional parameters. A time of 0 or less means now.
 */
public class UserEventStreamEvent extends BaseStreamEvent {
    private final String name;
    private final Map<String, String> params;

    public UserEventStreamEvent(long time, String name, Map<String, String> params) {
        super("USER_EVENT", time > 0 ? time : TimeUtils.getCurrentTime());
        this.name = name;
        this.params = params;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("name", name);
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
    }
}
