package car.pace.pwakit.pwa;

import lib.core.pwa.model.PWAManifest;
import lib.core.pwa.utils.BlockingResult;

import j.a0;
import j.i0.c.l_2;
import j.i0.d.m_2;
import j.r;

final class ManifestCallback extends m_2 implements l_2 {
    ManifestCallback(BlockingResult holder) {
        super(1);
        this.holder = holder;
    }

    @Override
    public Object b(Object object) {
        onResult(((r) object).a());
        return a0.a;
    }

    final BlockingResult holder;

    /**
     * Fills the holder on both outcomes: the manifest on success, null on failure, which the
     * repository treats as no app.
     */
    public final void onResult(Object result) {
        if (r.f(result)) {
            PWAManifest manifest = (PWAManifest) result;
            ((BlockingResult) holder).set(manifest);
        }
        Throwable throwable = r.c(result);
        if (throwable != null) {
            ((BlockingResult) holder).set((Object) null);
        }
    }
}
