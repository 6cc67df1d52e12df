/*
 * Pushes user events into the stream and keeps a counter and a sending flag in static atomics that
 * every caller shares. The first background event while the flag is clear also pushes a time-info
 * event; clearSending arms that again.
 */
package app.session;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.server.model.request.ClientParamsRequest;

public class UserEventsService {

    public static final AtomicInteger counter = new AtomicInteger(0);
    public static final AtomicBoolean sending = new AtomicBoolean(false);

    public static void clearSending() {
        sending.set(false);
    }

    public UserEventsService() {}

    public static void writeBackgroundEvent(ClientParamsRequest request) {
        UserXLog.debugInfoTagged("UserEventsService", "write background event (firstArg: " + request.getName() + ")");

        StreamingService.pushUserEvent(request.getName(), request.getParams());

        // compareAndSet lets just one caller, even among concurrent ones, push time info until
        // clearSending resets the flag.
        if (sending.compareAndSet(false, true)) {
            StreamingService.pushTimeInfoEvent();
        }
    }

    public static void resetCounter() {
        counter.set(0);
    }

    public static int getCounter() {
        return counter.get();
    }

    public static void incrementCounter() {
        counter.incrementAndGet();
    }
}
