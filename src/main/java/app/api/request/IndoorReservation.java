/*
 * Reserves an indoor filling at a chosen station through one authenticated form POST and reports
 * the outcome to a PumpActionListener. The reply's Status decides between onPumpAction, which
 * receives the transaction match code and the mileage flag, and onPumpError. Along the way the
 * IgnorePin and RequestMileage values are written to shared preferences. A Volley authentication
 * failure does not reach the listener; it opens the session-expired dialog on the context, which
 * therefore has to implement FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.screens.stations.PumpActionListener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.model.ChargingStation;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorReservation {
    private PumpActionListener callback;
    private Context context;

    public IndoorReservation(PumpActionListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Returns a stored access token.
    private String getAccessToken() {
        return PrefsUtils.getString(context, "access_token");
    }

    // Saves boolean value called 'flag' in shared preferences.
    private void saveRequestMileage(boolean flag) {
        // Called once for every parsed reply, so a reply without RequestMileage overwrites any
        // earlier stored value with false.
        PrefsUtils.saveBoolean(context, "request_mileage", flag);
    }

    // Sends the request to reserve an indoor request.
    public void reserveIndoor(ChargingStation chosenStation) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/filling/ReserveIndoor";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Passed to onPumpError: false only when the server answered with a
                        // non-success Status and a Code, true for empty, unparseable or failed
                        // replies.
                        Boolean errorButton;
                        boolean requestMileage;

                        // An empty body is reported with the empty-response message instead of
                        // being handed to the JSON parser, which would throw.
                        if (!response.equals("")) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // get throws JSONException when Status is missing, which lands in
                                // the catch below; toString lets a non-string Status still be
                                // compared.
                                String status = jsonResponse.get("Status").toString();
                                // Stored before the status is checked, so a failed reservation
                                // still updates ignore_pin_flag.
                                if (jsonResponse.has("IgnorePin")) {
                                    PrefsUtils.saveBoolean(context, "ignore_pin_flag",
                                            jsonResponse.getBoolean("IgnorePin"));
                                }
                                // optString yields an empty string rather than throwing when
                                // TransactionMatchCode is absent.
                                String transactionCode = jsonResponse.optString("TransactionMatchCode");
                                if (jsonResponse.has("RequestMileage")) {
                                    requestMileage = jsonResponse.getBoolean("RequestMileage");
                                } else {
                                    requestMileage = false;
                                }
                                // Save mileage flag to shared preferences.
                                saveRequestMileage(requestMileage);
                                // Status must equal lowercase success exactly; for example Success
                                // or SUCCESS goes to the error branch.
                                if (status.equals("success") && callback.isActive()) {
                                    callback.onPumpAction(chosenStation, transactionCode, requestMileage);
                                } else {
                                    if (callback.isActive()) {
                                        errorButton = false;
                                        // If Code is missing, getString throws, and the catch
                                        // reports the JSON error text with the flag set to true
                                        // instead.
                                        callback.onPumpError(jsonResponse.getString("Code"), errorButton);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                if (!callback.isActive()) return;
                                errorButton = true;
                                callback.onPumpError(context.getResources().getString(R.string.json_error_text),
                                        errorButton);
                            }
                        } else {
                            if (!callback.isActive()) return;
                            errorButton = true;
                            callback.onPumpError(context.getResources().getString(R.string.empty_response_message),
                                    errorButton);
                        }
                    },
                    error -> {
                        // Only this branch skips the isActive check; the cast needs the context to
                        // implement FragmentNavigator.
                        if (error instanceof AuthFailureError) {
                            ((FragmentNavigator) context).showSessionExpiredDialog();
                        } else {
                            if (callback.isActive()) {
                                callback.onPumpError(context
                                        .getResources().getString(R.string.server_error_title), true);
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
                    // Station fields are sent as form fields of the POST body.
                    params.put("StationGuid", chosenStation.getGuid());
                    params.put("CardAcceptorID", chosenStation.getCardAcceptorId());
                    params.put("StationName", chosenStation.getName());

                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
