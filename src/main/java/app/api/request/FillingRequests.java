/*
 * Polls a fuelling transaction's status and cancels it. Both calls go through send, which posts
 * with the session cookie in a single attempt. The view may be null, so every callback call is
 * guarded by isActive. Status answers go to the view raw. Abort answers are read for a "success"
 * status, and only a failed abort is reported, through onCancelFailed. Auth failures open the
 * session-expired dialog when the context is a FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FillingRequests {
    // May be null: the PIN, mileage and payment screens only abort.
    private RefuellingView callback;
    private Context context;

    public FillingRequests(RefuellingView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns false for a null view as well as an inactive one, so the PIN, mileage and payment
     * screens can use the abort without a view.
     */
    private boolean isActive() {
        return callback != null && callback.isActive();
    }

    // Asks for the fuelling status: {"Status": STARTED, TRIGGER_PULLED, COMPLETED or RECEIPT_RECEIVED, "Code"}.
    public void loadFillingStatus(String transactionGuid) {
        if (isActive()) {
            HashMap<String, String> params = new HashMap<String, String>();
            // A null GUID is posted as an empty string rather than leaving the field out.
            params.put("TransactionGuid", transactionGuid == null ? "" : transactionGuid);
            send("/api/controllers/filling/GetFillingStatus", params,
                    response -> {
                        if (isActive()) {
                            callback.onStatusReceived(response);
                        }
                    });
        }
    }

    // Cancels the current transaction.
    public void abortTransaction() {
        // The abort is sent without checking isActive, so it goes out even with a null or inactive
        // view. Only the failure report depends on isActive.
        send("/api/controllers/filling/AbortTransaction", new HashMap<String, String>(),
                response -> {
                    boolean cancelled;
                    try {
                        // Unreadable JSON, or a missing Status key, counts as not cancelled.
                        cancelled = new JSONObject(response).getString("Status").equals("success");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        cancelled = false;
                    }
                    if (!cancelled && isActive()) {
                        // A refused abort passes a null message here, whereas a network failure
                        // below passes the server-error text.
                        callback.onCancelFailed(null);
                    }
                });
    }

    private void send(String path, HashMap<String, String> params, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, PaymentConstants.baseUrl + path,
                listener,
                error -> {
                    if (error instanceof AuthFailureError && context instanceof FragmentNavigator) {
                        ((FragmentNavigator) context).showSessionExpiredDialog();
                    } else if (isActive() && path.endsWith("AbortTransaction")) {
                        callback.onCancelFailed(context.getResources().getString(R.string.server_error_title));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie",
                        "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Both endpoints use one attempt with the resource timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.default_timeout), 0, 0));
        RequestDispatcher.INSTANCE.send(context, request);
    }
}
