/*
 * Handles incoming Binder calls by calling onCameraIdle for code 1, reading nothing from the
 * incoming parcel.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnCameraIdleListener}.
 */
public abstract class OnCameraIdleListenerStub extends BinderStub implements OnCameraIdleListener {

    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                onCameraIdle();
                break;
            default:
                // Other codes return false and write nothing to outParcel.
                return false;
        }
        // Written only after onCameraIdle returns normally.
        outParcel.writeNoException();
        return true;
    }
}
