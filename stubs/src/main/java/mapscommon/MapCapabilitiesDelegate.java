// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IMapCapabilitiesDelegate, the handle GoogleMapDelegate.getMapCapabilities returns); only asInterface is called.
package mapscommon;

import android.os.IBinder;
import android.os.IInterface;

public interface MapCapabilitiesDelegate extends IInterface {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    static MapCapabilitiesDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMapCapabilitiesDelegate");
        return local instanceof MapCapabilitiesDelegate ? (MapCapabilitiesDelegate) local : () -> binder;
    }
}
