package g.a.b;

/**
 * The kit's configuration as the app gives it: the sign-in and API hosts, the client, the app's
 * version and build, the redirect address, the scopes and the device id.
 */
public final class PaceKitConfiguration {
    private final String authorizationHost;
    private final String apiHost;
    private final String clientId;
    private final String appVersion;
    private final String appBuild;
    private final String param6;
    private final String redirectUri;
    private final String scope;
    private final String param9;
    private final String deviceId;
    private final String param11;
    private final boolean flag12;

    public PaceKitConfiguration(String authorizationHost, String apiHost, String clientId, String appVersion, String appBuild,
             String param6, String redirectUri, String scope, String param9, String deviceId, String param11,
             boolean flag12) {
        this.authorizationHost = authorizationHost;
        this.apiHost = apiHost;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.appBuild = appBuild;
        this.param6 = param6;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.param9 = param9;
        this.deviceId = deviceId;
        this.param11 = param11;
        this.flag12 = flag12;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppBuild() {
        return appBuild;
    }
}
