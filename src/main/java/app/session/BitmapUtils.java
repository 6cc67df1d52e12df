package app.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BitmapUtils {

    /**
     * Captures the current activity with the recorder's settings, on the main thread: a call from
     * another thread waits for it there. Returns a copy, because the recorder draws into and erases
     * the shared bitmap on its own thread (both hold the same lock), or null when there is no
     * activity or nothing was drawn.
     */
    public static Bitmap takeScreenshot() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final FutureTask<Bitmap> onMain = new FutureTask<>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return takeScreenshot();
                }
            });
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                return onMain.get();
            } catch (Exception e) {
                UserXLog.debugException("BitmapUtils", e);
                return null;
            }
        }
        final Activity activity = ActivityService.findCurrentActivity();
        if (activity == null) return null;

        synchronized (ScreenshotUtils.class) {
            final Bitmap shared = ScreenshotUtils.takeScreenshotSafe(ViewUtils.getVisibleWindowInfos(activity), activity,
                    UserX.isKeyboardMaskingEnabled(), UserX.isWatermarkEnabled(), UserX.getVideoQuality(), false, UserX.isSecureWindowMaskingEnabled());
            return shared == null ? null : shared.copy(Bitmap.Config.ARGB_8888, false);
        }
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
