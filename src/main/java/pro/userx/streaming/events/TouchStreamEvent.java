/*
 * Serializes a finished gesture as the TOUCH line of meta.stream. The gesture and the orientation
 * are written as enum names, the points as an array, and the view path, title and both flags as
 * plain keys.
 */
package pro.userx.streaming.events;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.GestureType;
import app.session.TimedPoint;
import pro.userx.server.model.request.ScreenOrientation;

/**
 * A finished gesture with its points and the touched view (path and title are null for a swipe).
 */
public class TouchStreamEvent extends BaseStreamEvent {
    private final GestureType gesture;
    private final List<TimedPoint> points;
    private final String path;
    private final String title;
    private final boolean listView;
    private final boolean reactNative;
    private final ScreenOrientation orientation;

    public TouchStreamEvent(long time, GestureType gesture, List<TimedPoint> points, String path, String title, boolean listView, boolean reactNative, ScreenOrientation orientation) {
        super("TOUCH", time);
        this.gesture = gesture;
        this.points = points;
        this.path = path;
        this.title = title;
        this.listView = listView;
        this.reactNative = reactNative;
        this.orientation = orientation;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        // gesture and orientation must be non-null, since their names are taken.
        json.put("gesture", gesture.name());
        JSONArray array = new JSONArray();
        // Points keep their list order, and each one is written through its own toJson. An empty
        // list gives an empty array.
        for (TimedPoint p : points) {
            array.put(p.toJson());
        }
        json.put("points", array);
        // For a swipe, path and title are null, so both keys drop out of the line.
        json.put("path", path);
        json.put("title", title);
        json.put("listView", listView);
        json.put("reactNative", reactNative);
        json.put("orientation", orientation.name());
    }
}
