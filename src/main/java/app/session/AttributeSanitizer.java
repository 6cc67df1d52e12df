package app.session;

/**
 * Checks and trims user attribute names and values before they are streamed.
 */
public class AttributeSanitizer {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /** Cuts the value to at most maxLength characters. */
    public static String truncate(String value, int maxLength) {
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
