/*
 * Sends a user registration to the account server with Volley and reports the outcome to a
 * RegistrationCallback. register builds a form POST from its six arguments and passes it to
 * RequestDispatcher. The response or error listener later calls onRegistrationSucceeded or
 * onRegistrationFailed. Sending and both listeners act only while callback.isReady() is true.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.registration.RegistrationCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequests {
    private RegistrationCallback callback;
    private Context context;

    public RegistrationRequests(RegistrationCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Sends the registration; a failure's message is an error code such as EMAIL_IN_USE.
    public void register(String cardNumber, String email, String firstName, String lastName,
                         String password, String confirmPassword) {
        if (callback.isReady()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/account/Register";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // Checked again because the answer arrives later; once the callback is no
                        // longer ready, the reply is dropped and no callback method runs.
                        if (!callback.isReady()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getString turns a JSON boolean into text, so both {"Success":true}
                            // and {"Success":"true"} count as success. A missing Success or
                            // Message key throws and ends in the catch below.
                            if (jsonResponse.getString("Success").equals("true")) {
                                callback.onRegistrationSucceeded(jsonResponse.getString("Message"));
                            } else {
                                callback.onRegistrationFailed(jsonResponse.getString("Message"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // Malformed or incomplete JSON is reported as a failure with the app's
                            // JSON error text instead of a server message.
                            callback.onRegistrationFailed(context.getResources().getString(R.string.json_error_text));
                        }
                    },
                    error -> {
                        if (callback.isReady()) {
                            // Any network or HTTP error gives the same server error text, so the
                            // callback cannot tell a timeout from a rejected request.
                            callback.onRegistrationFailed(context.getResources()
                                    .getString(R.string.server_error_title));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these pairs as the form-encoded body of the POST.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("CardNumber", cardNumber);
                    params.put("Email", email);
                    params.put("FirstName", firstName);
                    params.put("LastName", lastName);
                    params.put("Password", password);
                    params.put("ConfirmPassword", confirmPassword);
                    return params;
                }
            };
            // Zero retries and zero backoff: the POST goes out once, and a timeout ends in the
            // error listener instead of a second registration attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
