/*
 * Holds one process-wide Volley queue, created lazily on first use, whose requests run through
 * OkHttp with the token authenticator. When a request is challenged, it is retried with a
 * refreshed cookie token. Callers enqueue requests through Companion.addRequest.
 */
package app.helpers.auth;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import okhttp3.OkHttpClient;

public final class VolleyRequestUtil {
    private static RequestQueue requestQueue;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final RequestQueue getOrCreateQueue(Context context) {

            // The context passed on the first call is kept by the token provider and the queue for
            // every later request.
            if (VolleyRequestUtil.requestQueue == null) {
                AccessTokenProviderImpl tokenProvider = new AccessTokenProviderImpl(context);
                okhttp3.Authenticator authenticator = new TokenAuthenticator(tokenProvider);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.authenticator(authenticator);
                RequestQueue requestQueue = Volley.newRequestQueue(context, new OkHttpStack(clientBuilder));
                VolleyRequestUtil.requestQueue = requestQueue;
            }

            return VolleyRequestUtil.requestQueue;
        }

        public final void addRequest(Context context, Request<?> request) {
            RequestQueue queue = this.getOrCreateQueue(context);
            queue.add(request);
        }

        private Companion() {
        }
    }
}
