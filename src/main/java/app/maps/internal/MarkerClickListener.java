/*
 * Marker click callback whose boolean result the stub writes back.
 */
package app.maps.internal;

import android.os.IInterface;

public interface MarkerClickListener extends IInterface {
    boolean onMarkerClick(mapscommon.MarkerDelegate marker);
}
