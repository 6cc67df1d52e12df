/*
 * Forwards each fragment lifecycle call to a remote map fragment delegate as a numbered binder
 * transaction. Each method obtains a data parcel, writes its arguments in a fixed order and sends
 * it. Only onCreateView and onSaveInstanceState wait for a reply and read from it; the others go
 * through transactWithoutReply and read nothing back. The transaction codes and the argument order
 * must match what the receiving side expects, so reordering writes or renumbering a call breaks
 * it.
 */
package app.maps.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import dynamic.ObjectWrapper;
import mapbinder.ParcelUtil;
import mapbinder.ParcelableProxy;

public final class MapFragmentDelegateProxy extends ParcelableProxy implements MapFragmentDelegate {
    public MapFragmentDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final ObjectWrapper onCreateView(ObjectWrapper inflaterWrapper, ObjectWrapper containerWrapper, Bundle savedInstanceState) {
        Parcel data = this.obtainData();
        ParcelUtil.writeStrongInterface(data, inflaterWrapper);
        ParcelUtil.writeStrongInterface(data, containerWrapper);
        ParcelUtil.writeParcelable(data, savedInstanceState);
        Parcel reply = this.transactWithReply(4, data);
        // The reply carries one binder, which is converted back to an ObjectWrapper. The parcel is
        // recycled only after that read, because it cannot be read once recycled.
        ObjectWrapper wrapper = ObjectWrapper.ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }

    @Override
    public final void initialize(ObjectWrapper contextWrapper, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtil.writeStrongInterface(data, contextWrapper);
        // The arguments go in as context wrapper, options, then saved state, and the receiver for
        // code 2 must read them in that order.
        ParcelUtil.writeParcelable(data, options);
        ParcelUtil.writeParcelable(data, savedInstanceState);
        this.transactWithoutReply(2, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtil.writeParcelable(data, savedInstanceState);
        this.transactWithoutReply(3, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        this.transactWithoutReply(8, this.obtainData());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        this.transactWithoutReply(9, this.obtainData());
    }

    @Override
    public final void onPause() throws RemoteException {
        this.transactWithoutReply(6, this.obtainData());
    }

    @Override
    public final void onResume() throws RemoteException {
        this.transactWithoutReply(5, this.obtainData());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Parcel data = this.obtainData();
        ParcelUtil.writeParcelable(data, outState);
        Parcel reply = this.transactWithReply(10, data);
        // The reply starts with a flag int. A non-zero flag means a bundle follows, and it is read
        // into the caller's outState, so the result comes back by changing that bundle rather than
        // by a return value. A zero flag leaves outState untouched.
        if(reply.readInt() != 0) {
            outState.readFromParcel(reply);
        }

        reply.recycle();
    }

    @Override
    public final void onStart() throws RemoteException {
        this.transactWithoutReply(15, this.obtainData());
    }

    @Override
    public final void onStop() throws RemoteException {
        this.transactWithoutReply(16, this.obtainData());
    }

    @Override
    public final void getMapAsync(MapReadyCallback callback) throws RemoteException {
        Parcel data = this.obtainData();
        // The callback is sent as a binder so the remote side can invoke it once the map is ready.
        ParcelUtil.writeStrongInterface(data, callback);
        this.transactWithoutReply(12, data);
    }

    @Override
    public final void onDetach() throws RemoteException {
        this.transactWithoutReply(14, this.obtainData());
    }

    @Override
    public final void onInflate(Bundle bundle) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtil.writeParcelable(data, bundle);
        this.transactWithoutReply(13, data);
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        this.transactWithoutReply(7, this.obtainData());
    }
}
