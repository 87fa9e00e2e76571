/*
 * Signs in with a password or as a guest. Both build grant parameters and go through sendLogin.
 * sendLogin adds the stored device id, posts without a session cookie and parses the answer into a
 * UserProfile with its station. The guest flag picks onGuestLoginResult or onLoginResult. A parsed
 * profile comes with a null error. Parse and network failures come with a null profile and a
 * JsonResponse that toErrorResponse shapes for the login screen.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.flow.FlowListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.model.ChargingStation;
import app.model.JsonResponse;
import app.model.UserProfile;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequests {
    private FlowListener callback;
    private Context context;

    public LoginRequests(FlowListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Sends the user's credentials; the answer's status is success, OpenSession, LockedOut or a failure.
    public void login(String username, String password, boolean afterOpenSession) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("GrantType", "password");
        params.put("UserName", username);
        params.put("Password", password);
        // The flag is posted as "true" or "false".
        params.put("CloseOpenSession", String.valueOf(afterOpenSession));
        sendLogin(params, false);
    }

    // Signs in as a guest of this device.
    public void guestLogin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("GrantType", "guest");
        sendLogin(params, true);
    }

    /**
     * guest only selects which callback method receives the result; the request itself is the
     * same.
     */
    private void sendLogin(HashMap<String, String> params, boolean guest) {
        // Nothing is sent while the callback is inactive.
        if (callback.isActive()) {
            params.put("DeviceIMEI", PrefsUtils.getString(context, "device_id_key"));
            String url = PaymentConstants.baseUrl + "/api/controllers/account/login";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        UserProfile profile = null;
                        try {
                            // If Gson throws, profile stays null through the broad catch. If only
                            // the station part fails to parse, the profile already read is kept
                            // without a station.
                            profile = new Gson().fromJson(response, UserProfile.class);
                            // The running transaction's station comes as "station", as in the account details.
                            JSONObject json = new JSONObject(response);
                            if (json.has("station") && !json.isNull("station")) {
                                profile.setChargingStation(new Gson().fromJson(json.getString("station"), ChargingStation.class));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Parsing runs before the activity check, and an inactive callback then
                        // discards the result.
                        if (!callback.isActive()) return;
                        // A profile that can't be read counts as a server error.
                        JsonResponse error = profile == null ? new JsonResponse(null, null) : null;
                        if (guest) {
                            callback.onGuestLoginResult(profile, error);
                        } else {
                            callback.onLoginResult(profile, error);
                        }
                    },
                    error -> {
                        if (!callback.isActive()) return;
                        // Network failures are shaped by toErrorResponse, so only HTTP 400 keeps
                        // its Volley error.
                        JsonResponse errorResponse = toErrorResponse(error);
                        if (guest) {
                            callback.onGuestLoginResult(null, errorResponse);
                        } else {
                            callback.onLoginResult(null, errorResponse);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // A login is tried once and is not resent after a timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }

    // The server rejects a grant with HTTP 400 and a JSON body: that error is kept, so the login screen
    // shows "login failed". Any other failure carries no error, so it shows the server error.
    private static JsonResponse toErrorResponse(VolleyError error) {
        // For example, a 400 with a JSON body keeps both the parsed body and the error. A 400 with
        // a non-JSON body keeps the error with a null body. A timeout, where networkResponse is
        // null, or a 500 gives JsonResponse(null, null).
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            JSONObject json = null;
            try {
                json = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return new JsonResponse(json, error);
        }
        return new JsonResponse(null, null);
    }
}
