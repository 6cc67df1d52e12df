// Stand-in for the Play services IPolylineDelegate.Stub; only asInterface, the member this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;

public final class PolylineDelegateStub {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    public static PolylineDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        return local instanceof PolylineDelegate ? (PolylineDelegate) local : () -> binder;
    }
}
