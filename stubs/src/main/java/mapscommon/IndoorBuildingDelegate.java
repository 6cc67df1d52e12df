// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate); only asInterface is called.
package mapscommon;

import android.os.IBinder;
import android.os.IInterface;

public interface IndoorBuildingDelegate extends IInterface {

    /**
     * The local object when the binder lives in this process, otherwise a handle around the binder.
     */
    static IndoorBuildingDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
        return local instanceof IndoorBuildingDelegate ? (IndoorBuildingDelegate) local : () -> binder;
    }
}
