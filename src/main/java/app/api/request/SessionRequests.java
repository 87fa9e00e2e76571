/*
 * Ends the user's session on the server. deleteSession posts to the logout endpoint with the
 * stored access token in an ASP_COOKIE cookie and ignores both the answer and any error.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class SessionRequests {
    private Context context;

    public SessionRequests(Context context) {
        this.context = context;
    }

    // Ends the session on the server; the answer is not read.
    public void deleteSession() {
        // Read now: the caller removes the token right after this call.
        String accessToken = PrefsUtils.getString(context, "access_token");
        String url = PaymentConstants.baseUrl + "/api/controllers/account/Logout";
        // Both listeners are empty, so neither success nor failure reaches the caller.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                },
                error -> {
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Uses the token captured above, so the header still carries it even if the pref
                // has been cleared by the time Volley asks for headers.
                params.put("Cookie", "ASP_COOKIE=" + accessToken);
                return params;
            }
        };
        // No retries: a slow logout is sent once and abandoned after the resource timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.default_timeout), 0, 0));
        RequestDispatcher.INSTANCE.send(context, request);
    }
}
