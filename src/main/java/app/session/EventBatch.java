/*
 * Groups timed touch points under an index with a ready flag; equals and hashCode use only the
 * index, so batches with equal indexes collide in sets and maps whatever their events.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;

public class EventBatch {
    public int index;
    public List<TimedPoint> events;
    public boolean ready = false;

    /**
     * Leaves events null, so hasEvents is false and isSingleEvent true until setEvents is called.
     */
    public EventBatch() { }

    public EventBatch(int index) {
        this.index = index;
        events = new ArrayList<>();
    }

    public EventBatch(int index, TimedPoint event) {
        this.index = index;
        events = new ArrayList<>();
        events.add(event);
    }

    public TimedPoint firstEvent() {
        // Throws on an empty or null list, so callers check hasEvents first.
        return events.get(0);
    }

    public void addEvent(final int x, final int y, long time) {
        events.add(new TimedPoint(x, y, time));
    }

    public void setEvents(List<TimedPoint> events) {
        this.events = events;
    }

    public void setSkipped(boolean skipped) {
    }

    public List<TimedPoint> getEvents() {
        return events;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean hasEvents() {
        return events != null && !events.isEmpty();
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || EventBatch.class != obj.getClass()) return false;

        EventBatch that = (EventBatch) obj;
        return index == that.index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    public boolean isSingleEvent() {
        // A null list counts as a single event.
        return events == null || events.size() == 1;
    }
}
