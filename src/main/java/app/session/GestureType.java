/*
 * The three kinds of touch gesture: tap, long tap and swipe.
 */
package app.session;

public enum GestureType {
    TAP,
    LONG_TAP,
    SWIPE;
}
