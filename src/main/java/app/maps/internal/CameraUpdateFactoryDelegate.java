package app.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.ObjectWrapper;

public interface CameraUpdateFactoryDelegate
        extends IInterface {
    ObjectWrapper newCameraPosition(CameraPosition paramCameraPosition);

    ObjectWrapper newLatLng(LatLng paramLatLng);

    ObjectWrapper newLatLngBounds(LatLngBounds paramLatLngBounds, int paramInt);

    ObjectWrapper newLatLngZoom(LatLng paramLatLng, float paramFloat);

    ObjectWrapper scrollBy(float paramFloat1, float paramFloat2);

    ObjectWrapper zoomIn();

    ObjectWrapper zoomTo(float paramFloat);

    ObjectWrapper zoomBy(float paramFloat);

    ObjectWrapper zoomByWithFocus(float paramFloat, int paramInt1, int paramInt2);

    ObjectWrapper zoomOut();
}
