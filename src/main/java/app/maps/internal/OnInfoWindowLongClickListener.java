package app.maps.internal;

import android.os.IInterface;

import mapscore.MarkerDelegate;

/**
 * Binder interface receiving long clicks on info windows.
 */
public interface OnInfoWindowLongClickListener extends IInterface {

    /**
     * Called for code 1 with the marker read from a strong binder.
     */
    void onInfoWindowLongClick(MarkerDelegate markerDelegate);
}
