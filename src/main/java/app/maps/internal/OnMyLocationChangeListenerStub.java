/*
 * Handles incoming Binder calls: for code 1 it reads a strong binder, wraps it as an ObjectWrapper
 * through ObjectWrapper.Stub.asInterface and passes it to onMyLocationChanged.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;
import wrapper.ObjectWrapper;

/**
 * Stub implementation of the delegate corresponding to {@link OnMyLocationChangeListener}.
 */
public abstract class OnMyLocationChangeListenerStub extends BinderStub implements OnMyLocationChangeListener {

    public OnMyLocationChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The location arrives as a binder-backed ObjectWrapper, not as a parcelable
                // Location.
                final ObjectWrapper location = ObjectWrapper.Stub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onMyLocationChanged(location);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
