/*
 * A location source, passed to the map through setLocationSource under code 24.
 */
package app.maps.internal;

import android.os.IInterface;

public interface LocationSource extends IInterface {
    void onCreated();
    void setCallback(OnLocationChangeListener callback);
}
