/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of Play services maps (its renderer lives in
 * the Play services app): the stand-in map draws nothing, so the preferred renderer is the one reported.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) callback.onMapsSdkInitialized(preferredRenderer != null ? preferredRenderer : Renderer.LATEST);
        return ConnectionResult.SUCCESS;
    }
}
