/*
 * Fetches the signed-in user's last receipt with Volley and hands it to a ReceiptListener. The GET
 * carries the stored access token in an ASP_COOKIE cookie. A reply that parses into a ReceiptDto
 * with a receipt goes to onReceiptSelected. Any other reply text, or a server error string on
 * network failure, goes to onReceiptText.
 */
package app.receipts;

import android.app.Activity;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.model.ReceiptDto;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class ReceiptsRepository {
    // Same as getLastReceipt.
    public void loadReceipt(Activity activity, ReceiptListener listener) {
        getLastReceipt(activity, listener);
    }

    // Fetches the receipt of the user's last transaction; without one the listener gets the answer's text.
    public void getLastReceipt(Activity activity, ReceiptListener listener) {
        // With no activity there are no resources or token to read, so nothing is sent and the
        // listener is never called.
        if (activity == null) return;
        String url = PaymentConstants.baseUrl + "/api/controllers/receipt/GetLastReceipt";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    ReceiptDto receipt = null;
                    try {
                        // Gson returns null for an empty body and throws on non-matching JSON;
                        // either way receipt stays null.
                        receipt = new Gson().fromJson(response, ReceiptDto.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (receipt != null && receipt.getReceipt() != null) {
                        listener.onReceiptSelected(receipt);
                    } else {
                        // Passes the raw response text on unchanged.
                        listener.onReceiptText(response);
                    }
                },
                error -> listener.onReceiptText(activity.getResources().getString(R.string.server_error_title))) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Cookie",
                        "ASP_COOKIE=" + PrefsUtils.getString(activity, "access_token"));
                return params;
            }
        };
        // No retries: the request is sent once and fails after the resource timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(activity.getResources()
                .getInteger(R.integer.default_timeout), 0, 0));
        RequestDispatcher.INSTANCE.send(activity, request);
    }
}
