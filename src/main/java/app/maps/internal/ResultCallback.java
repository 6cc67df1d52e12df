/*
 * Binder callback with separate onFinish and onError notifications, neither taking arguments.
 */
package app.maps.internal;

import android.os.IInterface;

public interface ResultCallback
        extends IInterface {
    void onError();

    void onFinish();
}
