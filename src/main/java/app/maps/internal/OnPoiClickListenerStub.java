/*
 * Handles incoming Binder calls: for code 1 it reads a PointOfInterest from the incoming parcel
 * with PointOfInterest.CREATOR and passes it to onPoiClick.
 */
package app.maps.internal;

import android.os.Parcel;

import mapscore.BinderStub;
import mapscore.ParcelUtil;
import mapsmodel.PointOfInterest;

/**
 * Stub implementation of the delegate corresponding to {@link OnPoiClickListener}.
 */
public abstract class OnPoiClickListenerStub extends BinderStub implements OnPoiClickListener {

    public OnPoiClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPoiClickListener");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel inParcel, final Parcel outParcel, final int flags) {
        switch (code) {
            case 1:
                final PointOfInterest poi = ParcelUtil.readParcelable(inParcel, PointOfInterest.CREATOR);
                // The check sits between the read and the listener call, so onPoiClick runs only
                // once it returns.
                ParcelUtil.checkNoMoreData(inParcel);
                onPoiClick(poi);
                break;
            default:
                // Other codes return false and leave outParcel empty.
                return false;
        }
        outParcel.writeNoException();
        return true;
    }
}
