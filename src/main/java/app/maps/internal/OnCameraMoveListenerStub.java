/*
 * Handles incoming Binder calls by calling onCameraMove for code 1, with no arguments read from
 * inParcel.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnCameraMoveListener}.
 */
public abstract class OnCameraMoveListenerStub extends BinderStub implements OnCameraMoveListener {

    public OnCameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                onCameraMove();
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        // Written only after onCameraMove returns normally.
        outParcel.writeNoException();
        return true;
    }
}
