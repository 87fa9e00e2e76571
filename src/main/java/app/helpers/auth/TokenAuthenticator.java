package app.helpers.auth;

import android.annotation.SuppressLint;
import android.util.Log;

import l.c0;
import l.e0;
import l.g0;

public final class TokenAuthenticator implements l.c {

    private final AccessTokenProvider tokenProvider;

    public TokenAuthenticator(AccessTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    @SuppressLint("LongLogTag")
    public c0 a(g0 route, e0 response) {
        String token = tokenProvider.getAccessToken();
        if (token == null) {
            return null;
        }
        synchronized(this) {
            String newToken = tokenProvider.getAccessToken();
            if (response.y().a("Cookie") == null) {
                return null;
            }
            // Another request may already have stored a newer token; retry with it.
            if (!token.equals(newToken)) {
                Log.i("AccessTokenAuth", "New token different than the old token");
                c0.a response2 = response.y().g();
                response2.a("Cookie");
                response2.a("Cookie", "ASP_COOKIE=" + newToken);
                c0 request = response2.a();
                return request;
            }

            String updatedToken = tokenProvider.refreshAccessToken();
            if (updatedToken != null) {
                Log.i("AccessTokenAuth", "Updated token");
                c0.a response2 = response.y().g();
                response2.a("Cookie");
                response2.a("Cookie", "ASP_COOKIE=" + updatedToken);
                return response2.a();
            }
            return null;
        }
    }
}
