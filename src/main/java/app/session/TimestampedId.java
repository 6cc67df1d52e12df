package app.session;

/**
 * Pairs a timestamp with an id; the id is taken from filePath.
 */
public class TimestampedId {

    public final long timestamp;
    public final String id;

    public TimestampedId(long timestamp, String streamName, long fileOffset, String filePath) {
        this.timestamp = timestamp;
        this.id = filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }
}
