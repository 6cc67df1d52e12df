package app.session;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Attached to the EditTexts while the keyboard is shown. Each typed change (or a key press in a
 * WebView) postpones the next capture briefly, so it shows the text once the keystroke is drawn.
 */
public class KeyboardTextWatcher implements TextWatcher {
    private static final long CAPTURE_DELAY_MILLIS = 300L;

    public KeyboardTextWatcher() {
    }

    public static void notifyKeyDown() {
        try {
            UserX.getInstance().getScreenRecorder().delayCaptureUntil(TimeUtils.now() + CAPTURE_DELAY_MILLIS);
        } catch (Exception e) {
            UserXLog.debugException("KeyboardTextWatcher", e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyKeyDown();
    }
}
