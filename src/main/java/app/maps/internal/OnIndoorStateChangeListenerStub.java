/*
 * Handles incoming Binder calls for two events. Code 1 calls onIndoorBuildingFocused with no
 * arguments. Code 2 reads a strong binder, wraps it as an IndoorBuildingDelegate through
 * IndoorBuildingDelegateStub.asInterface and passes it to onIndoorLevelActivated.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.IndoorBuildingDelegate;
import mapscore.IndoorBuildingDelegateStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnIndoorStateChangeListener}.
 */
public abstract class OnIndoorStateChangeListenerStub extends BinderStub implements OnIndoorStateChangeListener {

    public OnIndoorStateChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnIndoorStateChangeListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // Code 1 reads nothing from inParcel and does not call ParcelUtil.checkNoMoreData.
                onIndoorBuildingFocused();
                break;
            // Codes do not follow interface order: onIndoorLevelActivated is declared first but
            // answers code 2.
            case 2:
                final IndoorBuildingDelegate building = IndoorBuildingDelegateStub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onIndoorLevelActivated(building);
                break;
            default:
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
