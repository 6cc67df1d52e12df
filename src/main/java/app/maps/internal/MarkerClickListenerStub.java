/*
 * Unpacks marker-click transactions, calls onMarkerClick and returns its answer in the reply.
 */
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
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Transaction 1 delivers the clicked marker and expects the handled flag back
        if (code == 1) {
            mapscommon.MarkerDelegate marker = mapscommon.MarkerDelegateFactory.asInterface(data.readStrongBinder());
            ParcelHelper.enforceNoDataAvail(data);
            boolean result = onMarkerClick(marker);
            reply.writeNoException();
            // The result follows the exception header written just above, as the standard Parcel
            // reply layout expects; true is sent as 1 and false as 0.
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        return false;
    }
}
