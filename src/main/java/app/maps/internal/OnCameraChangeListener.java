package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Binder interface receiving camera position changes.
 */
public interface OnCameraChangeListener extends IInterface {

    /**
     * Called for code 1 with the position read through its CREATOR.
     */
    void onCameraChange(CameraPosition cameraPosition);
}
