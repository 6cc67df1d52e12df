// Stand-in for the Yandex MapKit class com.yandex.mapkit.geometry.Point; only the fields this library reads.
package com.yandex.mapkit.geometry;

public final class Point {
    private final double latitude;
    private final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
