/*
 * Posts a card number to the bonus-points endpoint with the session cookie, in a single attempt,
 * and hands the raw HTML answer or a wrapped Volley error to BonusCallback.onHtmlReceived. The
 * callback is checked before the request is built and again in each listener, so a screen that
 * went inactive during the request gets nothing.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.barcode.BonusCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.model.JsonResponse;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class BonusPointsLoader {
    // Requests the card's bonus points, answered as an HTML fragment.
    public static void fetchBonusPoints(Context context, BonusCallback callback, String cardNumber) {
        // An inactive callback means no request is sent and no result is ever delivered.
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/card/GetBonusPoints";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (callback.isActive()) {
                            callback.onHtmlReceived(response, null);
                        }
                    },
                    error -> {
                        if (callback.isActive()) {
                            // On failure the HTML slot is null, and the Volley error travels
                            // inside a JsonResponse whose first argument is null.
                            callback.onHtmlReceived(null, new JsonResponse(null, error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The token is read from preferences whenever Volley builds the headers, not
                    // when fetchBonusPoints is called.
                    params.put("Cookie",
                            "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("CardNumber", cardNumber);
                    return params;
                }
            };
            // The timeout resource is the initial timeout in milliseconds. Zero retries and a zero
            // backoff multiplier mean the POST goes out once, and a timeout goes straight to the
            // error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
