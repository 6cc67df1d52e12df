/*
 * Receives incoming map-ready transactions, turns the sent binder into a GoogleMapDelegate and
 * then calls the subclass's onMapReady.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import mapscommon.BinderStub;
import mapscommon.ParcelHelper;

public abstract class MapReadyCallbackStub extends BinderStub
        implements MapReadyCallback {
    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Transaction 1 delivers the map delegate
        if (code == 1) {
            GoogleMapDelegate mapDelegate = null;
            // A null binder leaves mapDelegate null, and onMapReady is still called with that
            // null.
            IBinder iBinder = data.readStrongBinder();
            if (iBinder != null) {
                IInterface iface =
                        iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                // When the binder lives in this process, queryLocalInterface returns the object
                // itself and it is used directly. Otherwise calls go through a
                // GoogleMapDelegateProxy over the binder.
                if ((iface instanceof GoogleMapDelegate))
                    mapDelegate = (GoogleMapDelegate) iface;
                else
                    mapDelegate = new GoogleMapDelegateProxy(iBinder);
            }
            ParcelHelper.enforceNoDataAvail(data);
            onMapReady(mapDelegate);
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
