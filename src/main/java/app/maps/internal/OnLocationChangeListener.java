package app.maps.internal;

import android.os.IInterface;

/**
 * Binder interface of the listener a location source is handed (code 1 of the location source).
 * No call on it is made from this side.
 */
public interface OnLocationChangeListener extends IInterface {
}
