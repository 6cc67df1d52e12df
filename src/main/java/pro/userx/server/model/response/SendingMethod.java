package pro.userx.server.model.response;

import java.util.Locale;

import app.session.UserXLog;

/**
 * When sessions may be uploaded: on any network, or on Wi-Fi only.
 */
public enum SendingMethod {
    ANY, WIFI;

    /**
     * Case-insensitive; null or an unknown name gives ANY.
     */
    public static SendingMethod parse(String value) {
        if (value != null) {
            try {
                return valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                UserXLog.debugInfoTagged("SendingMethod", "unknown sending method: " + value);
            }
        }
        return ANY;
    }
}
