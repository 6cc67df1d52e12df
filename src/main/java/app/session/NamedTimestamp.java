/*
 * Pairs a name with a timestamp and a duration limit that is filled in later through
 * setDurationLimit; nothing here validates either value.
 */
package app.session;

public class NamedTimestamp {
    public long timestamp;
    public long durationLimit;
    public String name;

    public NamedTimestamp(String name, long timestamp) {
        // -1 marks an entry whose limit is not computed yet.
        this.durationLimit = -1;
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setDurationLimit(long limit) {
        this.durationLimit = limit;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDurationLimit() {
        return durationLimit;
    }
}
