/*
 * Takes the result of a manifest load and passes the PWAManifest to a BlockingResult that the
 * waiting caller reads, or null if the load failed.
 */
package car.pace.pwakit.pwa;

import app.pwa.kit.model.PWAManifest;
import lib.core.pwa.utils.BlockingResult;

import g.a.b.caching.Results;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ManifestCallback extends Lambda implements Function1 {
    ManifestCallback(BlockingResult holder) {
        super(1);
        this.holder = holder;
    }

    @Override
    public Object invoke(Object object) {
        onResult(object);
        return Unit.INSTANCE;
    }

    final BlockingResult holder;

    /**
     * Storing null on failure lets the reader tell a failed load from a loaded manifest with a
     * single null check.
     */
    public final void onResult(Object result) {
        if (Results.isSuccess(result)) {
            PWAManifest manifest = (PWAManifest) Results.getOrNull(result);
            holder.set(manifest);
        }
        Throwable throwable = Results.exceptionOrNull(result);
        if (throwable != null) {
            holder.set(null);
        }
    }
}
