/*
 * Binder callback that receives a GoogleMapDelegate through onMapReady.
 */
package app.maps.internal;

import android.os.IInterface;

public interface MapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate mapDelegate);
}
