/*
 * Click callback that returns a boolean to whoever invoked it.
 */
package app.maps.internal;

import android.os.IInterface;

public interface OnMyLocationButtonClickListener extends IInterface {
    public boolean onMyLocationButtonClick();
}
