/*
 * Writes a USER_ATTRIBUTE line with the caller's time: the attribute type and action as enum
 * names, plus the name and the value.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAttributeStreamEvent extends BaseStreamEvent {
    private final UserAttributeType attributeType;
    private final String name;
    private final String value;
    private final UserAttributeAction action;

    public UserAttributeStreamEvent(long time, UserAttributeType attributeType, String name, String value, UserAttributeAction action) {
        super("USER_ATTRIBUTE", time);
        this.attributeType = attributeType;
        this.name = name;
        this.value = value;
        this.action = action;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        // attributeType and action must be non-null because their names are taken here. A null
        // returned by either convert method would fail at this point.
        json.put("attributeType", attributeType.name());
        json.put("name", name);
        json.put("value", value);
        json.put("action", action.name());
    }
}
