package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface of the info window drag listener. No call on it is made from this side.
 */
public interface OnInfoWindowDragListener extends IInterface {
}
