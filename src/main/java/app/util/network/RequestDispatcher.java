package app.util.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.helpers.auth.VolleyRequestUtil;

// Every request goes to the one shared queue of VolleyRequestUtil: OkHttp with the token refresh.
public final class RequestDispatcher {
    public static final RequestDispatcher INSTANCE = new RequestDispatcher();
    public static final Companion Companion = new Companion();

    public final void send(Context context, Request<?> request) {
        VolleyRequestUtil.Companion.addRequest(context, request);
    }

    public final void addToRequestQueue(Context context, Request<?> request) {
        send(context, request);
    }

    public static final class Companion {
        public final void add(Context context, Request<?> request) {
            INSTANCE.send(context, request);
        }

        // A refused session reads "UNAUTHORIZED"; any other failure keeps the error's own message.
        public final String resolve(VolleyError error) {
            return error instanceof AuthFailureError ? "UNAUTHORIZED" : String.valueOf(error.getMessage());
        }

        private Companion() {
        }
    }

    private RequestDispatcher() {
    }
}
