package app.maps.internal;

import android.os.IInterface;

import mapscore.PolylineDelegate;

/**
 * Binder interface receiving polyline clicks.
 */
public interface OnPolylineClickListener extends IInterface {

    /**
     * Called for code 1 with the delegate read from a strong binder.
     */
    void onPolylineClick(PolylineDelegate polylineDelegate);
}
