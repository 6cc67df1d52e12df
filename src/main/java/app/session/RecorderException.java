/*
 * IOException for recorder failures; the four-argument constructor formats tag, timestamp and
 * duration using the default locale.
 */
package app.session;

import java.io.IOException;
import java.util.Locale;

public class RecorderException extends IOException {

    public RecorderException(String message) {
        super(message);
    }

    public RecorderException(String format, String tag, float timestamp, float duration) {
        super(String.format(Locale.getDefault(), format, tag, timestamp, duration));
    }
}
