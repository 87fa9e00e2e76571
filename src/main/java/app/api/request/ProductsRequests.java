/*
 * Loads the fuel product list from GetProducts with the session cookie, in one attempt, and hands
 * the raw answer text to iProductsCallback.setProductsList. Failures become one of two fixed codes
 * through failToGetProducts. Unlike most requests here, an auth failure does not open the session
 * dialog; the callback decides what to do with it. isActive gates both sending and delivery.
 */
package app.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.fragments.select_station.iProductsCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class ProductsRequests {
    private iProductsCallback callback;
    private Context context;

    public ProductsRequests(iProductsCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Loads the fuel products: a JSON array of {AdditionalProductText, ProductCode, UnitMeasure, UnitPrice}.
    public void loadProducts() {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/station/GetProducts";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (callback.isActive()) {
                            // The JSON array is passed as unparsed text, so reading it is left to
                            // the callback.
                            callback.setProductsList(response);
                        }
                    },
                    error -> {
                        if (callback.isActive()) {
                            // "authorization_error" covers Volley's AuthFailureError, that is HTTP
                            // 401 and 403, and "server_error" covers every other failure,
                            // including timeouts.
                            callback.failToGetProducts(error instanceof AuthFailureError
                                    ? "authorization_error" : "server_error");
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
                    // The body holds only MobileApplicationId, which is added when the id text is
                    // not empty.
                    if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                        params.put("MobileApplicationId",
                                "YOUR_MOBILE_APPLICATION_ID");
                    }
                    return params;
                }
            };
            // The request is sent once and waits up to the resource timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
