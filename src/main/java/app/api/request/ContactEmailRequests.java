/*
 * Posts the contact form's four fields to SendContactEmail without a session cookie and shows the
 * server's Message through ContactView, either as success or as an error. Unreadable answers and
 * network failures show local resource texts instead. isFormActive gates both the sending and each
 * delivery.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.contact.ContactView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactEmailRequests {
    private ContactView callback;
    private Context context;

    public ContactEmailRequests(ContactView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Sends the contact form.
    public void sendContactEmail(String firstName, String lastName, String email, String message) {
        if (callback.isFormActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/account/SendContactEmail";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (!callback.isFormActive()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Success is compared as the text "true", and any other value shows
                            // Message as an error. A missing Success or Message key throws
                            // JSONException, which shows the generic JSON error text even if the
                            // mail went out.
                            if (jsonResponse.getString("Success").equals("true")) {
                                callback.showSendSuccess(jsonResponse.getString("Message"));
                            } else {
                                callback.showSendError(jsonResponse.getString("Message"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            callback.showSendError(context.getResources().getString(R.string.json_error_text));
                        }
                    },
                    error -> {
                        if (callback.isFormActive()) {
                            // Every network failure, whatever its type, shows the same
                            // server-error text.
                            callback.showSendError(context.getResources().getString(R.string.server_error_title));
                        }
                    }) {
                // The form values go into the POST body as given. No headers are overridden, so no
                // session cookie is sent.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("FirstName", firstName);
                    params.put("LastName", lastName);
                    params.put("Email", email);
                    params.put("Message", message);
                    return params;
                }
            };
            // The request is sent once, with no retries, and waits up to the resource timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
