package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface notified while the camera moves.
 */
public interface OnCameraMoveListener extends IInterface {

    /**
     * Called for code 1, which carries no arguments.
     */
    void onCameraMove();
}
