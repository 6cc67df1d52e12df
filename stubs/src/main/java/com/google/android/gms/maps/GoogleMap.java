// Stand-in for the Google Maps SDK class com.google.android.gms.maps.GoogleMap; only the members this library calls (snapshot), plus the colour a test paints the map with.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A map shown in a view. Its content is a plain fill of {@link #color}.
 */
public final class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    public int color;

    public GoogleMap(View view, int color) {
        this.view = view;
        this.color = color;
    }

    /**
     * Calls back at once with the map's content, drawn into {@code bitmap} when it has the size
     * of the map view, otherwise into a new bitmap.
     */
    public void snapshot(SnapshotReadyCallback callback, Bitmap bitmap) {
        Bitmap snapshot = bitmap;
        if (snapshot == null || snapshot.getWidth() != view.getWidth() || snapshot.getHeight() != view.getHeight()) {
            snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        snapshot.eraseColor(color);
        callback.onSnapshotReady(snapshot);
    }
}
