/*
 * Stand-in for PACE's PWA kit (not served): reads device values from the app's resources.
 */
package lib.core.pwa.utils;

import android.content.Context;

public final class SystemManager {
    private final Context context;

    public SystemManager(Context context) {
        this.context = context;
    }

    /** A dimension resource in pixels. */
    public double getDimension(int id) {
        return context.getResources().getDimension(id);
    }
}
