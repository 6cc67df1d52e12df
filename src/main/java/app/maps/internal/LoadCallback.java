package app.maps.internal;

import android.os.IInterface;

public interface LoadCallback extends IInterface {
    void onCreated();
    void setCallback(OnLocationChangeListener callback);
}
