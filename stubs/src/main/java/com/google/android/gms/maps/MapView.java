// Stand-in for the Google Maps SDK class com.google.android.gms.maps.MapView; only what this library reads (the field map).
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public final GoogleMap map;

    public MapView(Context context, int color) {
        super(context);
        map = new GoogleMap(this, color);
    }
}
