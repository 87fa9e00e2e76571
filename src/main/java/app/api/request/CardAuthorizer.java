/*
 * Posts the PIN, mileage, indoor flag and vehicle product for the reserved transaction to
 * AuthorizeCard and reports the outcome to a PinCodeCallback. A "success" status yields the
 * TransactionGuid through onTransactionGuid. Any other status passes the raw answer on. Empty or
 * unreadable answers and network failures become local error texts. An auth failure opens the
 * session-expired dialog when the context is a FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAuthorizer {
    private PinCodeCallback callback;
    /**
     * Supplies resource strings and the stored access token, and shows the session-expired dialog
     * when it is a FragmentNavigator.
     */
    private Context context;

    public CardAuthorizer(PinCodeCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Same as authorizeCard.
    public void authorize(String pin, int mileage, boolean indoor, String vehicleProduct) {
        authorizeCard(pin, mileage, indoor, vehicleProduct);
    }

    // Authorises the card for the reserved transaction: pin may be empty (no PIN) or null with mileage
    // -999 (paid on the online payment page); mileage -1 means none.
    public void authorizeCard(String pin, int mileage, boolean indoor, String vehicleProduct) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/filling/AuthorizeCard";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (!callback.isActive()) return;
                        // The empty body is tested first because new JSONObject("") would throw,
                        // which would show the JSON error text instead of the empty-response text.
                        if (response.equals("")) {
                            callback.showTransactionError(context.getResources()
                                    .getString(R.string.empty_response_message), true);
                            return;
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A missing Status, or a success without TransactionGuid, throws
                            // JSONException and ends in the catch below.
                            if (jsonResponse.getString("Status").equals("success")) {
                                callback.onTransactionGuid(jsonResponse.getString("TransactionGuid"), true);
                            } else {
                                // The raw response text is passed with false, while the locally
                                // built message texts are passed with true.
                                callback.showTransactionError(response, false);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            callback.showTransactionError(context.getResources()
                                    .getString(R.string.json_error_text), true);
                        }
                    },
                    error -> {
                        // Volley reports HTTP 401 and 403 as AuthFailureError. This branch shows
                        // the dialog even for an inactive callback. An auth failure from a context
                        // that is not a FragmentNavigator falls through to the server-error text.
                        if (error instanceof AuthFailureError && context instanceof FragmentNavigator) {
                            ((FragmentNavigator) context).showSessionExpiredDialog();
                        } else if (callback.isActive()) {
                            callback.showTransactionError(context.getResources()
                                    .getString(R.string.server_error_title), true);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // A null PIN is posted as an empty string, so the Pin field is always present.
                    // For example, the online-payment call with null and -999 posts Pin="" and
                    // Mileage="-999".
                    params.put("Pin", pin == null ? "" : pin);
                    params.put("Mileage", String.valueOf(mileage));
                    // The boolean is posted as "true" or "false", and a null product as an empty
                    // string.
                    params.put("IsIndoor", String.valueOf(indoor));
                    params.put("VehicleProduct", vehicleProduct == null ? "" : vehicleProduct);
                    return params;
                }
            };
            // This is a single attempt with no retries, so a timed-out authorisation is not
            // resent.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
