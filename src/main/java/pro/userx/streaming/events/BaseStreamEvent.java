package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of meta.stream: {"type":"<EVENT_TYPE>","time":<ms>, ...fields}. Null fields are left
 * out.
 */
public abstract class BaseStreamEvent {
    private final String type;
    private final long time;

    protected BaseStreamEvent(String type, long time) {
        this.type = type;
        this.time = time;
    }

    protected abstract void putFields(JSONObject json) throws JSONException;

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("time", time);
        putFields(json);
        return json.toString();
    }

    /**
     * For logging: the JSON, or the type and the error when it cannot be built.
     */
    public String toJsonSafe() {
        try {
            return toJson();
        } catch (Exception e) {
            return type + " (" + e.getMessage() + ")";
        }
    }
}
