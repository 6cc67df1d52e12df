/*
 * Handles incoming Binder calls: for code 1 it reads a LatLng from the incoming parcel with
 * LatLng.CREATOR and passes it to onMapClick.
 */
package app.maps.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import mapscore.BinderStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnMapClickListener}.
 */
public abstract class OnMapClickListenerStub extends BinderStub implements OnMapClickListener {

    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                final LatLng point = ParcelUtil.readParcelable(inParcel, LatLng.CREATOR);
                // The check sits between the read and the listener call, so onMapClick runs only
                // once it returns.
                ParcelUtil.checkNoMoreData(inParcel);
                onMapClick(point);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
