/*
 * Listens for changes to MediaStore images; for each changed uri it reads the newest row's display
 * name, file path and date added, and reports a TimedEvent to the listener when the name or path
 * contains "screenshot" in any letter case. Only the last uri is remembered, so an immediate
 * repeat is dropped, but a uri seen again after a different one is reported again.
 */
package app.session;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Reports a new MediaStore image whose file name or path contains "screenshot". The same uri is
 * reported once, even when the store notifies it several times.
 */
public class ScreenshotObserver extends ContentObserver {
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };

    private final ContentResolver resolver;
    private final ScreenshotWatcher.ScreenshotListener listener;
    private Uri lastUri = null;

    public ScreenshotObserver(Handler handler, ContentResolver resolver, ScreenshotWatcher.ScreenshotListener listener) {
        super(handler);
        this.resolver = resolver;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // lastUri is updated before the query, so a uri whose query fails, comes back empty or is
        // not a screenshot is also skipped on its next repeated notice.
        if (uri == null || uri.equals(lastUri)) return;
        lastUri = uri;

        // Newest first, so a change reported for the whole collection reads the latest image.
        try (Cursor cursor = resolver.query(uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor or a result with no rows returns without reporting.
            if (cursor == null || !cursor.moveToFirst()) return;

            final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // DATE_ADDED is in seconds.
            final long added = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L;

            if (containsScreenshot(name) || containsScreenshot(path)) {
                UserXLog.debugInfoTagged("ScreenshotObserver", "screenshot detected: " + name);
                // The event carries the added time in ms, the file path (or the display name when
                // DATA is null) and the uri's last path segment.
                listener.onScreenshot(new TimedEvent(added, path != null ? path : name, uri.getLastPathSegment()));
            }
        } catch (SecurityException e) {
            UserXLog.debugError("ScreenshotObserver", "no permission to read images: " + e.getMessage());
        }
    }

    private static boolean containsScreenshot(String value) {
        // Locale.ROOT keeps the lowercasing the same on every device locale, for example a Turkish
        // one, where "I" would otherwise not lower to "i".
        return value != null && value.toLowerCase(Locale.ROOT).contains("screenshot");
    }
}
