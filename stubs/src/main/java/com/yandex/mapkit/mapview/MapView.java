// Stand-in for the Yandex MapKit class com.yandex.mapkit.mapview.MapView; only what this library reads (platformGLView, getMap).
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;
import com.yandex.runtime.view.PlatformGLSurfaceView;

public class MapView extends FrameLayout {
    private final PlatformGLSurfaceView platformGLView;
    private final Map map = new Map();

    public MapView(Context context, int color) {
        super(context);
        platformGLView = new PlatformGLSurfaceView(context, color);
        addView(platformGLView);
    }

    public Map getMap() {
        return map;
    }
}
