/*
 * Stand-in for PACE's PWA kit (not served): the kit's layouts, merged into the app's resources.
 * pwa_web_view: what PWAWebView shows; pwa_app_view: a PWAWebView (id pwaWebView) filling its parent.
 */
package car.pace.pwakit;

import com.genol.genolgcard.R;

public final class LayoutIds {
    public static final int pwa_web_view = R.layout.pwa_web_view;
    public static final int pwa_app_view = R.layout.pwa_app_view;
}
