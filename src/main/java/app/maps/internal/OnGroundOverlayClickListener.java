package app.maps.internal;

import android.os.IInterface;

import mapscore.GroundOverlayDelegate;

/**
 * Binder interface receiving ground overlay clicks.
 */
public interface OnGroundOverlayClickListener extends IInterface {

    /**
     * Called for code 1 with the delegate read from a strong binder.
     */
    void onGroundOverlayClick(GroundOverlayDelegate groundOverlayDelegate);
}
