/*
 * Receives incoming Binder calls and routes them to ResultCallback methods: code 1 calls onFinish
 * and code 2 calls onError, and neither reads anything from inParcel.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;

/**
 * Stub implementation of the delegate corresponding to {@link ResultCallback}.
 */
public abstract class CancelableCallbackStub extends BinderStub implements ResultCallback {

    public CancelableCallbackStub() {
        super("com.google.android.gms.maps.internal.ICancelableCallback");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                onFinish();
                break;
            case 2:
                onError();
                break;
            // Unknown codes return false and leave outParcel untouched.
            default:
                return false;
        }
        // Reached only after a handled code; an exception from the callback skips this line.
        outParcel.writeNoException();
        return true;
    }
}
