/*
 * Handles incoming Binder calls: code 1 carries a single int reason, which is read and handed to
 * onCameraMoveStarted.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnCameraMoveStartedListener}.
 */
public abstract class OnCameraMoveStartedListenerStub extends BinderStub implements OnCameraMoveStartedListener {

    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // The int is passed on unchanged; this stub gives its values no meaning of its
                // own.
                final int reason = inParcel.readInt();
                ParcelUtil.checkNoMoreData(inParcel);
                onCameraMoveStarted(reason);
                break;
            default:
                // Unrecognised codes return false and write no reply.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
