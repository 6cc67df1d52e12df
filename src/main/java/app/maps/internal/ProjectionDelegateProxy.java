/*
 * Forwards projection queries across a Binder connection. toScreenLocation sends a LatLng under
 * code 2 and gets back an ObjectWrapper. fromScreenLocation sends an ObjectWrapper under code 1
 * and reads a LatLng. getVisibleRegion sends an empty request under code 3 and reads a
 * ProjectionRegion. Each call reads its result before recycling the reply, and none keeps state
 * between calls.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import mapscore.ParcelUtil;
import mapscore.ParcelableProxy;
import mapsmodel.ProjectionRegion;
import wrapper.ObjectWrapper;

/**
 * Proxy for the delegate corresponding to {@link ProjectionDelegate}.
 */
public final class ProjectionDelegateProxy extends ParcelableProxy implements ProjectionDelegate {

    public ProjectionDelegateProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final ObjectWrapper toScreenLocation(final LatLng latLng) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, latLng);
        // Code 2 must match the code the remote side uses for this conversion; the codes here run
        // 1, 2, 3 for fromScreenLocation, toScreenLocation, getVisibleRegion.
        Parcel reply = transact(2, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final LatLng fromScreenLocation(final ObjectWrapper point) {
        Parcel parcel = obtainParcel();
        // The point is written as a strong interface, matching the binder form that
        // toScreenLocation receives back.
        ParcelUtil.writeStrongInterface(parcel, point);
        Parcel reply = transact(1, parcel);
        // The LatLng is read with LatLng.CREATOR before the reply is recycled.
        final LatLng obj = ParcelUtil.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return obj;
    }

    @Override
    public final ProjectionRegion getVisibleRegion() {
        Parcel reply = transact(3, obtainParcel());
        final ProjectionRegion obj = ParcelUtil.readParcelable(reply, ProjectionRegion.CREATOR);
        reply.recycle();
        return obj;
    }
}
