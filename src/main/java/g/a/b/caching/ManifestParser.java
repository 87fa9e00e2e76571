/*
 * Adapts a byte-array result into a PWAManifest result. ManifestParser wraps the caller's
 * completion and is passed to fetch as its callback, then decodes and parses the bytes with Gson.
 * A failed fetch forwards its error, a parse error becomes a failure, and otherwise the parsed
 * manifest is passed on.
 */
package g.a.b.caching;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.pwa.kit.model.PWAManifest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.io.FileNotFoundException;
import java.nio.charset.Charset;

final class ManifestParser extends Lambda implements Function1 {
    final Function1 completion;
    
    ManifestParser(@org.jetbrains.annotations.NotNull()
    Function1 completion) {
        // Declares arity 1 for the Kotlin Lambda base, matching Function1.
        super(1);
        this.completion = completion;
    }
    
    @java.lang.Override()
    public java.lang.Object invoke(java.lang.Object result) {
        handleResult(result);
        return Unit.INSTANCE;
    }

    // Parses fetched bytes into a manifest and passes either it or the error on
    public final void handleResult(Object result) {
        if (Results.isSuccess(result)) {
            byte[] bytes = (byte[]) Results.getOrNull(result);
            try {
                // Lets the checked FileNotFoundException be caught below
                if (false) {
                    throw (FileNotFoundException) null;
                }
                // Bytes are decoded with the platform default charset, which on Android is UTF-8.
                Charset charset = Charset.defaultCharset();
                String json = new String(bytes, charset);
                PWAManifest manifest = new Gson().fromJson(json, PWAManifest.class);
                completion.invoke(Results.success(manifest));
            } catch (JsonParseException | FileNotFoundException e) {
                Object failure = Results.failure(e);
                completion.invoke(failure);
            }
        }
        // For a success result this is null, so completion runs only once per result.
        Throwable error = Results.exceptionOrNull(result);
        if (error != null) {
            Object failure = Results.failure(error);
            completion.invoke(failure);
        }
    }
}
