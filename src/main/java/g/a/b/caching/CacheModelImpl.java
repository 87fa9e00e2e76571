/*
 * Fetches bytes over HTTP with OkHttp and hands them to Kotlin-style completion callbacks.
 * getManifest builds the manifest URL and routes the fetched bytes through ManifestParser, while
 * fetch turns the string into a URL and calls fetchBytes. Each request is asynchronous, so
 * FetchCallback invokes the completion later on an OkHttp worker thread. The one exception is a
 * malformed URL, which fails at once on the caller's thread.
 */
package g.a.b.caching;

import android.content.Context;
import android.net.Uri;

import app.pwa.kit.core.UserAgentProvider;
import app.pwa.kit.model.PWAManifest;
import kotlin.Result;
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

public final class CacheModelImpl implements CacheModel {

    // Loads the companion object
    static {
        // Instantiates the companion once when the class initializes; the instance is not kept.
        new Companion(null);
    }
    
    /**
     * Builds a new client on every call, backed by a 2 MiB (2 × 1024 × 1024 = 2097152 bytes) HTTP
     * cache in the app cache directory, and logs request and response headers.
     */
    private final void fetchBytes(Context context, URL url, String userAgent, Function1<? super Result<byte[]>, Unit> completion) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(context.getCacheDir(), 2097152L));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();
        Map<String, String> headers = new LinkedHashMap<>();
        Locale locale = Locale.getDefault();
        // Only the language code is sent, so a device locale of en_US yields Accept-Language: en.
        String language = locale.getLanguage();
        headers.put("Accept-Language", language);
        // The header is left out when the provider returns null, and OkHttp then adds its own
        // default agent.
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
        // appendPath adds one encoded segment to the path and keeps any query, so a base path /app
        // becomes /app/manifest.json.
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
            Object failure = Results.failure(e);
            ((Function1) completion).invoke(failure);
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
