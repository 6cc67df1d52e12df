// Stand-in for the Yandex MapKit class com.yandex.mapkit.map.Map; only getCameraPosition, which this library calls, and move, which sets it.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class Map {
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void move(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
