package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.TimeUtils;

/**
 * An uncaught exception: its message (may be null), its stack trace and the SDK report tag.
 */
public class CrashStreamEvent extends BaseStreamEvent {
    private final String message;
    private final String stackTrace;
    private final String reportTag;

    public CrashStreamEvent(String message, String stackTrace, String reportTag) {
        super("CRASH", TimeUtils.getCurrentTime());
        this.message = message;
        this.stackTrace = stackTrace;
        this.reportTag = reportTag;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("message", message);
        json.put("stackTrace", stackTrace);
        json.put("reportTag", reportTag);
    }
}
