package app.maps.internal;

import android.os.IInterface;

import wrapper.ObjectWrapper;

/**
 * Binder interface receiving changes of the own location.
 */
public interface OnMyLocationChangeListener extends IInterface {

    /**
     * Called for code 1, and the location arrives wrapped, not parcelable.
     */
    void onMyLocationChanged(ObjectWrapper location);
}
