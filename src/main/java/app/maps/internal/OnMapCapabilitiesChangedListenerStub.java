/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * MapCapabilitiesDelegate through MapCapabilitiesDelegateStub.asInterface and passes it to
 * onMapCapabilitiesChanged.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.MapCapabilitiesDelegate;
import mapscore.MapCapabilitiesDelegateStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnMapCapabilitiesChangedListener}.
 */
public abstract class OnMapCapabilitiesChangedListenerStub extends BinderStub implements OnMapCapabilitiesChangedListener {

    public OnMapCapabilitiesChangedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapCapabilitiesChangedListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // Capabilities arrive as a binder, not as a parcelable value, so the listener gets
                // an interface it can query rather than a plain snapshot object.
                final MapCapabilitiesDelegate capabilitiesDelegate = MapCapabilitiesDelegateStub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onMapCapabilitiesChanged(capabilitiesDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
