package app.maps.internal;

import android.os.IInterface;

import mapscore.MarkerDelegate;

/**
 * Binder interface receiving info window clicks.
 */
public interface OnInfoWindowClickListener extends IInterface {

    /**
     * Called for code 1 with the marker read from a strong binder.
     */
    void onInfoWindowClick(MarkerDelegate markerDelegate);
}
