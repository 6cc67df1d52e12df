/*
 * Wraps a remote binder under the IOnLocationChangeListener descriptor and declares nothing beyond
 * the constructor, so all its behaviour comes from ParcelableProxy.
 */
package app.maps.internal;

import android.os.IBinder;

import mapscore.ParcelableProxy;

/**
 * Proxy for the delegate corresponding to {@link OnLocationChangeListener}.
 */
public final class OnLocationChangeListenerProxy extends ParcelableProxy implements OnLocationChangeListener {
    public OnLocationChangeListenerProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IOnLocationChangeListener");
    }
}
