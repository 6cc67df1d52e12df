/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * MarkerDelegate through MarkerDelegateFactory.asInterface and passes it to onInfoWindowClose.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.MarkerDelegate;
import mapscore.MarkerDelegateFactory;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnInfoWindowCloseListener}.
 */
public abstract class OnInfoWindowCloseListenerStub extends BinderStub implements OnInfoWindowCloseListener {

    public OnInfoWindowCloseListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowCloseListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The listener receives the MarkerDelegate form, not the raw IBinder, and only
                // after the checkNoMoreData call that follows the read.
                final MarkerDelegate markerDelegate = MarkerDelegateFactory.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onInfoWindowClose(markerDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
