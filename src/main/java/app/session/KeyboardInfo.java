package app.session;

/**
 * Soft keyboard height and the root view size it was measured against, in root pixels. A zero
 * keyboard height means no keyboard is shown.
 */
public class KeyboardInfo {
    private static final KeyboardInfo EMPTY = new KeyboardInfo(0, 0, 0);

    private final int keyboardHeight;
    private final int rootHeight;
    private final int rootWidth;

    private KeyboardInfo(int keyboardHeight, int rootHeight, int rootWidth) {
        this.keyboardHeight = keyboardHeight;
        this.rootHeight = rootHeight;
        this.rootWidth = rootWidth;
    }

    public static KeyboardInfo of(int keyboardHeight, int rootHeight, int rootWidth) {
        return new KeyboardInfo(keyboardHeight, rootHeight, rootWidth);
    }

    public static KeyboardInfo empty() {
        return EMPTY;
    }

    public boolean isVisible() {
        return keyboardHeight > 0;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getRootHeight() {
        return rootHeight;
    }

    public int getRootWidth() {
        return rootWidth;
    }
}
