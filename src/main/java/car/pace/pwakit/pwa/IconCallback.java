/*
 * Takes the result of an icon fetch and passes a decoded Bitmap to a BlockingResult that a waiting
 * caller reads, or null if the fetch failed.
 */
package car.pace.pwakit.pwa;

import android.graphics.BitmapFactory;

import lib.core.pwa.utils.BlockingResult;

import g.a.b.caching.Results;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IconCallback extends Lambda implements Function1 {
    IconCallback(BlockingResult holder) {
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
     * A success value is treated as raw image bytes and decoded over their full length. A failure
     * stores null, so the reader still receives a value.
     */
    public final void onResult(Object result) {
        if (Results.isSuccess(result)) {
            byte[] icon = (byte[]) Results.getOrNull(result);
            holder.set(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        Throwable throwable = Results.exceptionOrNull(result);
        if (throwable != null) {
            holder.set(null);
        }
    }
}
