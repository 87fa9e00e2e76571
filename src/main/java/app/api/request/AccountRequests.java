/*
 * Sends the two password-reset calls to the account API as form-encoded Volley POSTs and turns
 * each JSON reply into a call on a screen listener. sendForgotPasswordEmail posts the user name
 * with a mobile flag and reports through the PasswordResetView given at construction. It checks
 * isActive before sending and again before each callback, because the reply arrives later on its
 * own. checkCode posts the code and user name and reports through the listeners passed per call,
 * either of which may be null. Both requests time out after the default_timeout resource and are
 * never retried.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.passwordreset.ConfirmationCodeListener;
import com.zenvoto.mobile_terminal.activities.passwordreset.PasswordResetListener;
import com.zenvoto.mobile_terminal.activities.passwordreset.PasswordResetView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequests {
    /**
     * View that sendForgotPasswordEmail reports to; it must be non-null because isActive is called
     * on it before every request.
     */
    private PasswordResetView callback;
    /**
     * Supplies the error strings, the timeout resource and the context handed to the dispatcher.
     */
    private Context context;

    public AccountRequests(PasswordResetView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Sends the request to check if a confirmation code is valid.
    public void checkCode(ConfirmationCodeListener confirmationListener, PasswordResetListener listener,
                          String code, String email) {
        String url = PaymentConstants.baseUrl + "/api/controllers/account/CheckCode";
        // Form POST: Volley encodes the getParams map below as the request body.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getString coerces a JSON boolean to its text, so Success given as true
                        // or as "true" both open the change-password step with the server Message.
                        // Any other value, including false, shows Message as an invalid code.
                        if (jsonResponse.getString("Success").equals("true")) {
                            if (listener != null) {
                                listener.openChangePassword(jsonResponse
                                        .getString("Message"));
                            }
                        } else {
                            if (confirmationListener != null) {
                                confirmationListener.showInvalidCode(jsonResponse
                                        .getString("Message"));
                            }
                        }
                    } catch (JSONException ex) {
                        // Reached when the body is not a JSON object or when Success or Message is
                        // missing; the user sees an invalid code with the generic JSON error text.
                        ex.printStackTrace();
                        if (confirmationListener != null) {
                            confirmationListener.showInvalidCode(context.getResources()
                                    .getString(R.string.json_error_text));
                        }
                    }
                },
                error -> {
                    // Network, HTTP and timeout errors all show the server error title, and the
                    // error detail is dropped.
                    if (confirmationListener != null) {
                        confirmationListener.showInvalidCode(context.getResources()
                                .getString(R.string.server_error_title));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Code", code);
                params.put("UserName", email);
                return params;
            }
        };
        // Timeout in milliseconds from resources, zero retries and a zero backoff multiplier, so a
        // slow reply fails once instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.default_timeout), 0, 0));
        RequestDispatcher.INSTANCE.send(context, request);
    }

    // Sends the request to send forgot password e-mail with the confirmation code.
    public void sendForgotPasswordEmail(String email) {
        // Nothing is sent if the view is already inactive, and each callback below repeats the
        // check so a late reply does not reach an inactive view.
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl
                    + "/api/controllers/account/SendForgotPasswordEmailWithCode";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("Success").equals("true")) {
                                if (callback.isActive()) {
                                    callback.showSuccess(jsonResponse
                                            .getString("Message"));
                                }
                            } else {
                                if (callback.isActive()) {
                                    callback.showError(jsonResponse
                                            .getString("Message"));
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            if (callback.isActive()) {
                                callback.showError(context.getResources().getString(R.string.json_error_text));
                            }
                        }
                    },
                    error -> {
                        if (callback.isActive()) {
                            callback.showError(context.getResources().getString(R.string.server_error_title));
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("UserName", email);
                    // Fixed flag sent with every call from this method, next to the user name.
                    params.put("IsMobile", "true");

                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
