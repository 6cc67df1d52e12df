package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface notified when the camera becomes idle.
 */
public interface OnCameraIdleListener extends IInterface {

    /**
     * Called for code 1, which carries no arguments.
     */
    void onCameraIdle();
}
