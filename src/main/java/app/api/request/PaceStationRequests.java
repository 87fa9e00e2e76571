/*
 * Loads a station's details by GUID from GetPaceStation with the session cookie, in one attempt,
 * and turns the answer into a ChargingStation through StationParser. Only a parsed station reaches
 * PaceStationCallback.onPaceStationLoaded. Unparsable answers and non-auth errors give the view no
 * callback. An auth failure opens the session-expired dialog when the context is a
 * FragmentNavigator.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.pace_station.PaceStationCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.model.ChargingStation;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.StationParser;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PaceStationRequests {
    private PaceStationCallback callback;
    private Context context;

    public PaceStationRequests(PaceStationCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    // Loads the PACE station's details (address, prices) in the JSON:API form StationParser reads.
    public void loadPaceStation(String stationGuid) {
        if (callback.isActive()) {
            String url = PaymentConstants.baseUrl + "/api/controllers/station/GetPaceStation";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // The parse runs before the activity check. A null result from the parser
                        // is dropped silently, so the view keeps waiting.
                        ChargingStation station = StationParser.parseStation(context, response);
                        if (station != null && callback.isActive()) {
                            callback.onPaceStationLoaded(station);
                        }
                    },
                    error -> {
                        // Timeouts and server errors are ignored here, and nothing tells the view
                        // that loading failed.
                        if (error instanceof AuthFailureError && context instanceof FragmentNavigator) {
                            ((FragmentNavigator) context).showSessionExpiredDialog();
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
                    // The GUID is posted as given, without the null-to-empty replacement the
                    // filling requests use.
                    params.put("StationGuid", stationGuid);
                    return params;
                }
            };
            // The request is sent once, with no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
