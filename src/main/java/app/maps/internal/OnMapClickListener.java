package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface receiving map clicks.
 */
public interface OnMapClickListener extends IInterface {

    /**
     * Called for code 1 with the point read through its CREATOR.
     */
    void onMapClick(LatLng point);
}
