package pro.userx.streaming.events;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event raised by the SDK itself (battery, network, key press, limits...). params may be null.
 */
public class SystemEventStreamEvent extends BaseStreamEvent {
    private final String name;
    private final Map<String, String> params;

    public SystemEventStreamEvent(long time, String name, Map<String, String> params) {
        super("SYSTEM_EVENT", time);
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
