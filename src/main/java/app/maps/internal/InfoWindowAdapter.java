/*
 * Given a marker, returns a wrapped view for the whole info window or just its contents.
 */
package app.maps.internal;

import android.os.IInterface;

import dynamic.ObjectWrapper;
import mapbinder.MarkerDelegate;

public interface InfoWindowAdapter extends IInterface {
    public ObjectWrapper getInfoWindow(MarkerDelegate markerDelegate);

    public ObjectWrapper getInfoContents(MarkerDelegate markerDelegate);
}
