/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * PolygonDelegate through PolygonDelegateStub.asInterface and passes it to onPolygonClick.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;
import mapscore.PolygonDelegate;
import mapscore.PolygonDelegateStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnPolygonClickListener}.
 */
public abstract class OnPolygonClickListenerStub extends BinderStub implements OnPolygonClickListener {

    public OnPolygonClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolygonClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The binder is converted here, so the listener gets a PolygonDelegate rather than
                // a raw IBinder.
                final PolygonDelegate polygonDelegate = PolygonDelegateStub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onPolygonClick(polygonDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
