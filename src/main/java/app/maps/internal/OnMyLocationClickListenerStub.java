/*
 * Handles incoming Binder calls: for code 1 it reads a Location from the incoming parcel with
 * Location.CREATOR and passes it to onMyLocationClick.
 */
package app.maps.internal;

import android.location.Location;
import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;

/**
 * Stub implementation of the delegate corresponding to {@link OnMyLocationClickListener}.
 */
public abstract class OnMyLocationClickListenerStub extends BinderStub implements OnMyLocationClickListener {

    public OnMyLocationClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                // Unlike the wrapped form, here the location arrives as a parcelable read through
                // ParcelUtil.readParcelable.
                final Location location = ParcelUtil.readParcelable(inParcel, Location.CREATOR);
                ParcelUtil.checkNoMoreData(inParcel);
                onMyLocationClick(location);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
