/*
 * Builds and queues one POST request for account details and returns LiveData that the success or
 * error listener fills later. Each call creates its own LiveData, so callers observe only their
 * own request's outcome.
 */
package app.receipts;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.genol.genolgcard.R;

import app.model.Resource;
import app.model.UserProfile;
import app.util.PaymentConstants;
import app.util.network.RequestDispatcher;

public final class AccountDetailsRepositoryImpl {
    public LiveData<Resource<UserProfile>> getAccountDetails(Context context) {
        MutableLiveData<Resource<UserProfile>> accountDetailsLiveData = new MutableLiveData<>();
        String url = PaymentConstants.baseUrl + "/api/controllers/account/GetAccountDetails";
        final AccountDetailsRequest request = new AccountDetailsRequest(
                context, url, accountDetailsLiveData, Request.Method.POST, url,
                new AccountDetailsListener<>(accountDetailsLiveData),
                new AccountDetailsErrorListener(accountDetailsLiveData));
        // The timeout comes from a resource integer. Zero retries and a zero backoff multiplier
        // mean a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.default_timeout),
                0, 0.0F));
        RequestDispatcher.Companion.add(context, request);
        // The LiveData is returned empty and receives a value only when the request completes.
        return accountDetailsLiveData;
    }
}
