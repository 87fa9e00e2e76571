/*
 * Sends the two password-change calls for a ChangePasswordView: resetting a forgotten password by
 * user name, and changing the password of a signed-in user. Both POST form fields with one attempt
 * and no retries and read the JSON Success and Message fields. The server's Message is routed to
 * onPasswordChanged or onPasswordChangeFailed, with string resources as a fallback for unreadable
 * JSON or network errors. Only the signed-in change sends the stored access token as the
 * ASP_COOKIE cookie, and an AuthFailureError there opens the session-expired dialog instead of
 * reporting a failure.
 */
package app.api.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.password.ChangePasswordView;

import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordApi {

    /**
     * Checked with isActive before every callback in the response and JSON-error paths.
     */
    private ChangePasswordView callback;
    private Context context;

    public PasswordApi(ChangePasswordView changePasswordView, Context context) {
        callback = changePasswordView;
        this.context = context;
    }

    private String getAccessToken() {
        return PrefsUtils.getString(context, "access_token");
    }

    /**
     * Resets a forgotten password with no session cookie, identifying the account by the e-mail
     * sent as UserName. Both password fields are sent as given, with no comparison on this side.
     */
    public void changeForgotPassword(final String userEmail, final String password, final String confirmPassword) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/account/ChangeForgotPassword";
            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("Success");
                    // Success is compared as text, so only "true" counts. Any other value, such as
                    // "false", passes the server's Message on as a failure.
                    if (success.equals("true")) {
                        if (callback.isActive()) {
                            callback.onPasswordChanged(jsonObject.getString("Message"));
                        }
                    } else {
                        if (callback.isActive()) {
                            callback.onPasswordChangeFailed(jsonObject.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks Success or Message, ends here with
                    // the generic JSON error text.
                    e.printStackTrace();
                    if (callback.isActive()) {
                        callback.onPasswordChangeFailed(context.getResources().getString(R.string.json_error_text));
                    }
                }
            }, error -> {
                if (callback.isActive()) {
                    // Every Volley error, including timeouts, is reported with the same
                    // server-error title.
                    callback.onPasswordChangeFailed(context.getResources().getString(R.string.server_error_title));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Password", password);
                    params.put("ConfirmPassword", confirmPassword);
                    params.put("UserName", userEmail);
                    return params;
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
     * Changes the signed-in user's password, checking the old one on the server. The session
     * cookie is attached, so an expired token arrives as an AuthFailureError.
     */
    public void editPasswordWithoutEmail(final String oldPassword, final String newPassword, final String confirmNewPassword) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/user/EditPasswordWithoutEmail";

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("Success");
                    if (success.equals("true")) {
                        if (callback.isActive()) {
                            callback.onPasswordChanged(jsonObject.getString("Message"));
                        }
                    } else {
                        if (callback.isActive()) {
                            callback.onPasswordChangeFailed(jsonObject.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback.isActive()) {
                        callback.onPasswordChangeFailed(context.getResources().getString(R.string.json_error_text));
                    }
                }
            }, error -> {
                // The cast requires the context given to the constructor to implement
                // FragmentNavigator; otherwise it throws a ClassCastException. This branch does
                // not consult isActive.
                if (error instanceof AuthFailureError) {
                    ((FragmentNavigator) context).showSessionExpiredDialog();
                } else if (callback.isActive()) {
                    callback.onPasswordChangeFailed(context.getResources().getString(R.string.server_error_title));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<String, String>();
                    // The token is read when Volley builds the headers, so it reflects preferences
                    // at send time.
                    headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("OldPassword", oldPassword);
                    params.put("NewPassword", newPassword);
                    params.put("ConfirmPassword", confirmNewPassword);

                    return params;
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
