/*
 * Client side of the map delegate binder interface. Each method writes its arguments into a parcel
 * from obtainParcel, sends it with transact under a fixed transaction code, and decodes the reply.
 * Private helpers carry the repeated shapes: call discards the reply, setListener and setFlag send
 * one interface or one boolean, readFlag and readBinder decode one int or one binder, and add
 * sends the options for a new map object. Each reply is recycled once its value is read. Returned
 * binders become typed delegates through asInterface or a local-interface check.
 */
package app.maps.internal;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import mapscore.ParcelUtil;
import mapscore.ParcelableProxy;
import wrapper.ObjectWrapper;

/**
 * Proxy for the delegate corresponding to {@link GoogleMapDelegate}. Codes and argument order are
 * those of IGoogleMapDelegate in play-services-maps 19.0.0; animateCameraWithoutCallback is
 * animateCamera without a callback (5). The remote side has no info window drag listener; info
 * windows drag with their marker, so setOnInfoWindowDragListener sets the marker drag listener
 * (31).
 */
public final class GoogleMapDelegateProxy extends ParcelableProxy implements GoogleMapDelegate {

    /**
     * The descriptor string is handed to the superclass and names the remote interface these codes
     * belong to.
     */
    public GoogleMapDelegateProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    /**
     * Sends a call whose reply holds nothing past the exception header.
     */
    private void call(int code, Parcel parcel) {
        // Only replies are recycled here; methods that need a value from the reply read it
        // themselves before recycling.
        transact(code, parcel).recycle();
    }

    /**
     * Used for anything that crosses as one strong interface: listeners and callbacks, and also
     * the wrapped camera updates in moveCamera and animateCameraWithoutCallback.
     */
    private void setListener(int code, IInterface listener) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeStrongInterface(parcel, listener);
        call(code, parcel);
    }

    private void setFlag(int code, boolean enabled) {
        Parcel parcel = obtainParcel();
        // Booleans cross as ints: true is 1 and false is 0.
        parcel.writeInt(enabled ? 1 : 0);
        call(code, parcel);
    }

    private boolean readFlag(int code, Parcel parcel) {
        Parcel reply = transact(code, parcel);
        // Any nonzero int reads as true, and the value is copied out before the reply goes back to
        // the pool.
        final boolean flag = reply.readInt() != 0;
        reply.recycle();
        return flag;
    }

    private IBinder readBinder(int code, Parcel parcel) {
        Parcel reply = transact(code, parcel);
        // The binder may be null; getUiSettings and getProjection check for that before wrapping
        // it.
        final IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }

    /**
     * Adds a map object described by options and returns the binder of its handle.
     */
    private IBinder add(int code, Parcelable options) {
        Parcel parcel = obtainParcel();
        // The options object is the whole payload; the caller turns the returned binder into the
        // typed handle.
        ParcelUtil.writeParcelable(parcel, options);
        return readBinder(code, parcel);
    }

    @Override
    public void setOnMapLoadedCallback(OnMapLoadedCallback loadCallback) {
        setListener(42, loadCallback);
    }

    @Override
    public void animateCamera(ObjectWrapper cameraUpdate, int durationMs, ResultCallback cb) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeStrongInterface(parcel, cameraUpdate);
        // Argument order is update, then duration, then callback; the remote side reads them in
        // that order, so swapping them breaks the call.
        parcel.writeInt(durationMs);
        ParcelUtil.writeStrongInterface(parcel, cb);
        call(7, parcel);
    }

    @Override
    public void animateCameraWithCallback(ObjectWrapper cameraUpdateWrapper, ResultCallback cb) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeStrongInterface(parcel, cameraUpdateWrapper);
        ParcelUtil.writeStrongInterface(parcel, cb);
        // Same as animateCamera without the duration, under code 6.
        call(6, parcel);
    }

    @Override
    public mapscommon.GroundOverlayDelegate addGroundOverlay(mapoptions.GroundOverlayOptions groundOverlayOptions) {
        // The add methods differ only in the code and in which asInterface wraps the reply's
        // binder.
        return mapscommon.GroundOverlayDelegate.asInterface(add(12, groundOverlayOptions));
    }

    @Override
    public mapscommon.CircleDelegate addCircle(mapoptions.CircleOptions circleOptions) {
        return mapscommon.CircleDelegate.asInterface(add(35, circleOptions));
    }

    @Override
    public mapscommon.PolylineDelegate addPolyline(mapoptions.PolylineOptions polylineOptions) {
        return mapscommon.PolylineDelegate.asInterface(add(9, polylineOptions));
    }

    @Override
    public mapscommon.PolygonDelegate addPolygon(mapoptions.PolygonOptions polygonOptions) {
        return mapscommon.PolygonDelegate.asInterface(add(10, polygonOptions));
    }

    @Override
    public mapscommon.TileOverlayDelegate addTileOverlay(mapoptions.TileOverlayOptions tileOptions) {
        return mapscommon.TileOverlayDelegate.asInterface(add(13, tileOptions));
    }

    @Override
    public mapscommon.IndoorBuildingDelegate getIndoorBuilding() {
        // An empty parcel: the call takes no arguments and only returns a binder.
        return mapscommon.IndoorBuildingDelegate.asInterface(readBinder(44, obtainParcel()));
    }

    @Override
    public void clear() {
        call(14, obtainParcel());
    }

    @Override
    public mapscommon.MapCapabilitiesDelegate getMapCapabilities() {
        // Same no-argument, binder-returning shape as getIndoorBuilding, under code 109.
        return mapscommon.MapCapabilitiesDelegate.asInterface(readBinder(109, obtainParcel()));
    }

    @Override
    public CameraPosition getCameraPosition() {
        Parcel reply = transact(1, obtainParcel());
        // Decoded with the CameraPosition creator before the reply is recycled.
        final CameraPosition position = ParcelUtil.readParcelable(reply, CameraPosition.CREATOR);
        reply.recycle();
        return position;
    }

    @Override
    public UiSettingsDelegate getUiSettings() {
        IBinder binder = readBinder(25, obtainParcel());
        // No binder from the remote side means no settings object.
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns the object itself when the binder lives in this process;
        // only a remote binder gets a new proxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        return local instanceof UiSettingsDelegate ? (UiSettingsDelegate) local : new UiSettingsDelegateProxy(binder);
    }

    @Override
    public Location getMyLocation() {
        Parcel reply = transact(23, obtainParcel());
        final Location location = ParcelUtil.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }

    @Override
    public ProjectionDelegate getProjection() {
        // Same null check and local-or-proxy choice as getUiSettings, for the projection
        // interface.
        IBinder binder = readBinder(26, obtainParcel());
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
        return local instanceof ProjectionDelegate ? (ProjectionDelegate) local : new ProjectionDelegateProxy(binder);
    }

    @Override
    public int getMapType() {
        Parcel reply = transact(15, obtainParcel());
        // The map type comes back as the raw int, with no mapping on this side.
        final int mapType = reply.readInt();
        reply.recycle();
        return mapType;
    }

    @Override
    public float getMaxZoomLevel() {
        Parcel reply = transact(2, obtainParcel());
        // Zoom limits are read as floats; getMinZoomLevel below does the same under code 3.
        final float zoom = reply.readFloat();
        reply.recycle();
        return zoom;
    }

    @Override
    public float getMinZoomLevel() {
        Parcel reply = transact(3, obtainParcel());
        final float zoom = reply.readFloat();
        reply.recycle();
        return zoom;
    }

    @Override
    public mapscommon.MarkerDelegate addMarker(mapoptions.MarkerOptions options) {
        // Markers are wrapped through MarkerDelegateFactory rather than through an asInterface on
        // the delegate type itself.
        return mapscommon.MarkerDelegateFactory.asInterface(add(11, options));
    }

    @Override
    public void setLocationSource(LocationSource locationSource) {
        setListener(24, locationSource);
    }

    @Override
    public void setContentDescription(String contentDescription) {
        Parcel parcel = obtainParcel();
        // The string is written as given, null included.
        parcel.writeString(contentDescription);
        call(61, parcel);
    }

    @Override
    public boolean isBuildingsEnabled() {
        // Getters send an empty parcel and read one int flag from the reply.
        return readFlag(40, obtainParcel());
    }

    @Override
    public boolean isMyLocationEnabled() {
        return readFlag(21, obtainParcel());
    }

    @Override
    public boolean setMapStyle(mapoptions.MapStyleOptions mapStyleOptions) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, mapStyleOptions);
        // The style options go in, and a flag comes back in the same transaction.
        return readFlag(91, parcel);
    }

    @Override
    public void setBuildingsEnabled(boolean buildingsEnabled) {
        setFlag(41, buildingsEnabled);
    }

    @Override
    public boolean setIndoorEnabled(boolean indoorEnabled) {
        Parcel parcel = obtainParcel();
        // Writes the flag by hand rather than through setFlag, because setFlag discards the reply
        // and this call returns a flag.
        parcel.writeInt(indoorEnabled ? 1 : 0);
        return readFlag(20, parcel);
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        setListener(33, infoWindowAdapter);
    }

    @Override
    public boolean isTrafficEnabled() {
        return readFlag(17, obtainParcel());
    }

    @Override
    public boolean isIndoorEnabled() {
        return readFlag(19, obtainParcel());
    }

    @Override
    public void moveCamera(ObjectWrapper cameraUpdate) {
        // The wrapped update crosses as a strong interface, so setListener serves as its writer
        // here.
        setListener(4, cameraUpdate);
    }

    @Override
    public void onLowMemory() {
        // The low-memory signal is passed to the remote map as a call with no arguments.
        call(58, obtainParcel());
    }

    @Override
    public void resetMinMaxZoomPreference() {
        call(94, obtainParcel());
    }

    @Override
    public void setMapType(int mapType) {
        Parcel parcel = obtainParcel();
        parcel.writeInt(mapType);
        call(16, parcel);
    }

    @Override
    public void setMaxZoomPreference(float zoom) {
        Parcel parcel = obtainParcel();
        parcel.writeFloat(zoom);
        // Zoom preferences go as floats: code 93 for the maximum and 92 for the minimum below.
        call(93, parcel);
    }

    @Override
    public void setMinZoomPreference(float zoom) {
        Parcel parcel = obtainParcel();
        parcel.writeFloat(zoom);
        call(92, parcel);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // Code 22 writes the flag; isMyLocationEnabled reads it back under code 21.
        setFlag(22, enabled);
    }

    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, bounds);
        // The bounds travel as one parcelable written by ParcelUtil.
        call(95, parcel);
    }

    @Override
    public void setOnMarkerClickListener(MarkerClickListener onMarkerClickListener) {
        setListener(30, onMarkerClickListener);
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) {
        setListener(27, onCameraChangeListener);
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) {
        // The four camera listeners use neighbouring codes: move started is 96, move is 97, move
        // canceled is 98 and idle is 99.
        setListener(99, onCameraIdleListener);
    }

    @Override
    public void setOnCameraMoveListener(OnCameraMoveListener onCameraMoveListener) {
        setListener(97, onCameraMoveListener);
    }

    @Override
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener) {
        setListener(96, onCameraMoveStartedListener);
    }

    @Override
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener onCameraMoveCanceledListener) {
        setListener(98, onCameraMoveCanceledListener);
    }

    @Override
    public void setOnPolylineClickListener(OnPolylineClickListener onPolylineClickListener) {
        setListener(87, onPolylineClickListener);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        Parcel parcel = obtainParcel();
        // Written in left, top, right, bottom order; the remote side reads them in that order.
        parcel.writeInt(left);
        parcel.writeInt(top);
        parcel.writeInt(right);
        parcel.writeInt(bottom);
        call(39, parcel);
    }

    @Override
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        setListener(37, listener);
    }

    @Override
    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        setListener(83, listener);
    }

    @Override
    public void setOnCircleClickListener(OnCircleClickListener circleClickListener) {
        setListener(89, circleClickListener);
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) {
        setListener(32, onInfoWindowClickListener);
    }

    @Override
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener onInfoWindowLongClickListener) {
        setListener(84, onInfoWindowLongClickListener);
    }

    @Override
    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener onInfoWindowCloseListener) {
        setListener(86, onInfoWindowCloseListener);
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        setListener(28, onMapClickListener);
    }

    @Override
    public void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) {
        setListener(29, onMapLongClickListener);
    }

    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener onMarkerDragListener) {
        // Code 31 also serves setOnInfoWindowDragListener below.
        setListener(31, onMarkerDragListener);
    }

    @Override
    public void setOnInfoWindowDragListener(OnInfoWindowDragListener onInfoWindowDragListener) {
        setListener(31, onInfoWindowDragListener);
    }

    @Override
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener) {
        setListener(36, onMyLocationChangeListener);
    }

    @Override
    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener onIndoorStateChangeListener) {
        setListener(45, onIndoorStateChangeListener);
    }

    @Override
    public void setOnPoiClickListener(OnPoiClickListener onPoiClickListener) {
        setListener(80, onPoiClickListener);
    }

    @Override
    public void setOnMyLocationClickListener(OnMyLocationClickListener onMyLocationClickListener) {
        setListener(107, onMyLocationClickListener);
    }

    @Override
    public void setOnPolygonClickListener(OnPolygonClickListener onPolygonClickListener) {
        setListener(85, onPolygonClickListener);
    }

    @Override
    public void setOnMapCapabilitiesChangedListener(OnMapCapabilitiesChangedListener onMapCapabilitiesChangedListener) {
        // Code 110 pairs with getMapCapabilities at 109, which returns the capabilities binder.
        setListener(110, onMapCapabilitiesChangedListener);
    }

    @Override
    public void animateCameraWithoutCallback(ObjectWrapper cameraUpdate) {
        setListener(5, cameraUpdate);
    }

    @Override
    public void snapshot(SnapshotReadyCallback snapshotReadyCallback, ObjectWrapper bitmap) {
        // The callback first, then the wrapped bitmap to draw into.
        Parcel parcel = obtainParcel();
        ParcelUtil.writeStrongInterface(parcel, snapshotReadyCallback);
        ParcelUtil.writeStrongInterface(parcel, bitmap);
        // The reply carries no value, so any result has to come through the callback.
        call(38, parcel);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        // Getter and setter codes sit side by side here: isTrafficEnabled is 17 and this call is
        // 18. Map type uses 15 and 16, and indoor uses 19 and 20, in the same way.
        setFlag(18, enabled);
    }
}
