/*
 * Receives a marker delegate when a drag starts, as it moves, and when it ends.
 */
package app.maps.internal;

import android.os.IInterface;

import mapbinder.MarkerDelegate;

public interface OnMarkerDragListener extends IInterface {
    public void onMarkerDragStart(MarkerDelegate markerDelegate);

    public void onMarkerDrag(MarkerDelegate markerDelegate);

    public void onMarkerDragEnd(MarkerDelegate markerDelegate);
}
