/*
 * Handles incoming Binder calls. For code 1 it reads a strong binder, turns it into a
 * CircleDelegate through CircleDelegateStub.asInterface and passes it to onCircleClick.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.CircleDelegate;
import mapscore.CircleDelegateStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnCircleClickListener}.
 */
public abstract class OnCircleClickListenerStub extends BinderStub implements OnCircleClickListener {

    public OnCircleClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCircleClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The binder is converted here, so the listener gets a CircleDelegate rather than
                // a raw IBinder.
                final CircleDelegate circleDelegate = CircleDelegateStub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onCircleClick(circleDelegate);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
