/*
 * Declares the binder interface for a map: camera moves, shape and overlay creation, display
 * settings, state queries and listener registration. Camera changes are passed as ObjectWrapper
 * values, the type CameraUpdateFactoryDelegate returns, and callbacks such as MarkerClickListener
 * and ResultCallback extend IInterface so events can come back across the binder. Every void
 * method declares RemoteException and no value-returning method does, so callers must handle that
 * checked exception only on the void methods.
 */
package app.maps.internal;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GoogleMapDelegate extends IInterface {
    void setOnMapLoadedCallback(OnMapLoadedCallback loadCallback) throws RemoteException;

    /**
     * Three animate variants take the same camera update type. This one adds a duration in
     * milliseconds and a ResultCallback, which offers onFinish and onError.
     * animateCameraWithCallback drops the duration, and animateCameraWithoutCallback drops both.
     */
    void animateCamera(wrapper.ObjectWrapper cameraUpdate, int durationMs, ResultCallback cb) throws RemoteException;

    void animateCameraWithCallback(wrapper.ObjectWrapper cameraUpdateWrapper, ResultCallback cb) throws RemoteException;

    /**
     * Each add method takes an options object for its shape and returns a delegate of the matching
     * type for the added item.
     */
    mapscommon.GroundOverlayDelegate addGroundOverlay(mapoptions.GroundOverlayOptions groundOverlayOptions);

    mapscommon.CircleDelegate addCircle(mapoptions.CircleOptions circleOptions);

    mapscommon.PolylineDelegate addPolyline(mapoptions.PolylineOptions polylineOptions);

    mapscommon.PolygonDelegate addPolygon(mapoptions.PolygonOptions polygonOptions);

    mapscommon.TileOverlayDelegate addTileOverlay(mapoptions.TileOverlayOptions tileOptions);

    mapscommon.IndoorBuildingDelegate getIndoorBuilding();

    void clear() throws RemoteException;

    mapscommon.MapCapabilitiesDelegate getMapCapabilities();

    CameraPosition getCameraPosition();

    UiSettingsDelegate getUiSettings();

    Location getMyLocation();

    ProjectionDelegate getProjection();

    /**
     * Map type is exchanged as a plain int, here and in setMapType.
     */
    int getMapType();

    float getMaxZoomLevel();

    float getMinZoomLevel();

    mapscommon.MarkerDelegate addMarker(mapoptions.MarkerOptions options);

    void setLocationSource(LocationSource locationSource) throws RemoteException;

    void setContentDescription(String contentDescription) throws RemoteException;

    boolean isBuildingsEnabled();

    boolean isMyLocationEnabled();

    /**
     * setMapStyle and setIndoorEnabled are the only setters that return a boolean rather than
     * void.
     */
    boolean setMapStyle(mapoptions.MapStyleOptions mapStyleOptions);

    void setBuildingsEnabled(boolean buildingsEnabled) throws RemoteException;

    boolean setIndoorEnabled(boolean indoorEnabled);

    void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) throws RemoteException;

    boolean isTrafficEnabled();

    boolean isIndoorEnabled();

    /**
     * Applies a wrapped camera update, the same type the animate methods take, with no duration or
     * callback parameter.
     */
    void moveCamera(wrapper.ObjectWrapper cameraUpdate) throws RemoteException;

    void onLowMemory() throws RemoteException;

    /**
     * Zoom preferences are floats, set separately through setMinZoomPreference and
     * setMaxZoomPreference below.
     */
    void resetMinMaxZoomPreference() throws RemoteException;

    void setMapType(int mapType) throws RemoteException;

    void setMaxZoomPreference(float zoom) throws RemoteException;

    void setMinZoomPreference(float zoom) throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setLatLngBoundsForCameraTarget(LatLngBounds bounds) throws RemoteException;

    /**
     * Each listener setter below takes one listener of its own callback type.
     */
    void setOnMarkerClickListener(MarkerClickListener onMarkerClickListener) throws RemoteException;

    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) throws RemoteException;

    void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) throws RemoteException;

    void setOnCameraMoveListener(OnCameraMoveListener onCameraMoveListener) throws RemoteException;

    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

    void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener onCameraMoveCanceledListener) throws RemoteException;

    void setOnPolylineClickListener(OnPolylineClickListener onPolylineClickListener) throws RemoteException;

    /**
     * Padding is given as four ints in left, top, right, bottom order.
     */
    void setPadding(int left, int top, int right, int bottom) throws RemoteException;

    void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) throws RemoteException;

    void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) throws RemoteException;

    void setOnCircleClickListener(OnCircleClickListener circleClickListener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener onInfoWindowLongClickListener) throws RemoteException;

    void setOnInfoWindowCloseListener(OnInfoWindowCloseListener onInfoWindowCloseListener) throws RemoteException;

    void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException;

    void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    void setOnMarkerDragListener(OnMarkerDragListener onMarkerDragListener) throws RemoteException;

    void setOnInfoWindowDragListener(OnInfoWindowDragListener onInfoWindowDragListener) throws RemoteException;

    void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

    void setOnIndoorStateChangeListener(OnIndoorStateChangeListener onIndoorStateChangeListener) throws RemoteException;

    void setOnPoiClickListener(OnPoiClickListener onPoiClickListener) throws RemoteException;

    void setOnMyLocationClickListener(OnMyLocationClickListener onMyLocationClickListener) throws RemoteException;

    void setOnPolygonClickListener(OnPolygonClickListener onPolygonClickListener) throws RemoteException;

    void setOnMapCapabilitiesChangedListener(OnMapCapabilitiesChangedListener onMapCapabilitiesChangedListener) throws RemoteException;

    void animateCameraWithoutCallback(wrapper.ObjectWrapper cameraUpdate) throws RemoteException;

    /**
     * The bitmap is passed as an ObjectWrapper, the same wrapping used for camera updates,
     * alongside the SnapshotReadyCallback.
     */
    void snapshot(SnapshotReadyCallback snapshotReadyCallback, wrapper.ObjectWrapper bitmap) throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;
}
