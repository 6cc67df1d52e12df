package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface told once the map has finished loading.
 */
public interface OnMapLoadedCallback extends IInterface {

    /**
     * Called for code 1, which carries no arguments.
     */
    void onMapLoaded();
}
