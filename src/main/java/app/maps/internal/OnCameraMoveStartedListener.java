package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface notified when a camera move starts.
 */
public interface OnCameraMoveStartedListener extends IInterface {

    /**
     * Receives the int read for code 1, unchanged.
     */
    void onCameraMoveStarted(int reason);
}
