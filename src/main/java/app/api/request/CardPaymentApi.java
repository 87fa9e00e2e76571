/*
 * Static helpers that send the card and payment-alias calls to the server with Volley, each
 * authenticated by the stored access token sent as the ASP_COOKIE cookie. Every method first asks
 * the FleetCardsCallback whether it is still active, builds a StringRequest against
 * PaymentConstants.baseUrl, gives it a single-attempt retry policy and hands it to
 * RequestDispatcher. Responses are parsed with Gson and delivered to one callback method per call.
 * Five of them deliver a result/error pair in which exactly one side is non-null, while
 * deleteAlias passes only null or an error. The active check is repeated when the response
 * arrives, so a callback that became inactive in the meantime receives nothing.
 */
package app.api.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.genol.genolgcard.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsCallback;

import app.model.ApiException;
import app.model.CardsForUserResponse;
import app.model.JsonResponse;
import app.model.RedirectResponse;
import app.model.SimpleResponse;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CardPaymentApi {

    /**
     * Loads the user's cards with a GET that carries no form fields and passes either the parsed
     * CardsForUserResponse or a JsonResponse wrapping the failure to onCardsLoaded.
     */
    public static void getCards(final Context context, final FleetCardsCallback callback) {
        // When the callback is inactive no request is built or sent, and the caller gets no
        // callback at all.
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/card/GetCardsForUser";
            Request<String> postRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback.isActive2()) {
                        try {
                            // The anonymous TypeToken subclass captures the target type for Gson.
                            // Gson returns null for an empty body, and the next line turns that
                            // into an ApiException so it reaches the catch below.
                            Type type = new TypeToken<CardsForUserResponse>() { }.getType();
                            CardsForUserResponse data = new Gson().fromJson(response, type);
                            if (data == null) throw new ApiException("Could not parse cards list");
                            callback.onCardsLoaded(data, null);
                        } catch (Exception e) {
                            // Parse exceptions and the ApiException above take the same route as
                            // network errors: they are wrapped in a JsonResponse whose first
                            // argument is null.
                            callback.onCardsLoaded(null, new JsonResponse(null, e));
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback.isActive2()) {
                        // Volley errors such as timeouts, HTTP error statuses or no connection
                        // arrive here, not in the response listener.
                        callback.onCardsLoaded(null, new JsonResponse(null, error));
                    }
                }

            }) {
                @Override
                public Map<String, String> getHeaders() {


                    // Volley asks for headers when it sends the request, so the token is read from
                    // preferences at send time, not when getCards was called.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            // The timeout in milliseconds comes from a resource, and zero retries with a zero
            // backoff multiplier mean one attempt only, so a timeout goes straight to the error
            // listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            // This is the only method here that dispatches through RequestDispatcher.send, and it
            // passes the application context rather than the caller's context.
            RequestDispatcher.INSTANCE.send(context.getApplicationContext(), postRequest);
        }
    }

    /**
     * Deletes a stored card alias by POSTing it as the CardAlias form field. onCardDeleted
     * receives null when the server answers "success" and a JsonResponse in every other case.
     */
    public static void deleteAlias(final Context context, final FleetCardsCallback callback, final String alias) {
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/payment/AliasDelete";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                if (callback.isActive2()) {
                    try {
                        // An empty body makes Gson return null, so the getSuccess call then throws
                        // a NullPointerException, which the catch below reports as a failure.
                        SimpleResponse successResponse = new Gson().fromJson(response, SimpleResponse.class);
                        // The constant is on the left so that a null success field compares false
                        // instead of throwing. Only the exact text "success" counts; "error" or
                        // null take the else branch.
                        if ("success".equals(successResponse.getSuccess())) {
                            callback.onCardDeleted(null);
                        } else {
                            // A JsonResponse built without arguments reports a refusal that
                            // carries no exception, unlike the two wrapped-failure paths below.
                            callback.onCardDeleted(new JsonResponse());
                        }
                    } catch (Exception e) {
                        callback.onCardDeleted(new JsonResponse(null, e));
                    }
                }

            }, error -> {
                if (callback.isActive2()) {
                    callback.onCardDeleted(new JsonResponse(null, error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes these fields into the POST body. A null alias is put
                    // into the map as is.
                    Map<String, String> params = new HashMap<>();
                    params.put("CardAlias", alias);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {


                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            // Same single-attempt policy as getCards: one try, bounded by the default_timeout
            // resource.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
        }
    }

    /**
     * Registers a card token as an alias, with isDefault sent as the text "true" or "false". The
     * parsed SimpleResponse goes to onCardAssertResult without its success field being checked
     * here, so the caller must inspect it.
     */
    public static void assertAliasInsert(final Context context, final FleetCardsCallback callback, final String token, final boolean isDefault) {
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/payment/AliasAssertInsert";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                if (callback.isActive2()) {
                    try {
                        SimpleResponse simpleResponse = new Gson().fromJson(
                                response, SimpleResponse.class);
                        // Gson yields null for an empty body. Throwing here routes that case
                        // through the catch, so the callback always gets exactly one non-null
                        // argument.
                        if (simpleResponse == null) throw new ApiException("Could not parse alias assert insert response");
                        callback.onCardAssertResult(simpleResponse, null);
                    } catch (Exception e) {
                        callback.onCardAssertResult(null, new JsonResponse(null, e));
                    }
                }
            }, error -> {
                if (callback.isActive2()) {
                    callback.onCardAssertResult(null, new JsonResponse(null, error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Token", token);
                    params.put("IsDefault", String.valueOf(isDefault));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {


                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
        }
    }

    /**
     * Starts adding an alias with a POST that has no form fields, only the session cookie. The
     * server's reply is parsed as a RedirectResponse and passed to onAliasInserted.
     */
    public static void insertAlias(final Context context, final FleetCardsCallback callback) {
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/payment/AliasInsert";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                if (callback.isActive2()) {
                    try {
                        RedirectResponse redirectResponse = new Gson().fromJson(
                                response, RedirectResponse.class);
                        // Gson returns null for an empty body, and that is reported as a parse
                        // failure instead of a null result.
                        if (redirectResponse == null) throw new ApiException("Could not parse alias insert response");
                        callback.onAliasInserted(redirectResponse, null);
                    } catch (Exception e) {
                        callback.onAliasInserted(null, new JsonResponse(null, e));
                    }
                }
            }, error -> {
                if (callback.isActive2()) {
                    callback.onAliasInserted(null, new JsonResponse(null, error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {


                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
        }
    }

    /**
     * Marks the given alias as the default through the payment AliasDefault endpoint. The result
     * goes to onCardAssertFinished, a different callback from the one assertAliasInsert uses.
     */
    public static void setDefaultAlias(final Context context, final FleetCardsCallback callback, final String alias) {
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/payment/AliasDefault";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                if (callback.isActive2()) {
                    try {
                        SimpleResponse simpleResponse = new Gson().fromJson(
                                response, SimpleResponse.class);
                        if (simpleResponse == null) throw new ApiException("Could not parse set default alias response");
                        // As in assertAliasInsert, the SimpleResponse is passed on unchecked, so a
                        // server-side refusal still arrives as a non-null result.
                        callback.onCardAssertFinished(simpleResponse, null);
                    } catch (Exception e) {
                        callback.onCardAssertFinished(null, new JsonResponse(null, e));
                    }
                }
            }, error -> {
                if (callback.isActive2()) {
                    callback.onCardAssertFinished(null, new JsonResponse(null, error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("CardAlias", alias);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {


                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
        }
    }

    /**
     * Sets the default card by its ModelGuid through the card controller endpoint rather than the
     * payment alias endpoint, and reports to onDefaultCardSet.
     */
    public static void setCardDefault(final Context context, final FleetCardsCallback callback, final String modelGuid) {
        if (callback.isActive2()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/card/SetCardDefault";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                if (callback.isActive2()) {
                    try {
                        SimpleResponse simpleResponse = new Gson().fromJson(
                                response, SimpleResponse.class);
                        if (simpleResponse == null) throw new ApiException("Could not parse set default alias response");
                        callback.onDefaultCardSet(simpleResponse, null);
                    } catch (Exception e) {
                        callback.onDefaultCardSet(null, new JsonResponse(null, e));
                    }
                }
            }, error -> {
                if (callback.isActive2()) {
                    callback.onDefaultCardSet(null, new JsonResponse(null, error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The guid is sent as given. Unlike the ChargingApi calls, an empty value is
                    // not filtered out.
                    params.put("ModelGuid", modelGuid);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {


                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }


            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    context.getResources().getInteger(R.integer.default_timeout),
                    0,
                    0));

            RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
        }
    }

}
