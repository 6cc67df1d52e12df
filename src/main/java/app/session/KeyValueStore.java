/*
 * Stores long values under string keys, with a fallback on miss.
 */
package app.session;

public interface KeyValueStore {

    void put(String key, long value);

    long get(String key, long defaultValue);

    void clear();
}
