/*
 * Builds an App from a PWA's URL by loading its web manifest through the cache model and, when a
 * suitable icon exists, loading that icon too, then reports the outcome to a completion callback.
 * getAppByUrl wraps the URL and metadata in a LocationBasedApp and calls castLocationBasedApp.
 * That method reads back the BlockingResult holders that ManifestCallback and IconCallback fill.
 * getIconPath chooses the icon size from the drawer height dimension. Both results are read inside
 * castLocationBasedApp itself, so the completion is invoked before getAppByUrl returns.
 */
package car.pace.pwakit.pwa;

import android.content.Context;
import android.graphics.Bitmap;

import car.pace.pwakit.network.PWACloudApi;
import lib.core.cloud.api.poi.LocationBasedApp;
import app.resources.DimenIds;
import g.a.b.caching.CacheModel;
import app.pwa.kit.model.PWAManifest;
import lib.core.pwa.utils.BlockingResult;
import lib.core.pwa.utils.SystemManager;
import lib.core.pwa.utils.UriUtils;
import lib.core.pwa.utils.icons.IconSelector;

import g.a.b.caching.Results;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PwaRepositoryImpl implements PwaRepository {
    private final CacheModel cache;
    private final UriUtils uriUtil;
    private final SystemManager systemManager;

    static {
        new Companion(null);
    }

    public PwaRepositoryImpl(CacheModel cache, PWACloudApi pwaCloudApi, UriUtils uriUtil, SystemManager systemManager) {
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(pwaCloudApi, "pwaCloudApi");
        Intrinsics.checkNotNullParameter(uriUtil, "uriUtil");
        Intrinsics.checkNotNullParameter(systemManager, "systemManager");
        this.cache = cache;
        this.uriUtil = uriUtil;
        this.systemManager = systemManager;
    }

    /**
     * Returns null when the URL is missing or no manifest was delivered. Otherwise it always
     * returns an App, whose bitmap is null if no icon was chosen, the icon fetch failed, or the
     * icon did not arrive within two seconds.
     */
    private final App castLocationBasedApp(Context context, LocationBasedApp app) {
        String url = app.getUrl();
        Bitmap bitmap = null;
        if (url != null) {
            BlockingResult manifestResult = new BlockingResult<>();
            cache.getManifest(context, url, new ManifestCallback(manifestResult));
            // Unlike the icon read below, this read has no timeout.
            PWAManifest manifest = (PWAManifest) manifestResult.get();
            if (manifest != null) {
                PWAManifest.PWAIcons[] icons = manifest.getIcons();
                String iconUrl;
                // A null or empty icon array skips icon selection and fetching entirely.
                if (icons == null || icons.length == 0) {
                    iconUrl = null;
                } else {
                    iconUrl = getIconPath(url, manifest.getIcons());
                }
                if (iconUrl != null) {
                    BlockingResult bitmapResult = new BlockingResult<>();
                    cache.fetch(context, iconUrl, new IconCallback(bitmapResult));
                    try {
                        // On timeout, bitmap keeps its initial null and the rest of the App is
                        // still built.
                        bitmap = (Bitmap) bitmapResult.get(2L, TimeUnit.SECONDS);
                    } catch (TimeoutException e) {
                        // The app is built without an icon when it doesn't load in time
                    }
                }
                String name = manifest.getName();
                String shortName = manifest.getShortName();
                String appUrl = uriUtil.buildAppUrl(url, url, manifest.getStartUrl(), app.getMetadata());
                String textColor = manifest.getTextColor();
                String background = manifest.getBackgroundColor();
                String iconBackground = manifest.getIconBackground();
                String id = manifest.getId();
                // In this argument list, iconBackground comes before background.
                return new App(name, shortName, appUrl, bitmap, textColor, iconBackground, background, id);
            }
        }
        return null;
    }

    /**
     * Resolves the chosen icon's src against the app URL. Returns null when IconSelector finds no
     * matching icon, which leaves the App without a bitmap.
     */
    private final String getIconPath(String url, PWAManifest.PWAIcons[] icons) {
        double drawerHeight = systemManager.getDimension(DimenIds.pwa_drawer_height);
        PWAManifest.PWAIcons icon = IconSelector.selectIcon(drawerHeight, icons);
        if (icon != null) {
            return uriUtil.buildIconUrl(url, icon.getSrc());
        }
        return null;
    }

    @Override
    public void getAppByUrl(Context context, String url, List<String> metadata, Function1<? super Result<App>, Unit> completion) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        Intrinsics.checkNotNullParameter(completion, "completion");
        LocationBasedApp app = new LocationBasedApp();
        app.setUrl(url);
        app.setMetadata(metadata);
        // The completion is called exactly once: with a success holding the App, or with a failure
        // when no App could be built.
        Object result = castLocationBasedApp(context, app);
        if (result != null) {
            result = Results.success(result);
        } else {
            result = Results.failure(new Exception("Could not load PWA"));
        }
        ((Function1) completion).invoke(result);
    }

    /**
     * Has no members. Its marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
