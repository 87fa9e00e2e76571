/*
 * Polls the status of an indoor transaction by its match code and cancels it. Both calls go
 * through send, which posts with the session cookie in a single attempt. Status answers go to
 * QrPaymentView raw. The abort answer and every error except an auth failure are dropped, so the
 * view hears only about status replies that arrive. Auth failures open the session-expired dialog
 * when the context is a FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.qrpayment.QrPaymentView;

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

public class IndoorFillingRequests {
    private QrPaymentView callback;
    private Context context;

    public IndoorFillingRequests(QrPaymentView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Asks for the indoor status: {"Status": INDOOR_RESERVED, WAITING_FOR_MOBILEAUTH_RESPONSE,
    // WAITING_FOR_RECEIPT or RECEIPT_RECEIVED, "Code"}.
    public void loadIndoorStatus(String transactionMatchCode) {
        // The view is used here without a null check, so loadIndoorStatus needs a non-null view.
        // abortTransaction never touches the view.
        if (callback.isActive()) {
            HashMap<String, String> params = new HashMap<String, String>();
            // A null match code is posted as an empty string.
            params.put("TransactionMatchCode", transactionMatchCode == null ? "" : transactionMatchCode);
            send("/api/controllers/filling/GetIndoorStatus", params,
                    response -> {
                        if (callback.isActive()) {
                            callback.onStatusReceived(response);
                        }
                    });
        }
    }

    // Cancels the indoor reservation; the answer is not read.
    public void abortTransaction() {
        // The abort is sent whether or not the view is active, and the empty listener discards
        // whatever the server answers.
        send("/api/controllers/filling/AbortTransaction", new HashMap<String, String>(), response -> {
        });
    }

    private void send(String path, HashMap<String, String> params, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, PaymentConstants.baseUrl + path,
                listener,
                error -> {
                    // Any other failure, including a timeout, is silently dropped for both status
                    // and abort.
                    if (error instanceof AuthFailureError && context instanceof FragmentNavigator) {
                        ((FragmentNavigator) context).showSessionExpiredDialog();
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
        // The request is sent once; a timeout goes straight to the error listener above.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.default_timeout), 0, 0));
        RequestDispatcher.INSTANCE.send(context, request);
    }
}
