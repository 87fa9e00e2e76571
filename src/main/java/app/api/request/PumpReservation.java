/*
 * Handles two authenticated form POSTs for a chosen station and reports them to a
 * PaymentResultListener: reserving a pump with a pre-authorisation amount, and toggling the
 * station's favourite status. Both put the stored access token into a cookie header, time out
 * after the default_timeout resource without retries, and check isActive before sending and before
 * each callback. Pump reservation also stores the server's IgnorePin and RequestMileage values. It
 * then either starts a redirect-based payment or reports the selected pump. Authentication
 * failures open the session-expired dialog on the context, which must implement FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.selectpump.PaymentResultListener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.model.ChargingStation;
import app.model.Pump;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PumpReservation {
    /**
     * Receives every outcome of both requests; it must be non-null because isActive is called on
     * it before sending.
     */
    private PaymentResultListener callback;
    private Context context;

    public PumpReservation(PaymentResultListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Gets saved access token.
    private String getAccessToken() {
        return PrefsUtils.getString(context, "access_token");
    }

    // Saves Boolean value in shared preferences.
    private void saveRequestMileage(boolean mileageValue) {
        // Called for every parsed reservation reply, success or not, so a reply without
        // RequestMileage stores false.
        PrefsUtils.saveBoolean(context, "request_mileage", mileageValue);
    }

    // Sends request to reserve a pump.
    public void reservePump(ChargingStation chosenStation, int chosenAmount, Pump selectedPump) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/filling/ReservePump";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // An empty body counts as a failure with the empty-response message and is
                        // not handed to the JSON parser.
                        if (!response.equals("")) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // A missing Status throws JSONException and ends in the catch,
                                // which reports the JSON error text with the flag true.
                                String status = jsonResponse.get("Status").toString();
                                // Saved whether or not the reservation succeeded.
                                if (jsonResponse.has("IgnorePin")) {
                                    PrefsUtils.saveBoolean(context, "ignore_pin_flag",
                                            jsonResponse.getBoolean("IgnorePin"));
                                }
                                boolean requestMileage;
                                if (jsonResponse.has("RequestMileage")) {
                                    requestMileage = jsonResponse.getBoolean("RequestMileage");
                                } else {
                                    requestMileage = false;
                                }
                                saveRequestMileage(requestMileage);
                                if (status.equals("success") && callback.isActive()) {
                                    // RedirectUrl and Token must both be present and non-null to
                                    // start the payment. The isNull checks matter because
                                    // getString on a JSON null returns the text null. For example,
                                    // a reply with a Token but a null RedirectUrl takes the
                                    // onPumpSelected branch.
                                    if (jsonResponse.has("RedirectUrl") && !jsonResponse.isNull("RedirectUrl")
                                            && jsonResponse.has("Token") && !jsonResponse.isNull("Token")) {
                                        String redirectUrl = jsonResponse.getString("RedirectUrl");
                                        String token = jsonResponse.getString("Token");
                                        callback.onPaymentStarted(chosenStation, selectedPump, token, redirectUrl);
                                    } else {
                                        callback.onPumpSelected(chosenStation, selectedPump, requestMileage);
                                    }
                                } else {
                                    if (callback.isActive()) {
                                        // Passes the raw response body, not a parsed message, with
                                        // the flag false; transport, parse and empty-body failures
                                        // pass true instead.
                                        callback.onReserveFailed(response, false);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                if (!callback.isActive()) return;
                                callback.onReserveFailed(context.getResources().getString(R.string.json_error_text),
                                        true);
                            }
                        } else {
                            if (!callback.isActive()) return;
                            callback.onReserveFailed(context.getResources().getString(R.string.empty_response_message),
                                    true);
                        }
                    },
                    error -> {
                        // The cast needs the context to implement FragmentNavigator; this branch
                        // runs even when the callback is inactive.
                        if (error instanceof AuthFailureError) {
                            ((FragmentNavigator) context).showSessionExpiredDialog();
                        } else {
                            if (callback.isActive()) {
                                callback.onReserveFailed(context.getResources().getString(R.string.server_error_title),
                                        true);
                            }
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Numbers are sent as decimal text; for example pump 3 and amount 50 become
                    // "3" and "50".
                    params.put("pumpNumber",
                            String.valueOf(selectedPump.getPumpNumber()));
                    params.put("workstationID", selectedPump.getWorkstationId());
                    params.put("cardAcceptorID", chosenStation.getCardAcceptorId());
                    params.put("StationName", chosenStation.getName());
                    params.put("PreAuthAmount", String.valueOf(chosenAmount));
                    params.put("CeWpPOIID", chosenStation.getCeWpPoiId());
                    params.put("CeWProviderId", chosenStation.getCeWProviderId());

                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }

    // Sends request to change station favorite status.
    public void changeFavoriteStatus(String stationGuid) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl
                    + "/api/controllers/station/ChangeStatusFavoriteStation";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Every outcome except a true Success on a mobile device, or an auth
                        // failure, ends in onDismissed. That includes empty bodies, parse errors
                        // and network errors.
                        if (!response.equals("")) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                String success = jsonResponse.getString("Success");
                                // Message is read before Success is checked, so a reply without
                                // Message goes to the catch and is dismissed even when Success is
                                // true.
                                String message = jsonResponse.getString("Message");
                                if (success.equals("true")) {
                                    if (!callback.isActive()) return;
                                    // The server message reaches onFavoriteStatusChanged only when
                                    // the stored is_mobile_device_key flag is true; otherwise
                                    // onDismissed is called, as for a failure.
                                    if (PrefsUtils.getBoolean(context,
                                            "is_mobile_device_key")) {
                                        callback.onFavoriteStatusChanged(message);
                                    } else {
                                        callback.onDismissed();
                                    }
                                } else {
                                    if (!callback.isActive()) return;
                                    callback.onDismissed();
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                if (!callback.isActive()) return;
                                callback.onDismissed();
                            }
                        } else {
                            if (!callback.isActive()) return;
                            callback.onDismissed();
                        }
                    },
                    error -> {
                        if (error instanceof AuthFailureError) {
                            ((FragmentNavigator) context).showSessionExpiredDialog();
                        } else {
                            if (callback.isActive()) {
                                callback.onDismissed();
                            }
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The request carries only the station GUID and no target state.
                    params.put("StationGuid", stationGuid);
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
