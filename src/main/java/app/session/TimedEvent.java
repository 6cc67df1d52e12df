/*
 * Built from a timestamp, a value and an id.
 */
package app.session;

public class TimedEvent {

    public TimedEvent(long timestamp, String value, String id) {
    }
}
