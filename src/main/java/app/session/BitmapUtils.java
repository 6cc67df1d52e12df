package app.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

public class BitmapUtils {

    /**
     * Captures the current activity with the recorder's settings. Off the main thread the drawing
     * is posted to the main looper; on it, it runs in place (posting there would deadlock on the
     * latch). Returns a copy, because the shared bitmap is erased by the next recorder capture, or
     * null when there is no activity or nothing was drawn.
     */
    public static Bitmap takeScreenshot() {
        final Activity activity = ActivityService.findCurrentActivity();
        if (activity == null) return null;

        final boolean mainThread = Looper.myLooper() != Looper.getMainLooper();
        final Bitmap shared = ScreenshotUtils.takeScreenshotSafe(ViewUtils.getVisibleWindowInfos(activity), activity,
                UserX.isLogEnabled(), UserX.isBatteryEnabled(), UserX.getVideoQuality(), mainThread, UserX.isRecordingEnabled());
        return shared == null ? null : shared.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable (e.g. an adaptive icon) is drawn
     * into a new bitmap of its intrinsic size, at least 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final int width = Math.max(1, drawable.getIntrinsicWidth());
        final int height = Math.max(1, drawable.getIntrinsicHeight());
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
