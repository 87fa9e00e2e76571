/*
 * Posts the entered mileage for the reserved transaction to AuthorizeMileage with the session
 * cookie, in one attempt. A "success" status hands the same mileage back to
 * MileageView.onMileageEntered. Other statuses pass the raw answer to showTransactionError.
 * Unreadable answers and network failures show local resource texts. An auth failure opens the
 * session-expired dialog when the context is a FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.fragments.mileage.MileageView;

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

public class MileageAuthorizer {
    private MileageView callback;
    private Context context;

    public MileageAuthorizer(MileageView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Sends the mileage for the reserved transaction; the PIN follows on the next screen.
    public void authorizeMileage(int mileage) {
        // An inactive view means nothing is sent.
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/filling/AuthorizeMileage";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (!callback.isActive()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("Status").equals("success")) {
                                // The value reported is the one this call posted, not a value read
                                // from the answer.
                                callback.onMileageEntered(mileage);
                            } else {
                                // The raw response text is passed with false, while the local
                                // message texts below are passed with true.
                                callback.showTransactionError(response, false);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            callback.showTransactionError(context.getResources()
                                    .getString(R.string.json_error_text), true);
                        }
                    },
                    error -> {
                        // An auth failure shows the dialog even for an inactive view. From a
                        // context that is not a FragmentNavigator, it falls through to the
                        // server-error text.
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
                    // The mileage is posted as its decimal text, for example 12345 becomes
                    // "12345".
                    params.put("Mileage", String.valueOf(mileage));
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
