package app.maps.internal;

import android.os.IInterface;

import mapscore.MapCapabilitiesDelegate;

/**
 * Binder interface notified when the map capabilities change.
 */
public interface OnMapCapabilitiesChangedListener extends IInterface {

    /**
     * Called for code 1 with the delegate read from a strong binder.
     */
    void onMapCapabilitiesChanged(MapCapabilitiesDelegate capabilitiesDelegate);
}
