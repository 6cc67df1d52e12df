/*
 * Forwards camera update requests across a Binder connection and returns the remote side's answer
 * as an ObjectWrapper. Each method takes a fresh parcel from obtainParcel and writes its arguments
 * in a fixed order. It then sends the parcel with transact under a numbered code and reads one
 * strong binder from the reply. That binder is turned into an ObjectWrapper through
 * ObjectWrapper.Stub.asInterface before the reply is recycled. No method keeps state between
 * calls; the only shared input is the binder and descriptor handed to the base class.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import mapscore.ParcelUtil;
import mapscore.ParcelableProxy;
import wrapper.ObjectWrapper;

/**
 * Proxy for the delegate corresponding to {@link CameraUpdateFactoryDelegate}.
 */
public final class CameraUpdateFactoryProxy extends ParcelableProxy implements CameraUpdateFactoryDelegate {

    /**
     * The descriptor string goes to ParcelableProxy together with the binder, and every method
     * below relies on that base class for obtainParcel and transact.
     */
    public CameraUpdateFactoryProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper zoomTo(final float zoom) {
        Parcel parcel = obtainParcel();
        parcel.writeFloat(zoom);
        // Codes do not follow method order: zoomIn 1, zoomOut 2, scrollBy 3, zoomTo 4, zoomBy 5,
        // zoomByWithFocus 6, newCameraPosition 7, newLatLng 8, newLatLngZoom 9, newLatLngBounds
        // 10. Each must match the code the remote side handles for that request.
        Parcel reply = transact(4, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The result is read out before recycle, because Parcel.recycle returns the reply to the
        // pool and it must not be read afterwards.
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper zoomByWithFocus(final float amount, final int focusX, final int focusY) {
        Parcel parcel = obtainParcel();
        // Argument order is part of the wire format: amount, then focusX, then focusY; swapping
        // these writes changes what the remote side reads for each value.
        parcel.writeFloat(amount);
        parcel.writeInt(focusX);
        parcel.writeInt(focusY);
        Parcel reply = transact(6, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper newCameraPosition(final CameraPosition cameraPosition) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, cameraPosition);
        Parcel reply = transact(7, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper newLatLngBounds(final LatLngBounds bounds, final int padding) {
        Parcel parcel = obtainParcel();
        // The bounds come before the padding int; reordering them changes which value the receiver
        // takes as padding.
        ParcelUtil.writeParcelable(parcel, bounds);
        parcel.writeInt(padding);
        Parcel reply = transact(10, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper newLatLng(final LatLng latLng) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, latLng);
        Parcel reply = transact(8, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper newLatLngZoom(final LatLng latLng, final float zoom) {
        Parcel parcel = obtainParcel();
        ParcelUtil.writeParcelable(parcel, latLng);
        parcel.writeFloat(zoom);
        Parcel reply = transact(9, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper scrollBy(final float xPixel, final float yPixel) {
        Parcel parcel = obtainParcel();
        parcel.writeFloat(xPixel);
        parcel.writeFloat(yPixel);
        Parcel reply = transact(3, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper zoomBy(final float amount) {
        Parcel parcel = obtainParcel();
        parcel.writeFloat(amount);
        Parcel reply = transact(5, parcel);
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper zoomIn() {
        // With no arguments to write, the fresh parcel is passed straight to transact.
        Parcel reply = transact(1, obtainParcel());
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }

    @Override
    public final ObjectWrapper zoomOut() {
        Parcel reply = transact(2, obtainParcel());
        final ObjectWrapper obj = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return obj;
    }
}
