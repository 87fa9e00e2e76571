/*
 * Reads the access token from shared preferences and can refresh it with a blocking POST that
 * sends the stored refresh token to the login endpoint. The refresh request goes through a new
 * plain Volley queue, and its future blocks the calling thread until a reply or error arrives. The
 * JSON reply is parsed into a profile, and its tokens overwrite the stored ones. A null return
 * means the refresh failed or was interrupted.
 */
package app.helpers.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.util.PaymentConstants;
import app.util.PrefsUtils;
import com.example.app.helpers.network.client.ClientCredentials;
import app.model.UserProfile;

import com.google.gson.Gson;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public final class AccessTokenProviderImpl implements AccessTokenProvider {
    private final Context context;

    public AccessTokenProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getAccessToken() {
        // Returns an empty string, not null, when nothing is stored or the context is null,
        // because PrefsUtils.getString defaults to "".
        return PrefsUtils.getString(this.context, "access_token");
    }

    @Override
    public String refreshAccessToken() {
        String refreshToken = PrefsUtils.getString(context, "refresh_token");
        // The future is both the success and the error listener, so future.get() below either
        // yields the response body or throws an ExecutionException that wraps the Volley error.
        RequestFuture<String> future = RequestFuture.newFuture();
        String authHeader = "Basic " + ClientCredentials.getCredentials();
        StringRequest request = new StringRequest(Request.Method.POST, PaymentConstants.baseUrl + "/api/controllers/account/login", future, future) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authHeader);
                return headers;
            }

            @Override
            @SuppressLint("HardwareIds")
            protected Map<String, String> getParams() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return MapsKt.mapOf(TuplesKt.to("GrantType", "refresh_token"), TuplesKt.to("RefreshToken", refreshToken), TuplesKt.to("DeviceIMEI", androidId));
            }
        };
        // A plain queue, so this request does not pass through the token authenticator.
        Volley.newRequestQueue(this.context).add(request);
        String refreshedToken;

        try {
            // future.get() blocks until Volley delivers the result, and Volley delivers it on the
            // main thread by default, so this must be called from a background thread.
            UserProfile tokens = new Gson().fromJson(future.get(), UserProfile.class);
            PrefsUtils.saveString(this.context, "access_token", tokens.getAccessToken());
            // When the reply carries no new refresh token, the old one is kept for the next
            // refresh.
            if (tokens.getRefreshToken() != null) {
                PrefsUtils.saveString(this.context, "refresh_token", tokens.getRefreshToken());
            }

            refreshedToken = tokens.getAccessToken();
        } catch (ExecutionException e) {
            Log.e("AcessTokenProvider", "The token could not be refreshed", e);
            refreshedToken = null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            refreshedToken = null;
        }

        return refreshedToken;
    }
}
