package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Switches for map UI controls and gestures. Each is-getter pairs with a setter of the same
 * feature. Only the setters declare RemoteException, so callers of a getter need not catch it, but
 * callers of a setter must.
 */
public interface UiSettingsDelegate extends IInterface {
    /**
     * Returns whether or not the compass is enabled.
     *
     * @return {@code true} if the compass is enabled; {@code false} if it is not.
     */
    public boolean isCompassEnabled();

    /**
     * Sets whether or not the compass is enabled.
     *
     * @param enabled {@code true} to enable the compass; {@code false} to disable it.
     */
    public void setCompassEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not rotation is enabled.
     *
     * @return {@code true} if rotation is enabled.
     */
    public boolean isRotateGesturesEnabled();

    /**
     * Sets whether or not rotation is enabled.
     *
     * @param enabled {@code true} to enable rotation; {@code false} to disable rotation.
     */
    public void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not scrolling is enabled.
     *
     * @return {@code true} if scrolling is enabled.
     */
    public boolean isScrollGesturesEnabled();

    /**
     * Sets whether or not scrolling is enabled.
     *
     * @param enabled {@code true} to enable scrolling; {@code false} to disable scrolling.
     */
    public void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not tilting is enabled.
     *
     * @return {@code true} if tilting is enabled.
     */
    public boolean isTiltGesturesEnabled();

    /**
     * Sets whether or not tilting is enabled.
     *
     * @param enabled {@code true} to enable tilting; {@code false} to disable tilting.
     */
    public void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not the my-location button is enabled.
     *
     * @return {@code true} if the my-location button is enabled, {@code false} if not.
     */
    public boolean isMyLocationButtonEnabled();

    /**
     * Enables or disables the my-location button.
     *
     * @param enabled {@code true} to enable the my-location button, {@code false} to disable it.
     */
    public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    /**
     * Gets whether the zoom controls are enabled.
     *
     * @return {@code true} if the zoom controls are enabled.
     */
    public boolean isZoomControlsEnabled();

    /**
     * Enables or disables the zoom controls.
     *
     * @param enabled {@code true} to enable the zoom controls; {@code false} to disable it.
     */
    public void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not zooming is enabled.
     *
     * @return {@code true} if zooming is enabled.
     */
    public boolean isZoomGesturesEnabled();

    /**
     * Sets whether or not zooming is enabled.
     *
     * @param enabled {@code true} to enable zooming; {@code false} to disable zooming.
     */
    public void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns whether or not the map toolbar is enabled.
     *
     * @return {@code true} if the map toolbar is enabled.
     */
    public boolean isMapToolbarEnabled();

    /**
     * Sets whether or not the map toolbar is enabled.
     *
     * @param enabled {@code true} to enable the map toolbar; {@code false} to disable it.
     */
    public void setMapToolbarEnabled(boolean enabled) throws RemoteException;
}
