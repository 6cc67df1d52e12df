// Stand-in for the Yandex MapKit class com.yandex.runtime.view.PlatformGLSurfaceView, the surface the map renders into; it paints a solid colour.
package com.yandex.runtime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

public class PlatformGLSurfaceView extends SurfaceView {
    public int color;

    public PlatformGLSurfaceView(Context context, int color) {
        super(context);
        this.color = color;
        // SurfaceView skips draw() by default; the colour must reach any canvas the view is drawn on.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
