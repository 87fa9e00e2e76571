/*
 * Answers an HTTP auth challenge from OkHttp by rebuilding the failed request with a new token in
 * its Cookie header, or returns null to give up. Inside a lock on this instance, it first checks
 * whether another thread has stored a different token since this call began, and if so reuses that
 * token. Only when the token is unchanged does it ask the provider to refresh.
 */
package app.helpers.auth;

import android.annotation.SuppressLint;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class TokenAuthenticator implements okhttp3.Authenticator {

    private final AccessTokenProvider tokenProvider;

    public TokenAuthenticator(AccessTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    @SuppressLint("LongLogTag")
    public Request authenticate(Route route, Response response) {
        // Read before taking the lock so that, after waiting on it, a change made by another
        // thread's refresh can be detected.
        String token = tokenProvider.getAccessToken();
        if (token == null) {
            return null;
        }
        synchronized(this) {
            String newToken = tokenProvider.getAccessToken();
            // Requests that were sent without a cookie are not retried.
            if (response.request().header("Cookie") == null) {
                return null;
            }
            // Another request may already have stored a newer token; retry with it.
            if (!token.equals(newToken)) {
                Log.i("AccessTokenAuth", "New token different than the old token");
                Request.Builder builder = response.request().newBuilder();
                builder.removeHeader("Cookie");
                builder.addHeader("Cookie", "ASP_COOKIE=" + newToken);
                return builder.build();
            }

            // Blocks while the provider performs its network refresh; a null result ends the
            // retries for this response.
            String updatedToken = tokenProvider.refreshAccessToken();
            if (updatedToken != null) {
                Log.i("AccessTokenAuth", "Updated token");
                Request.Builder builder = response.request().newBuilder();
                builder.removeHeader("Cookie");
                builder.addHeader("Cookie", "ASP_COOKIE=" + updatedToken);
                return builder.build();
            }
            return null;
        }
    }
}
