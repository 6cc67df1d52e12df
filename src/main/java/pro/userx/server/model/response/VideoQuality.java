package pro.userx.server.model.response;

/**
 * The value is the largest divisor applied to the screen size of a captured image (the divisor
 * is also capped so images stay at least 250 px wide): HIGH keeps full size.
 */
public enum VideoQuality {
    LOW(5), MEDIUM(2), HIGH(1);

    private final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
