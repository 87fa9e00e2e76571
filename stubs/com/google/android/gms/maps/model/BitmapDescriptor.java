/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Play services maps: a marker
 * icon (kept, not drawn).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
