/*
 * Parses an account-details response body into a UserProfile and publishes it as a success
 * Resource. The nested "station" property is parsed separately into a ChargingStation and attached
 * when it is present, not empty and not the text "null". JSON parse failures are rethrown without
 * being wrapped.
 */
package app.receipts;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.google.gson.Gson;

import app.model.ChargingStation;
import app.model.Resource;
import app.model.UserProfile;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountDetailsListener<T> implements Response.Listener<String> {
    final MutableLiveData liveData;

    AccountDetailsListener(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onResponse(String strResp) {
        try {
            UserProfile accountDetails = new Gson().fromJson(strResp, UserProfile.class);
            // Station handling runs only for profiles with a non-empty login; any other profile is
            // published as parsed.
            if (!accountDetails.getLogin().isEmpty()) {
                JSONObject accountDetailsStrResp = new JSONObject(strResp);
                // org.json getString returns a JSON null as the text "null", which is why that
                // comparison sits beside the empty-string check.
                if (accountDetailsStrResp.has("station") &&
                        !Objects.equals(accountDetailsStrResp.getString("station"), "null") &&
                        !Objects.equals(accountDetailsStrResp.getString("station"), "")) {
                    accountDetails.setChargingStation(new Gson().fromJson(
                            accountDetailsStrResp.getString("station"), ChargingStation.class));
                }
            }
            // The profile is published whether or not a station was attached.
            liveData.setValue(Resource.Companion.success(accountDetails));
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
