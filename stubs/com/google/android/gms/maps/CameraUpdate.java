/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Play services maps: a camera that shows a
 * box in a given size (or the map's size when 0), with padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(int mapWidth, int mapHeight, float density) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double tile = 256 * density;
        // East minus west is used as is, so a box crossing the 180th meridian gives a negative
        // span and a NaN zoom, where the library wraps.
        double fitX = ((width > 0 ? width : mapWidth) - 2.0 * padding) / ((east - west) * tile);
        double fitY = ((height > 0 ? height : mapHeight) - 2.0 * padding) / ((south - north) * tile);
        double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
        LatLng target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(target, (float) Math.max(2, Math.min(21, zoom)), 0, 0);
    }
}
