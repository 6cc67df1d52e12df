/*
 * Writes the IMAGE line of meta.stream with the caller's timestamp and the orientation's enum
 * name.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.ScreenOrientation;

/**
 * A captured frame; time is the image's timestamp in screens.bin.
 */
public class ImageStreamEvent extends BaseStreamEvent {
    private final ScreenOrientation orientation;

    public ImageStreamEvent(long time, ScreenOrientation orientation) {
        super("IMAGE", time);
        this.orientation = orientation;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        // orientation must be non-null, and only its enum name is written.
        json.put("orientation", orientation.name());
    }
}
