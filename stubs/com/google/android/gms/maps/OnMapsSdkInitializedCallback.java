/*
 * Stand-in for com.google.android.gms.maps.OnMapsSdkInitializedCallback of Play services maps.
 */
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
