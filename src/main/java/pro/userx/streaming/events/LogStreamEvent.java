/*
 * Writes a LOG line with the caller's time and the message. A null message leaves the message key
 * out.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

public class LogStreamEvent extends BaseStreamEvent {
    private final String message;

    public LogStreamEvent(long time, String message) {
        super("LOG", time);
        this.message = message;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("message", message);
    }
}
