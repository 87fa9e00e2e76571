/*
 * Turns a failed account-details request into an error Resource on the LiveData it shares with the
 * success listener, using the dispatcher to turn the error into a message.
 */
package app.receipts;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.model.Resource;
import app.util.network.RequestDispatcher;

final class AccountDetailsErrorListener implements Response.ErrorListener {
    final MutableLiveData liveData;

    AccountDetailsErrorListener(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String errorMessage = RequestDispatcher.Companion.resolve(error);
        // The error Resource carries no data, only the resolved message.
        liveData.setValue(Resource.Companion.error(errorMessage, null));
    }
}
