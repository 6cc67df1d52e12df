// Stand-in for the Play services IIndoorBuildingDelegate.Stub; only asInterface, the member this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;

public final class IndoorBuildingDelegateStub {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    public static IndoorBuildingDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
        return local instanceof IndoorBuildingDelegate ? (IndoorBuildingDelegate) local : () -> binder;
    }
}
