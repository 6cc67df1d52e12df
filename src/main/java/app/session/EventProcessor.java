package app.session;

import java.util.concurrent.ArrayBlockingQueue;

import pro.userx.Event;
import pro.userx.EventType;

/**
 * Worker that takes queued touch events and writes them to the stream as TOUCH events. It runs
 * until its thread is interrupted.
 */
public class EventProcessor implements Runnable {
    private final ArrayBlockingQueue<Event> queue;

    public EventProcessor(ArrayBlockingQueue<Event> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Event event = queue.take();
                if (event.getType() == EventType.TOUCH) {
                    try {
                        pushTouch(event);
                    } catch (Exception e) {
                        UserXLog.debugErrorWithThrowable("EventProcessor", "Unable to push touch event!", e);
                    }
                }
            }
        } catch (InterruptedException e) {
            UserXLog.debugInfoTagged("EventProcessor", "event processing stopped");
        }
    }

    /**
     * A swipe carries no view info; its view fields are then null and false.
     */
    private static void pushTouch(Event event) {
        EventBatch batch = event.getBatch();
        NativeViewInfo info = event.getViewInfo();
        StreamingService.pushTouchEvent(batch.firstEvent().getTick(), event.getGesture(), batch.getEvents(),
                info != null ? info.viewTreePath : null,
                info != null ? info.viewTitle : null,
                info != null && info.insideDynamicList,
                false,
                DeviceUtils.getScreenOrientation(UserX.getApplication()));
    }
}
