/*
 * Receives incoming binder calls and answers opcode 1 by running onMyLocationButtonClick. Other
 * opcodes return false.
 */
package app.maps.internal;

import android.os.Parcel;

import mapbinder.BinderStub;

public abstract class OnMyLocationButtonClickListenerStub extends BinderStub implements OnMyLocationButtonClickListener {
    public OnMyLocationButtonClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int opcode, Parcel data, Parcel reply, int flags) {
        if(opcode == 1) {
            // The boolean travels as an int, 1 for true and 0 for false, written after the
            // no-exception marker.
            int result = this.onMyLocationButtonClick() ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        return false;
    }
}
