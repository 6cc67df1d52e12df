package app.session;

import java.util.Arrays;

/**
 * Composite key compared by value. values is kept as passed, so changing the array while the key
 * sits in a map changes its hash.
 */
public class IntArrayFloatKey {
    public int[] values;
    public float scale;
    public int primary;
    public int secondary;

    public IntArrayFloatKey(int[] values, float scale, int primary, int secondary) {
        this.values = values;
        this.scale = scale;
        this.primary = primary;
        this.secondary = secondary;
    }

    public boolean equals(Object o) {
        if (this == o) { return true; }
        else if (o != null && IntArrayFloatKey.class == o.getClass()) {
            IntArrayFloatKey pdk = (IntArrayFloatKey)o;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
            if (Float.compare(pdk.scale, this.scale) != 0) { return false; }
            else if (this.primary != pdk.primary) { return false; }
            else if (this.secondary != pdk.secondary) { return false; }
            else { return Arrays.equals(this.values, pdk.values); }
        } else { return false; }
    }

    public int hashCode() {
        int result = Arrays.hashCode(this.values);
        // Both 0.0f and -0.0f hash to 0, which stays consistent with equals because unequal keys
        // may share a hash.
        result = 31 * result + (this.scale != 0.0F ? Float.floatToIntBits(this.scale) : 0);
        result = 31 * result + this.primary;
        result = 31 * result + this.secondary;
        return result;
    }
}
