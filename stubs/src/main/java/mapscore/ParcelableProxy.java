// Stand-in for the Play services base of binder proxies (com.google.android.gms.internal.maps.zza); only the members this library calls.
package mapscore;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote side of a binder interface: writes the interface token and sends calls to the binder.
 */
public class ParcelableProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ParcelableProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * A new data parcel that already holds the interface token.
     */
    protected Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the call and recycles the data. Returns the reply past its exception header; the
     * caller reads and recycles it. An exception written by the remote side is thrown here.
     */
    protected Parcel transact(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            reply.recycle();
            throw new RuntimeException(e);
        } finally {
            data.recycle();
        }
        return reply;
    }
}
