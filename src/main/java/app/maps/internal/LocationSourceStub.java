/*
 * Receives incoming binder calls for a location source: opcode 1 installs a change listener and
 * opcode 2 signals creation. Other opcodes fall through and return false with nothing written to
 * the reply.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import mapbinder.BinderStub;
import mapbinder.ParcelUtil;

public abstract class LocationSourceStub extends BinderStub implements LocationSource {
    public LocationSourceStub() {
        super("com.google.android.gms.maps.internal.ILocationSourceDelegate");
    }

    @Override
    public final boolean dispatchTransaction(int opcode, Parcel data, Parcel reply, int flags) {
        OnLocationChangeListener listener = null;
        switch(opcode) {
            case 1: {
                IBinder binder = data.readStrongBinder();
                // A null binder leaves the listener null, so setCallback receives null. Otherwise
                // a same-process object found through queryLocalInterface is used directly, and a
                // remote binder is wrapped in a proxy.
                if(binder != null) {
                    IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                    if(local instanceof OnLocationChangeListener) {
                        listener = ((OnLocationChangeListener)local);
                    } else {
                        listener = new OnLocationChangeListenerProxy(binder);
                    }
                }

                ParcelUtil.finishReading(data);
                this.setCallback(listener);
                reply.writeNoException();
                return true;
            }
            case 2: {
                this.onCreated();
                reply.writeNoException();
                return true;
            }
        }

        return false;
    }
}
