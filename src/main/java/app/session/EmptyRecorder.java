package app.session;

import pro.userx.Event;

/**
 * Recorder that records nothing. Every hook is empty, and findFrame always returns null, so
 * callers must handle null.
 */
public class EmptyRecorder extends AbstractRecorder {

    public EmptyRecorder() {
        super(false);
    }

    @Override
    public void start2() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onFrame(long tick) {

    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    @Override
    public Event findFrame(long tick) {
        return null;
    }

}
