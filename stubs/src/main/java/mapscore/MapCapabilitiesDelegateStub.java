// Stand-in for the Play services IMapCapabilitiesDelegate.Stub; only asInterface, the member this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;

public final class MapCapabilitiesDelegateStub {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    public static MapCapabilitiesDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMapCapabilitiesDelegate");
        return local instanceof MapCapabilitiesDelegate ? (MapCapabilitiesDelegate) local : () -> binder;
    }
}
