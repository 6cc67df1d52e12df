/*
 * Immutable holder for a display's pixel width and height plus its density values, set once in the
 * constructor and afterwards only read through the getters.
 */
package app.session;

/**
 * Physical display size in pixels with its density values.
 */
public class DisplaySize {
    private final int width;
    private final int height;
    private final int densityDpi;
    private final float xdpi;
    private final float ydpi;

    /**
     * No check is made on any value, so zero or negative sizes and densities are stored exactly as
     * given.
     */
    public DisplaySize(int width, int height, int densityDpi, float xdpi, float ydpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public float getXdpi() {
        return xdpi;
    }

    public float getYdpi() {
        return ydpi;
    }
}
