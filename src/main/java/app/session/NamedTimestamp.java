package app.session;

public class NamedTimestamp {
    public long timestamp;
    public long endTimestamp;
    public String name;

    public NamedTimestamp(String eventName, long timestamp) {
        // -1 marks an entry that has no end yet.
        this.endTimestamp = -1;
        this.name = eventName;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setEndTimestamp(long t) {
        this.endTimestamp = t;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }
}
