/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * GroundOverlayDelegate through GroundOverlayDelegateStub.asInterface and passes it to
 * onGroundOverlayClick.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.GroundOverlayDelegate;
import mapscore.GroundOverlayDelegateStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnGroundOverlayClickListener}.
 */
public abstract class OnGroundOverlayClickListenerStub extends BinderStub implements OnGroundOverlayClickListener {

    public OnGroundOverlayClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnGroundOverlayClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                final GroundOverlayDelegate groundOverlayDelegate = GroundOverlayDelegateStub.asInterface(inParcel.readStrongBinder());
                // The check follows the read and comes before the listener call, so
                // onGroundOverlayClick runs only once it returns.
                ParcelUtil.checkNoMoreData(inParcel);
                onGroundOverlayClick(groundOverlayDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
