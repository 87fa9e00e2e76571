package g.a.b.caching;

import android.content.Context;

import app.pwa.kit.model.PWAManifest;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both loaders are asynchronous and report only through the completion. In CacheModelImpl a
 * malformed URL also reaches the completion instead of being thrown.
 */
public interface CacheModel {

    /**
     * A completion function that parses a [PWAManifest] from a file located at [baseUrl].
     * The Manifest has to be located under [baseUrl/manifest.json].
     * The result of the completion function contains either a [PWAManifest] object or an exception.
     */
    public abstract void getManifest(Context context, String baseUrl,
                                     Function1<? super Result<PWAManifest>, Unit> completion);

    /**
     * A completion function that returns the raw bytes of a binary file located at [baseUrl].
     * The result of the completion function contains either the raw data as a byte array or an exception.
     */
    public abstract void fetch(Context context, String baseUrl,
                               Function1<? super Result<byte[]>, Unit> completion);

}
