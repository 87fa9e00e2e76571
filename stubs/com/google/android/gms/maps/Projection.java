/*
 * Stand-in for com.google.android.gms.maps.Projection of Play services maps: screen points <-> LatLng
 * in Web Mercator (256 dp tiles) for the camera and view size the map had when it was made.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double targetX;
    private final double targetY;
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * The camera's tilt and bearing are ignored, so points map as on a flat, north-up map, unlike
     * the library, which accounts for both.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
        scale = 256 * density * Math.pow(2, camera.zoom);
        centerX = (padding[0] + width - padding[2]) / 2.0;
        centerY = (padding[1] + height - padding[3]) / 2.0;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (worldX(location.longitude) - targetX) * scale),
                (int) Math.round(centerY + (worldY(location.latitude) - targetY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = Math.max(0, Math.min(0.999999999, targetX + (point.x - centerX) / scale));
        double y = Math.max(0, Math.min(1, targetY + (point.y - centerY) / scale));
        return new LatLng(latitude(y), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
