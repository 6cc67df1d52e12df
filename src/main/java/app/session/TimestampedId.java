package app.session;

/**
 * Pairs a timestamp with an id; the id is taken from ownerId.
 */
public class TimestampedId {

    public final long timestamp;
    public final String id;

    public TimestampedId(long timestamp, String viewId, long drawingId, String ownerId) {
        this.timestamp = timestamp;
        this.id = ownerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }
}
