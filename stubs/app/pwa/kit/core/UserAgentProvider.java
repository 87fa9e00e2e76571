/*
 * Stand-in for PACE's PWA kit (not served): the user agent the kit sends with its requests and sets
 * on its web views. The kit set-up (g.a.b.PaceKit) gives it; null until then.
 */
package app.pwa.kit.core;

public final class UserAgentProvider {
    private static volatile String userAgent;

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String value) {
        userAgent = value;
    }
}
