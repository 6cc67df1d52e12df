package app.maps.internal;

import android.location.Location;
import android.os.IInterface;

/**
 * Binder interface receiving clicks on the own location.
 */
public interface OnMyLocationClickListener extends IInterface {

    /**
     * Called for code 1 with the Location read through its CREATOR.
     */
    void onMyLocationClick(Location location);
}
