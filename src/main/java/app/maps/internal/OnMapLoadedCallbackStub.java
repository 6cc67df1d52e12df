/*
 * Handles incoming Binder calls by calling onMapLoaded for code 1, reading nothing from the
 * incoming parcel.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;

/**
 * Stub implementation of the delegate corresponding to {@link OnMapLoadedCallback}.
 */
public abstract class OnMapLoadedCallbackStub extends BinderStub implements OnMapLoadedCallback {

    public OnMapLoadedCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapLoadedCallback");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                onMapLoaded();
                break;
            default:
                // Other codes return false and write nothing to outParcel.
                return false;
        }
        // Written only after onMapLoaded returns normally.
        outParcel.writeNoException();
        return true;
    }
}
