package app.maps.internal;

import android.os.IInterface;

import mapscore.PolygonDelegate;

/**
 * Binder interface receiving polygon clicks.
 */
public interface OnPolygonClickListener extends IInterface {

    /**
     * Called for code 1 with the delegate read from a strong binder.
     */
    void onPolygonClick(PolygonDelegate polygonDelegate);
}
