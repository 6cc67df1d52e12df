package app.maps.internal;

import android.os.IInterface;

import mapscore.CircleDelegate;

/**
 * Binder interface receiving circle clicks.
 */
public interface OnCircleClickListener extends IInterface {

    /**
     * Called for code 1 with the delegate read from a strong binder.
     */
    void onCircleClick(CircleDelegate circleDelegate);
}
