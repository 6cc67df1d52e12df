/*
 * Each UI toggle is its own transaction. Setters write the flag and recycle the reply unread,
 * while getters send an empty parcel and decode the reply's int. For seven of the toggles the
 * getter code is the setter code plus 8, e.g. compass uses 2 and 10; the map toolbar instead uses
 * 18 and 19.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;

import mapscore.ParcelableProxy;

/**
 * Proxy for the delegate corresponding to {@link UiSettingsDelegate}. Every call is one boolean:
 * setters send it as an int and getters read it back as an int. Codes as in IUiSettingsDelegate of
 * play-services-maps 19.0.0.
 */
public final class UiSettingsDelegateProxy extends ParcelableProxy implements UiSettingsDelegate {

    /**
     * The descriptor names the settings interface; getUiSettings in GoogleMapDelegateProxy uses
     * the same string for its local lookup.
     */
    public UiSettingsDelegateProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    private boolean get(int code) {
        Parcel reply = transact(code, obtainParcel());
        // Any nonzero int is true, and the value is read before the reply is recycled.
        final boolean enabled = reply.readInt() != 0;
        reply.recycle();
        return enabled;
    }

    private void set(int code, boolean enabled) {
        Parcel parcel = obtainParcel();
        // true becomes 1 and false becomes 0.
        parcel.writeInt(enabled ? 1 : 0);
        // The reply carries no value, so it is recycled without being read.
        transact(code, parcel).recycle();
    }

    @Override
    public boolean isCompassEnabled() {
        return get(10);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        set(2, enabled);
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return get(15);
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        set(7, enabled);
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return get(12);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        set(4, enabled);
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return get(14);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        set(6, enabled);
    }

    @Override
    public boolean isMyLocationButtonEnabled() {
        return get(11);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        set(3, enabled);
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return get(9);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        set(1, enabled);
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return get(13);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        set(5, enabled);
    }

    @Override
    public boolean isMapToolbarEnabled() {
        // Code 19, not the setter code plus 8; setMapToolbarEnabled uses 18.
        return get(19);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        set(18, enabled);
    }
}
