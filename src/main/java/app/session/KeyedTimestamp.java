/*
 * Pairs a string key with a timestamp; both fields are final, so an instance never changes after
 * construction.
 */
package app.session;

public class KeyedTimestamp {
    private final String key;
    private final long timestamp;

    // the flag is accepted but not stored
    public KeyedTimestamp(String key, boolean flag, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
