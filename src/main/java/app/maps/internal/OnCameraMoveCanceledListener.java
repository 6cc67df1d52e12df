package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface notified when a camera move is canceled.
 */
public interface OnCameraMoveCanceledListener extends IInterface {

    /**
     * Called for code 1, which carries no arguments.
     */
    void onCameraMoveCanceled();
}
