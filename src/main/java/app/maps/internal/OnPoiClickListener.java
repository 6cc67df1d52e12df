package app.maps.internal;

import android.os.IInterface;

import mapsmodel.PointOfInterest;

/**
 * Binder interface receiving clicks on points of interest.
 */
public interface OnPoiClickListener extends IInterface {

    /**
     * Called for code 1 with the point read through its CREATOR.
     */
    void onPoiClick(PointOfInterest poi);
}
