/*
 * GET request for news that adds the stored access token as an ASP_COOKIE cookie header. The
 * LiveData and url constructor arguments are not kept.
 */
package app.receipts;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public final class NewsRequest extends StringRequest {
    final Context context;

    NewsRequest(Context context, String url, MutableLiveData newsLiveData, int method, String requestUrl,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, requestUrl, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read on each header build, so it reflects the value stored when the request
        // is sent.
        headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
        return headers;
    }
}
