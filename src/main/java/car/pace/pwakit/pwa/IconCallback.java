package car.pace.pwakit.pwa;

import android.graphics.BitmapFactory;

import lib.core.pwa.utils.BlockingResult;

import j.a0;
import j.i0.c.l_2;
import j.i0.d.m_2;
import j.r;

final class IconCallback extends m_2 implements l_2 {
    IconCallback(BlockingResult holder) {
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
     * A failed fetch stores null, and so do bytes that don't decode as an image; either way the
     * app is built without an icon.
     */
    public final void onResult(Object result) {
        if (r.f(result)) {
            byte[] icon = (byte[]) result;
            ((BlockingResult) holder).set(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        Throwable throwable = r.c(result);
        if (throwable != null) {
            ((BlockingResult) holder).set((Object) null);
        }
    }
}
