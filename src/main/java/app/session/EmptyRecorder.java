/*
 * A recorder that does nothing: it passes false to the AbstractRecorder constructor, ignores every
 * call, and findFrame returns null for any tick, so callers must handle null.
 */
package app.session;

import pro.userx.Event;

public class EmptyRecorder extends AbstractRecorder {

    public EmptyRecorder() {
        super(false);
    }

    @Override
    public void onFrameDrawn() {

    }

    @Override
    public void requestCapture() {

    }

    @Override
    public void delayCaptureUntil(long time) {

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
