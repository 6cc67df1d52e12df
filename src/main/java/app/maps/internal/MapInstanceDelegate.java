package app.maps.internal;

import android.os.IInterface;

/**
 * Handle of a map instance created by {@link MapFactoryDelegate#createMap}.
 */
public interface MapInstanceDelegate extends IInterface {
}
