/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Play services maps: a marker kept by its
 * GoogleMap (nothing is drawn); its icon's size is what a tap on the map hits.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
    }

    /** Stand-in's hook for GoogleMap's taps: whether the icon, anchored at its bottom centre, covers (x, y). */
    public boolean hits(android.graphics.Point anchor, float x, float y, float defaultSize) {
        float width = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : defaultSize;
        float height = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : defaultSize;
        return visible && x >= anchor.x - width / 2 && x <= anchor.x + width / 2 && y >= anchor.y - height && y <= anchor.y;
    }
}
