package app.maps.internal;

import android.os.IInterface;

import mapscore.IndoorBuildingDelegate;

/**
 * Binder interface receiving indoor building and level changes.
 */
public interface OnIndoorStateChangeListener extends IInterface {

    /**
     * Called for code 2 with the delegate read from a strong binder.
     */
    void onIndoorLevelActivated(IndoorBuildingDelegate indoorBuildingDelegate);

    void onIndoorBuildingFocused();
}
