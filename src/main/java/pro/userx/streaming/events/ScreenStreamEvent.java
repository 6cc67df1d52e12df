package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.TimeUtils;
import pro.userx.server.model.request.DeviceScreenType;

/**
 * A screen change: the screen's class name, its title, its kind and whether the app named it.
 */
public class ScreenStreamEvent extends BaseStreamEvent {
    private final String className;
    private final String title;
    private final DeviceScreenType screenType;
    private final boolean manual;

    public ScreenStreamEvent(String className, String title, DeviceScreenType screenType, boolean manual) {
        super("SCREEN", TimeUtils.getCurrentTime());
        this.className = className;
        this.title = title;
        this.screenType = screenType;
        this.manual = manual;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("className", className);
        json.put("title", title);
        // A screen holder may have no type.
        json.put("screenType", screenType == null ? null : screenType.name());
        json.put("manual", manual);
    }
}
