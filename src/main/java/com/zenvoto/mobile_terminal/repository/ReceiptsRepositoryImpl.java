/*
 * Builds an authenticated GET request for one page of receipts and parses the OData JSON with
 * Gson. It reports success or error through a LiveData that is returned at once, before any
 * response arrives.
 */
package com.zenvoto.mobile_terminal.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.genol.genolgcard.R;
import com.google.gson.Gson;

import app.model.ReceiptDto;
import app.model.ReceiptODataResponse;
import app.model.Resource;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReceiptsRepositoryImpl {
    // Loads one page of the user's receipts, newest first; a refused session gives the error "UNAUTHORIZED".
    public LiveData<Resource<List<ReceiptDto>>> getReceipts(Application application, int page, int pageSize) {
        MutableLiveData<Resource<List<ReceiptDto>>> receiptsLiveData = new MutableLiveData<>();
        // page is 1-based. Page 3 with pageSize 20 gives $top=20&$skip=40, and page 1 skips
        // nothing.
        String url = PaymentConstants.baseUrl + "/odata/Receipts?$top=" + pageSize + "&$skip="
                + ((page - 1) * pageSize) + "&$orderBy=StartDateTime%20desc";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    // A malformed body, or a parse that yields null, throws inside this try and
                    // becomes an error Resource carrying the exception's message.
                    try {
                        ReceiptODataResponse receipts = new Gson().fromJson(response, ReceiptODataResponse.class);
                        receiptsLiveData.setValue(Resource.Companion.success(receipts.getValue()));
                    } catch (Exception ex) {
                        receiptsLiveData.setValue(Resource.Companion.error(String.valueOf(ex.getMessage()), null));
                    }
                },
                error -> receiptsLiveData.setValue(Resource.Companion.error(
                        error instanceof AuthFailureError ? "UNAUTHORIZED" : String.valueOf(error.getMessage()), null))) {
            // The headers are built when the request is sent, so the token in the preference at
            // that moment goes into the cookie.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", "ASP_COOKIE=" + PrefsUtils.getString(application, "access_token"));
                return headers;
            }
        };
        // The timeout comes from the default_timeout resource, with zero retries and no backoff
        // multiplier, so a timed-out request fails after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(application.getResources().getInteger(R.integer.default_timeout),
                0, 0.0F));
        // The error mapping above matches RequestDispatcher.Companion.resolve: AuthFailureError
        // becomes "UNAUTHORIZED" and any other failure keeps its own message.
        RequestDispatcher.INSTANCE.send(application, request);
        return receiptsLiveData;
    }
}
