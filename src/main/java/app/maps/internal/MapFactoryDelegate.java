/*
 * Declares the binder entry point that sets up context and renderer and hands out map objects: map
 * instances from createMap, map fragment delegates, the map view delegate and the
 * CameraUpdateFactoryDelegate. Contexts cross the binder as ObjectWrapper values.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import wrapper.ObjectWrapper;

public interface MapFactoryDelegate extends IInterface {
    void attachMapView(ObjectWrapper context) throws RemoteException;
    void initializeContext(ObjectWrapper context, int i) throws RemoteException;
    void initializeRenderer(ObjectWrapper context, int i) throws RemoteException;
    int getRendererVersion();
    mapscommon.MapViewDelegate getMapViewDelegate();
    MapInstanceDelegate createMap(ObjectWrapper context, GoogleMapOptions options);
    MapFragmentDelegate newMapFragmentDelegate(ObjectWrapper context);
    CameraUpdateFactoryDelegate getCameraUpdateFactory();
}
