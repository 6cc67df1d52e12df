/*
 * Receives incoming Binder calls and, for code 1, reads a CameraPosition from the incoming parcel
 * with CameraPosition.CREATOR and passes it to onCameraChange, which a subclass supplies.
 */
package app.maps.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.CameraPosition;

import mapscore.BinderStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnCameraChangeListener}.
 */
public abstract class OnCameraChangeListenerStub extends BinderStub implements OnCameraChangeListener {

    public OnCameraChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraChangeListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                final CameraPosition cameraPosition = ParcelUtil.readParcelable(inParcel, CameraPosition.CREATOR);
                // The check runs after the read and before the listener call, so onCameraChange is
                // reached only once it returns.
                ParcelUtil.checkNoMoreData(inParcel);
                onCameraChange(cameraPosition);
                break;
            default:
                // Any other code returns false with outParcel left empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
