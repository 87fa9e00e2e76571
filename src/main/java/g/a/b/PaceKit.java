package g.a.b;

import android.content.Context;
import android.os.Build;

import app.pwa.kit.core.UserAgentProvider;
import car.pace.pwakit.utils.PWAKoin;

/**
 * The kit set-up: keeps the configuration, gives the kit its user agent and starts the kit's Koin
 * instance on the application context (again on each call).
 */
public final class PaceKit {
    private static PaceKitConfiguration config;

    public static void setup(Context context, PaceKitConfiguration configuration) {
        config = configuration;
        UserAgentProvider.setUserAgent(context.getPackageName() + "/" + configuration.getAppVersion()
                + " (" + configuration.getAppBuild() + "; Android " + Build.VERSION.RELEASE + ")");
        PWAKoin.start(context.getApplicationContext());
    }

    public static PaceKitConfiguration getConfig() {
        return config;
    }
}
