/*
 * Handles incoming Binder calls for a snapshot in two forms. Code 2 reads a strong binder as an
 * ObjectWrapper and passes it to onSnapshotReadyWrapped. Code 1 reads a Bitmap with Bitmap.CREATOR
 * and passes it to onSnapshotReady.
 */
package app.maps.internal;

import android.graphics.Bitmap;
import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;
import wrapper.ObjectWrapper;

/**
 * Stub implementation of the delegate corresponding to {@link SnapshotReadyCallback}.
 */
public abstract class SnapshotReadyCallbackStub extends BinderStub implements SnapshotReadyCallback {

    public SnapshotReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            // Case 2 is listed first, but the switch matches by value, so the order of the cases
            // has no effect.
            case 2:
                final ObjectWrapper wrappedSnapshot = ObjectWrapper.Stub.asInterface(inParcel.readStrongBinder());
                ParcelUtil.checkNoMoreData(inParcel);
                onSnapshotReadyWrapped(wrappedSnapshot);
                break;
            case 1:
                final Bitmap snapshot = ParcelUtil.readParcelable(inParcel, Bitmap.CREATOR);
                ParcelUtil.checkNoMoreData(inParcel);
                onSnapshotReady(snapshot);
                break;
            default:
                // Any other code returns false with nothing written to outParcel.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
