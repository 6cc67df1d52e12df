package app.maps.internal;

import android.os.IInterface;

import mapscore.MarkerDelegate;

/**
 * Binder interface notified when an info window closes.
 */
public interface OnInfoWindowCloseListener extends IInterface {

    /**
     * Called for code 1 with the marker read from a strong binder.
     */
    void onInfoWindowClose(MarkerDelegate markerDelegate);
}
