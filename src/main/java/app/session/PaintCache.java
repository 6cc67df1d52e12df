package app.session;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Paints shared by every capture. They are never changed after creation.
 */
public class PaintCache {
    private static final Paint blackPaint = newPaint(Color.BLACK);
    private static final Paint blackFillPaint = newPaint(Color.BLACK);
    private static final Paint textPaint = newPaint(Color.WHITE);
    private static final Paint clearPaint = new Paint();

    static {
        // Root pixels: "Keyboard" at this size is about 200px wide, as drawKeyboard centers it.
        textPaint.setTextSize(50F);
        textPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private static Paint newPaint(int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** Masks secure views and hidden web elements. */
    public static Paint getBlackPaint() {
        return blackPaint;
    }

    /** Covers the keyboard area. */
    public static Paint getBlackFillPaint() {
        return blackFillPaint;
    }

    /** White label text. */
    public static Paint getTextPaint() {
        return textPaint;
    }

    /** Makes the drawn area transparent. */
    public static Paint getClearPaint() {
        return clearPaint;
    }
}
