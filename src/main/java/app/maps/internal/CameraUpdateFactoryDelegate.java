/*
 * Declares a binder-backed factory for camera updates. Each method turns a camera position,
 * target, bounds with padding, scroll offset or zoom value into an ObjectWrapper, the same type
 * that GoogleMapDelegate's moveCamera and animate methods accept as a camera update.
 */
package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.ObjectWrapper;

public interface CameraUpdateFactoryDelegate
        extends IInterface {
    ObjectWrapper newCameraPosition(CameraPosition cameraPosition);

    ObjectWrapper newLatLng(LatLng latLng);

    ObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding);

    ObjectWrapper newLatLngZoom(LatLng latLng, float zoom);

    ObjectWrapper scrollBy(float xPixel, float yPixel);

    ObjectWrapper zoomIn();

    ObjectWrapper zoomTo(float zoom);

    ObjectWrapper zoomBy(float amount);

    ObjectWrapper zoomByWithFocus(float amount, int focusX, int focusY);

    ObjectWrapper zoomOut();
}
