package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import mapsmodel.ProjectionRegion;
import wrapper.ObjectWrapper;

/**
 * Maps geographic points to screen points and back. Screen locations cross as wrapped objects and
 * not as typed values.
 */
public interface ProjectionDelegate extends IInterface {
    /**
     * Returns the visible region for the map's current camera.
     */
    public ProjectionRegion getVisibleRegion();

    /**
     * Converts a {@link LatLng} object into a screen location.
     *
     * @param latLng The geographic point to convert.
     * @return The wrapped screen location of the geographic point.
     */
    public ObjectWrapper toScreenLocation(LatLng latLng);

    /**
     * Converts a screen location to geographic coordinates (latitude and longitude).
     *
     * @param objectWrapper The wrapped screen location to convert.
     * @return A {@link LatLng} object representing the geographic location of the point on the screen.
     */
    public LatLng fromScreenLocation(ObjectWrapper objectWrapper);
}
