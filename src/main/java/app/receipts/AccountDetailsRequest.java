/*
 * POST request that sends the stored access token as a cookie, plus form parameters describing the
 * payment mode. Only the context is kept, for reading preferences when headers and params are
 * built. The LiveData and url constructor arguments are not stored.
 */
package app.receipts;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.util.PaymentConstants;
import app.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class AccountDetailsRequest extends StringRequest {
    final Context context;

    AccountDetailsRequest(Context context, String url, MutableLiveData accountDetailsLiveData, int method, String requestUrl,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, requestUrl, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read when the headers are built, so the value stored at send time is used.
        headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String paymentType = PrefsUtils.getString(context, "payment_type_value");
        // IsPSP is "true" only when the stored payment type equals the OTHER_PAYMENT constant's
        // name. Any other stored value yields "false".
        params.put("IsPSP", String.valueOf(Objects.equals(paymentType, PaymentConstants.PaymentType.OTHER_PAYMENT.name())));
        params.put("MobileApplicationId", "YOUR_MOBILE_APPLICATION_ID");
        return params;
    }
}
