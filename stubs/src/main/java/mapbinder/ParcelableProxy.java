// Stand-in for a second copy of the Play services binder proxy base; only the members this library calls.
package mapbinder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class ParcelableProxy extends mapscore.ParcelableProxy {

    protected ParcelableProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    protected Parcel obtainData() {
        return obtainParcel();
    }

    /**
     * Returns the reply past its exception header; the caller reads and recycles it.
     */
    protected Parcel transactWithReply(int code, Parcel data) {
        return transact(code, data);
    }

    /**
     * For calls that return nothing: the exception header is still read, then the reply recycled.
     */
    protected void transactWithoutReply(int code, Parcel data) throws RemoteException {
        transact(code, data).recycle();
    }
}
