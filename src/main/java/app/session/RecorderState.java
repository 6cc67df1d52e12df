/*
 * Two recorder states: resumed and paused.
 */
package app.session;

public enum RecorderState {
    RESUME, PAUSE
}
