package pro.userx;

import app.session.EventBatch;
import app.session.GestureType;
import app.session.NativeViewInfo;
import app.session.TimeUtils;

/**
 * An item of the recorder queue. REDRAW events carry only a time; TOUCH events carry the gesture,
 * its points and the touched view (null for a swipe) and are stamped with TimeUtils.now().
 */
public class Event {
    private final EventType type;
    private final long time;
    private final GestureType gesture;
    private final EventBatch batch;
    private final NativeViewInfo viewInfo;

    public Event(EventType type, long time) {
        this.type = type;
        this.time = time;
        this.gesture = null;
        this.batch = null;
        this.viewInfo = null;
    }

    public Event(EventType type, GestureType gesture, EventBatch batch, NativeViewInfo viewInfo) {
        this.type = type;
        this.time = TimeUtils.now();
        this.gesture = gesture;
        this.batch = batch;
        this.viewInfo = viewInfo;
    }

    public EventType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public GestureType getGesture() {
        return gesture;
    }

    public EventBatch getBatch() {
        return batch;
    }

    public NativeViewInfo getViewInfo() {
        return viewInfo;
    }
}
