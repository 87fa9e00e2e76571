package g.a.b.caching;

import android.content.Context;
import android.net.Uri;

import app.pwa.kit.core.UserAgentProvider;
import app.pwa.kit.model.PWAManifest;
import kotlin.Metadata;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

@Metadata(d1 = {"\u0000:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0012\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\u0000 \u00122\u00020\u0001:\u0001\u0012B\u0005\u00a2\u0006\u0002\u0010\u0002J?\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\b\u0010\t\u001a\u0004\u0018\u00010\n2\u0018\u0010\u000b\u001a\u0014\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000e0\r\u0012\u0004\u0012\u00020\u00040\fH\u0002\u00f8\u0001\u0000J5\u0010\u000f\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\n2\u0018\u0010\u000b\u001a\u0014\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00100\r\u0012\u0004\u0012\u00020\u00040\fH\u0016\u00f8\u0001\u0000J5\u0010\u0011\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\n2\u0018\u0010\u000b\u001a\u0014\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000e0\r\u0012\u0004\u0012\u00020\u00040\fH\u0016\u00f8\u0001\u0000\u0082\u0002\u0004\n\u0002\b\u0019\u00a8\u0006\u0013"}, d2 = {"Lcar/pace/pwakit/caching/CacheModelImpl;", "Lcar/pace/pwakit/caching/CacheModel;", "()V", "fetch", "", "context", "Landroid/content/Context;", "url", "Ljava/net/URL;", "userAgent", "", "completion", "Lkotlin/Function1;", "Lkotlin/Result;", "", "getManifest", "Lcar/pace/pwakit/model/PWAManifest;", "getUri", "Companion", "pwakit_release"}, mv = {1, 1, 15})
public final class CacheModelImpl implements CacheModel {

    // Loads the companion object
    static {
        new Companion(null);
    }
    
    private final void fetchBytes(Context context, URL url, String userAgent, Function1<? super Result<byte[]>, Unit> completion) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(context.getCacheDir(), 2097152L));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.a(logging);
        OkHttpClient client = builder.build();
        Map<String, String> headers = new LinkedHashMap<>();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        headers.put("Accept-Language", language);
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(Headers.of(headers));
        client.newCall(requestBuilder.build()).enqueue(new FetchCallback(completion));
    }
    
    @java.lang.Override()
    public void getManifest(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    java.lang.String url, @org.jetbrains.annotations.NotNull()
    Function1<? super Result<PWAManifest>, Unit> completion) {
        String manifestUrl = Uri.parse(url).buildUpon().appendPath("manifest.json").build().toString();
        fetch(context, manifestUrl, new ManifestParser(completion));
    }
    
    @java.lang.Override()
    public void fetch(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    java.lang.String url, @org.jetbrains.annotations.NotNull()
    Function1<? super Result<byte[]>, Unit> completion) {
        try {
            fetchBytes(context, new URL(url), UserAgentProvider.getUserAgent(), completion);
        } catch (MalformedURLException e) {
            Result.Companion companion = Result.Companion;
            Object failure = ResultKt.createFailure(e);
            Result.b(failure);
            ((Function1) completion).invoke(Result.a(failure));
        }
    }
    
    public CacheModelImpl() {
        super();
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
