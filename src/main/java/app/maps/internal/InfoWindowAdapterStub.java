/*
 * Receives incoming binder calls for the info-window adapter and routes them to the abstract
 * getInfoWindow or getInfoContents that a subclass supplies. Each call reads one marker binder,
 * turns it into a marker delegate, and writes the returned wrapper back into the reply.
 */
package app.maps.internal;

import android.os.Parcel;

import dynamic.ObjectWrapper;
import mapbinder.BinderStub;
import mapbinder.MarkerDelegate;
import mapbinder.MarkerDelegateFactory;
import mapbinder.ParcelUtil;

public abstract class InfoWindowAdapterStub extends BinderStub implements InfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    public final boolean dispatchTransaction(int opcode, Parcel data, Parcel reply, int flags) {
        ObjectWrapper objectWrapper;
        // Opcode 1 asks for the full window and opcode 2 for the contents only. Any other opcode
        // returns false without touching the reply.
        switch(opcode) {
            case 1: {
                MarkerDelegate marker = MarkerDelegateFactory.asInterface(data.readStrongBinder());
                ParcelUtil.finishReading(data);
                objectWrapper = this.getInfoWindow(marker);
                break;
            }
            case 2: {
                MarkerDelegate marker = MarkerDelegateFactory.asInterface(data.readStrongBinder());
                ParcelUtil.finishReading(data);
                objectWrapper = this.getInfoContents(marker);
                break;
            }
            default: {
                return false;
            }
        }

        reply.writeNoException();
        ParcelUtil.writeStrongInterface(reply, objectWrapper);
        return true;
    }
}
