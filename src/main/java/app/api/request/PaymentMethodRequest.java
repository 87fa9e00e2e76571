/*
 * Sends an authenticated GET to the change-payment-method endpoint through the shared dispatcher,
 * then hands the listener either the parsed session payment result or an error wrapped in a
 * JsonResponse. The listener's canNavigateBack is checked before sending and again in each
 * callback, so the listener is not called once it reports false.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.payment.PaymentChangeListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.model.ApiException;
import app.model.JsonResponse;
import app.model.SessionPaymentResponse;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethodRequest {
    // Requests the payment method change.
    public static void changePaymentMethod(Context context,
                                           PaymentChangeListener listener) {
        if (listener.canNavigateBack()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/account/ChangePaymentMethod";
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    response -> {
                        if (listener.canNavigateBack()) {
                            try {
                                Gson gson = new Gson();
                                SessionPaymentResponse paymentResponse = gson.fromJson(response, SessionPaymentResponse.class);
                                // Gson returns null for an empty body, so that case becomes an
                                // error instead of a null success.
                                if (paymentResponse == null) {
                                    throw new ApiException("Could not parse change session payment response");
                                }
                                listener.onPaymentChanged(paymentResponse, null);
                            } catch (Exception ex) {
                                // Both parse failures and the null case land here, giving the
                                // listener a null result and the exception.
                                listener.onPaymentChanged(null, new JsonResponse(null, ex));
                            }
                        }
                    },
                    error -> {
                        if (listener.canNavigateBack()) {
                            // Network errors reach the listener the same way as parse errors, with
                            // a null result.
                            listener.onPaymentChanged(null, new JsonResponse(null, error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Volley builds headers when the request runs, so the stored token is read at
                    // send time, not when this method is called.
                    params.put("Cookie",
                            "ASP_COOKIE=" +
                                    PrefsUtils.getString(context, "access_token"));
                    return params;
                }
            };
            // Zero retries and zero backoff mean one attempt, limited by the configured timeout in
            // milliseconds.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
