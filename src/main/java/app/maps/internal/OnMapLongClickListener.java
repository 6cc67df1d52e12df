package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface receiving long clicks on the map.
 */
public interface OnMapLongClickListener extends IInterface {

    void onMapLongClick(LatLng point);
}
