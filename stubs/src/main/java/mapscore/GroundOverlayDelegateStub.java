// Stand-in for the Play services IGroundOverlayDelegate.Stub; only asInterface, the member this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;

public final class GroundOverlayDelegateStub {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    public static GroundOverlayDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
        return local instanceof GroundOverlayDelegate ? (GroundOverlayDelegate) local : () -> binder;
    }
}
