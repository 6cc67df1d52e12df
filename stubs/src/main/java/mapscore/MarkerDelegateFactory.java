// Stand-in for the Play services IMarkerDelegate.Stub; only asInterface, the member this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;

public final class MarkerDelegateFactory {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return local instanceof MarkerDelegate ? (MarkerDelegate) local : () -> binder;
    }
}
