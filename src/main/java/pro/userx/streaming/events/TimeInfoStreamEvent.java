package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relates the device clock to the synced time: time is the synced time, timeOffset its difference
 * from systemTime.
 */
public class TimeInfoStreamEvent extends BaseStreamEvent {
    private final long systemTime;
    private final long timeOffset;

    public TimeInfoStreamEvent(long systemTime, long timeOffset, long currentTime) {
        super("TIME_INFO", currentTime);
        this.systemTime = systemTime;
        this.timeOffset = timeOffset;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("systemTime", systemTime);
        json.put("timeOffset", timeOffset);
    }
}
