package pro.userx;

/**
 * A queued recorder event: a finished touch gesture or a request to capture a frame.
 */
public enum EventType {
    TOUCH, REDRAW
}
