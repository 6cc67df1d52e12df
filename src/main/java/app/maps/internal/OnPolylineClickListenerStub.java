/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * PolylineDelegate through PolylineDelegateStub.asInterface and passes it to onPolylineClick.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;
import mapscore.PolylineDelegate;
import mapscore.PolylineDelegateStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnPolylineClickListener}.
 */
public abstract class OnPolylineClickListenerStub extends BinderStub implements OnPolylineClickListener {

    public OnPolylineClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The binder is converted here, so the listener gets a PolylineDelegate rather
                // than a raw IBinder.
                final PolylineDelegate polylineDelegate = PolylineDelegateStub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onPolylineClick(polylineDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
