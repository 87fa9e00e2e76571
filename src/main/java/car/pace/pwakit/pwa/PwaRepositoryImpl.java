package car.pace.pwakit.pwa;

import android.content.Context;
import android.graphics.Bitmap;

import car.pace.pwakit.network.PWACloudApi;
import lib.core.cloud.api.poi.LocationBasedApp;
import app.resources.DimenIds;
import g.a.b.caching.CacheModel;
import lib.core.pwa.model.PWAManifest;
import lib.core.pwa.utils.BlockingResult;
import lib.core.pwa.utils.SystemManager;
import lib.core.pwa.utils.UriUtils;
import lib.core.pwa.utils.icons.IconSelector;

import j.a0;
import j.i0.d.g_2;
import j.i0.d.l_2;
import j.n_2;
import j.r;
import j.s;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@n_2(d1 = "\0z\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\n\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0006\n\u0002\b\u0004\u0018\0 32\u00020\u0001:\u00013B%\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u0012\u0006\u0010\b\u001a\u00020\t\u00a2\u0006\u0002\u0010\nJ\u001a\u0010\u0013\u001a\u0004\u0018\u00010\u00142\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0018H\u0002J;\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u001b\u001a\u00020\u001c2\u001e\u0010\u001d\u001a\u001a\u0012\u0010\u0012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00140 0\u001f\u0012\u0004\u0012\u00020\u001a0\u001eH\u0016\u00f8\u0001\0JE\u0010!\u001a\u00020\u001a2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\"\u001a\u00020#2\f\u0010$\u001a\b\u0012\u0004\u0012\u00020#0 2\u001a\u0010\u001d\u001a\u0016\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00140\u001f\u0012\u0004\u0012\u00020\u001a0\u001eH\u0016\u00f8\u0001\0Jg\u0010%\u001a\u00020\u001a2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010&\u001a\u00020#2.\u0010$\u001a*\u0012\u0004\u0012\u00020#\u0012\n\u0012\b\u0012\u0004\u0012\u00020#0 0'j\u0014\u0012\u0004\u0012\u00020#\u0012\n\u0012\b\u0012\u0004\u0012\u00020#0 `(2\u001a\u0010\u001d\u001a\u0016\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00140\u001f\u0012\u0004\u0012\u00020\u001a0\u001eH\u0016\u00f8\u0001\0J%\u0010)\u001a\u0004\u0018\u00010#2\u0006\u0010\"\u001a\u00020#2\f\u0010*\u001a\b\u0012\u0004\u0012\u00020,0+H\u0002\u00a2\u0006\u0002\u0010-JK\u0010.\u001a\u00020\u001a2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010/\u001a\u0002002\u0006\u00101\u001a\u0002002\u0006\u0010\u001b\u001a\u00020\u001c2\u001e\u0010\u001d\u001a\u001a\u0012\u0010\u0012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00140 0\u001f\u0012\u0004\u0012\u00020\u001a0\u001eH\u0016\u00f8\u0001\0J/\u00102\u001a\u00020\u001a2\u0006\u0010&\u001a\u00020#2\u001a\u0010\u001d\u001a\u0016\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010#0\u001f\u0012\u0004\u0012\u00020\u001a0\u001eH\u0016\u00f8\u0001\0R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\fR\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000eR\u0011\u0010\b\u001a\u00020\t\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u0010R\u0011\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u0012\u0082\u0002\u0004\n\u0002\b\u0019\u00a8\u00064", d2 = {"Lcar/pace/pwakit/pwa/PWARepositoryImpl;", "Lcar/pace/pwakit/pwa/PWARepository;", "cache", "Lcar/pace/pwakit/caching/CacheModel;", "pwaCloudApi", "Lcar/pace/pwakit/network/PWACloudApi;", "uriUtil", "Lcar/pace/pwakit/utils/UriUtils;", "systemManager", "Lcar/pace/pwakit/utils/SystemManager;", "(Lcar/pace/pwakit/caching/CacheModel;Lcar/pace/pwakit/network/PWACloudApi;Lcar/pace/pwakit/utils/UriUtils;Lcar/pace/pwakit/utils/SystemManager;)V", "getCache", "()Lcar/pace/pwakit/caching/CacheModel;", "getPwaCloudApi", "()Lcar/pace/pwakit/network/PWACloudApi;", "getSystemManager", "()Lcar/pace/pwakit/utils/SystemManager;", "getUriUtil", "()Lcar/pace/pwakit/utils/UriUtils;", "castLocationBasedApp", "Lcar/pace/pwakit/pwa/App;", "context", "Landroid/content/Context;", "app", "Lcar/pace/cloudsdk/api/poi/LocationBasedApp;", "getAllApps", "", "retry", "", "completion", "Lkotlin/Function1;", "Lkotlin/Result;", "", "getAppByUrl", "url", "", "metadata", "getAppByUuid", "uuid", "Ljava/util/HashMap;", "Lkotlin/collections/HashMap;", "getIconPath", "icons", "", "Lcar/pace/pwakit/model/PWAManifest$PWAIcons;", "(Ljava/lang/String;[Lcar/pace/pwakit/model/PWAManifest$PWAIcons;)Ljava/lang/String;", "getLocationBasedApps", "latitude", "", "longitude", "getUrlByUuid", "Companion", "pwakit_release"}, mv = {1, 1, 15})
public final class PwaRepositoryImpl implements PwaRepository {
    private final CacheModel cache;
    private final UriUtils uriUtil;
    private final SystemManager systemManager;

    static {
        new Companion(null);
    }

    public PwaRepositoryImpl(CacheModel cache, PWACloudApi pwaCloudApi, UriUtils uriUtil, SystemManager systemManager) {
        l_2.b(cache, "cache");
        l_2.b(pwaCloudApi, "pwaCloudApi");
        l_2.b(uriUtil, "uriUtil");
        l_2.b(systemManager, "systemManager");
        this.cache = cache;
        this.uriUtil = uriUtil;
        this.systemManager = systemManager;
    }

    private final App castLocationBasedApp(Context context, LocationBasedApp app) {
        String url = app.getUrl();
        Bitmap bitmap = null;
        if (url != null) {
            BlockingResult manifestResult = new BlockingResult<>();
            cache.getManifest(context, url, new ManifestCallback(manifestResult));
            PWAManifest manifest = (PWAManifest) manifestResult.get();
            if (manifest != null) {
                PWAManifest.PWAIcons[] icons = manifest.getIcons();
                String iconUrl;
                if ((icons == null || (icons.length == 0 ? 1 : 0) != 0 ? 1 : 0) != 0) {
                    iconUrl = null;
                } else {
                    iconUrl = getIconPath(url, manifest.getIcons());
                }
                if (iconUrl != null) {
                    BlockingResult bitmapResult = new BlockingResult<>();
                    cache.fetch(context, iconUrl, new IconCallback(bitmapResult));
                    try {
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
                return new App(name, shortName, appUrl, bitmap, textColor, iconBackground, background, id);
            }
        }
        return null;
    }

    private final String getIconPath(String url, PWAManifest.PWAIcons[] icons) {
        double drawerHeight = systemManager.getDimension(DimenIds.pwa_drawer_height);
        PWAManifest.PWAIcons icon = IconSelector.selectIcon(drawerHeight, icons);
        if (icon != null) {
            return uriUtil.buildIconUrl(url, icon.getSrc());
        }
        return null;
    }

    @Override
    public void getAppByUrl(Context context, String url, List<String> metadata, j.i0.c.l_2<? super r<App>, a0> completion) {
        l_2.b(context, "context");
        l_2.b(url, "url");
        l_2.b(metadata, "metadata");
        l_2.b(completion, "completion");
        LocationBasedApp app = new LocationBasedApp();
        app.setUrl(url);
        app.setMetadata(metadata);
        Object result = castLocationBasedApp(context, app);
        if (result != null) {
            r.a companion = r.g;
        } else {
            r.a companion = r.g;
            result = s.a(new Exception("Could not load PWA"));
        }
        r.b(result);
        ((j.i0.c.l_2) completion).b(r.a(result));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
