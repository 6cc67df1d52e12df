/*
 * Handles incoming Binder calls by calling onCameraMoveCanceled for code 1; that code carries no
 * arguments, so inParcel is not read.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnCameraMoveCanceledListener}.
 */
public abstract class OnCameraMoveCanceledListenerStub extends BinderStub implements OnCameraMoveCanceledListener {

    public OnCameraMoveCanceledListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                onCameraMoveCanceled();
                break;
            default:
                // Other codes return false and write nothing to outParcel.
                return false;
        }
        // An exception from onCameraMoveCanceled leaves this line unreached.
        outParcel.writeNoException();
        return true;
    }
}
