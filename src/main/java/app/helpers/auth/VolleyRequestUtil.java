package app.helpers.auth;

import android.content.Context;

import h.a.a.n_2;
import h.a.a.o;

import l.z;

public final class VolleyRequestUtil {
    private static o requestQueue;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final o getOrCreateQueue(Context context) {

            if (VolleyRequestUtil.requestQueue == null) {
                AccessTokenProviderImpl tokenProvider = new AccessTokenProviderImpl(context);
                l.c authenticator = new TokenAuthenticator(tokenProvider);
                z.a clientBuilder = new z.a();
                clientBuilder.a(authenticator);
                o requestQueue = h.a.a.w.o.a(context, new OkHttpStack(clientBuilder));
                VolleyRequestUtil.requestQueue = requestQueue;
            }

            return VolleyRequestUtil.requestQueue;
        }

        public final void addRequest(Context context, n_2<?> request) {
            o queue = this.getOrCreateQueue(context);
            queue.a(request);
        }

        private Companion() {
        }
    }
}
