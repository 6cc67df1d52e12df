package app.session;

public class CaptureSettings {
    /** Set by setCaptureDelay. */
    public static long delayMillis;
}
