package app.maps.internal;

import android.os.Parcel;

import mapscommon.BinderStub;
import mapscommon.ParcelHelper;

public abstract class MarkerClickListenerStub extends BinderStub
        implements MarkerClickListener {
    public MarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int which, Parcel in, Parcel out, int param) {
        // Transaction 1 delivers the clicked marker and expects the handled flag back
        if (which == 1) {
            mapscommon.MarkerDelegate p = mapscommon.MarkerDelegateFactory.asInterface(in.readStrongBinder());
            ParcelHelper.enforceNoDataAvail(in);
            boolean result = onMarkerClick(p);
            out.writeNoException();
            out.writeInt(result ? 1 : 0);
            return true;
        }
        return false;
    }
}
