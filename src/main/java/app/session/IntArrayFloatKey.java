/*
 * Value key made of a position array, a scale, and a width and height, whose equals and hashCode
 * both compare the array by content.
 */
package app.session;

import java.util.Arrays;

/**
 * Composite key compared by value. position is kept as passed, so changing the array while the key
 * sits in a map changes its hash.
 */
public class IntArrayFloatKey {
    public int[] position;
    public float scale;
    public int width;
    public int height;

    public IntArrayFloatKey(int[] position, float scale, int width, int height) {
        this.position = position;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    /**
     * Only exact IntArrayFloatKey instances can be equal, never subclasses. Float.compare treats
     * NaN as equal to NaN and 0.0 as different from -0.0.
     */
    public boolean equals(Object o) {
        if (this == o) { return true; }
        else if (o != null && IntArrayFloatKey.class == o.getClass()) {
            IntArrayFloatKey other = (IntArrayFloatKey)o;
            if (Float.compare(other.scale, this.scale) != 0) { return false; }
            else if (this.width != other.width) { return false; }
            else if (this.height != other.height) { return false; }
            else { return Arrays.equals(this.position, other.position); }
        } else { return false; }
    }

    public int hashCode() {
        int result = Arrays.hashCode(this.position);
        // 0.0 and -0.0 both hash to 0 because -0.0F != 0.0F is false, which still agrees with
        // equals.
        result = 31 * result + (this.scale != 0.0F ? Float.floatToIntBits(this.scale) : 0);
        result = 31 * result + this.width;
        result = 31 * result + this.height;
        return result;
    }
}
