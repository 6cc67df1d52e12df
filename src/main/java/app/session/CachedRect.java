package app.session;

/**
 * A hidden web element rect with the WebView window location and the time it was cached. Equality
 * and hash are those of the rect, so it can be looked up by the rect's hash.
 */
public class CachedRect {
    private final int[] location;
    private final long timestamp;
    private final IntArrayFloatKey rect;

    public CachedRect(int[] location, long timestamp, IntArrayFloatKey rect) {
        this.location = location;
        this.timestamp = timestamp;
        this.rect = rect;
    }

    public int[] getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public IntArrayFloatKey getRect() {
        return rect;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CachedRect && rect.equals(((CachedRect) o).rect);
    }

    @Override
    public int hashCode() {
        return rect.hashCode();
    }
}
