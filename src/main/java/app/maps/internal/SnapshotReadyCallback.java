package app.maps.internal;

import android.graphics.Bitmap;
import android.os.IInterface;

import wrapper.ObjectWrapper;

/**
 * Binder interface receiving map snapshots, either wrapped or as a bitmap.
 */
public interface SnapshotReadyCallback extends IInterface {

    /**
     * Called for code 2, while onSnapshotReady below serves code 1.
     */
    void onSnapshotReadyWrapped(ObjectWrapper snapshot);

    void onSnapshotReady(Bitmap snapshot);
}
