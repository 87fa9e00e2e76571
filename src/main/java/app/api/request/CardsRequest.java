/*
 * Fetches the signed-in user's payment cards with an authenticated GET and hands either the parsed
 * list or an error to a BonusCallback. The session token from preferences is sent as a cookie, and
 * the JSON body is mapped to PaymentCardDto objects with Gson. Every failure path ends in the same
 * onCardsReceived call, with a null list and a JsonResponse built from the cause.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.barcode.BonusCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.model.ApiException;
import app.model.JsonResponse;
import app.model.PaymentCardDto;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardsRequest {
    // Requests the user's cards.
    public static void getUserCards(Context context,
                                    BonusCallback callback) {
        // The callback is checked before sending and again on reply, so nothing is requested or
        // delivered while it is inactive.
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/user/GetUserCards";
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    response -> {
                        if (callback.isActive()) {
                            try {
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds PaymentCardDto entries rather than untyped maps.
                                Type type = new TypeToken<ArrayList<PaymentCardDto>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<PaymentCardDto> cards = gson.fromJson(response, type);
                                // Gson returns null for a body that is the JSON literal null;
                                // throwing here sends that case down the same error path as
                                // malformed JSON.
                                if (cards == null) {
                                    throw new ApiException("Could not parse cards list");
                                }
                                callback.onCardsReceived(cards, null);
                            } catch (Exception ex) {
                                callback.onCardsReceived(null, new JsonResponse(null, ex));
                            }
                        }
                    },
                    error -> {
                        if (callback.isActive()) {
                            callback.onCardsReceived(null, new JsonResponse(null, error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Authenticates by cookie: the stored access_token is read when Volley asks
                    // for headers, so it reflects the preference at send time.
                    params.put("Cookie",
                            "ASP_COOKIE=" +
                                    PrefsUtils.getString(context, "access_token"));
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
