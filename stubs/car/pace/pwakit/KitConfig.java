/*
 * Stand-in for PACE's PWA kit (not served): the kit's settings; the web views' user agent is the one
 * the kit set-up gave (null keeps the WebView's own).
 */
package car.pace.pwakit;

import app.pwa.kit.core.UserAgentProvider;

public final class KitConfig {
    public static final KitConfig instance = new KitConfig();

    public String userAgent() {
        return UserAgentProvider.getUserAgent();
    }
}
