/*
 * Loads station data for the station screens through four authenticated POSTs: nearby mixed
 * stations by coordinates, the payment point matching a station's card acceptor, stations filtered
 * by product or mandator, and refreshed details for one station. Each request is sent only while
 * the StationRequestsCallback is active and carries the stored token as a cookie plus the mobile
 * application id. StationParser parses the replies, which go to that callback, except
 * product-filtered lists, which go to the StationListCallback. Failures are reported as null
 * results, and an authentication failure opens the session-expired dialog on the context instead.
 */
package app.api.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationListCallback;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationRequestsCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.model.ChargingStation;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.StationParser;
import app.util.network.RequestDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationRequests {
    /**
     * Gates every request through isActive and receives nearby-station, PPOI and detail results;
     * it must be non-null when a request method is called.
     */
    private StationRequestsCallback stationCallback;
    /**
     * Receives only the successful results of getStationsByProduct.
     */
    private StationListCallback productCallback;
    /**
     * Used for preferences, resources and the dispatcher, and cast to FragmentNavigator on auth
     * failure, so the context must implement that type.
     */
    private Context context;

    public StationRequests(StationRequestsCallback callback, StationListCallback callback1,
                           Context ctx) {
        stationCallback = callback;
        productCallback = callback1;
        context = ctx;
    }

    // Returns the saved access token.
    private String getAccessToken() {
        return PrefsUtils.getString(context, "access_token");
    }

    // Sends the request for getting the charging stations.
    public void getMixedStations(double latitude, double longitude) {
        if (stationCallback.isActive()) {
            String url = PaymentConstants.baseUrl
                    + "/api/controllers/station/GetMixedStationsMobileImproved";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // The fields are assigned only in the constructor, so this guard only
                        // matters if null was passed there.
                        if (context == null || stationCallback == null) return;
                        ArrayList<ChargingStation> nearbyStations;
                        // The body text null is not parsed. It becomes a one-element list holding
                        // a station named "null" with no logo, so the callback gets a non-null
                        // list that differs from the null sent on parse failure.
                        if (!response.equals("null")) {
                            nearbyStations = StationParser.parseStationList(context, response);
                            // StationParser returned null, which is reported as a null list rather
                            // than an empty one.
                            if (nearbyStations == null) {
                                if (stationCallback.isActive()) {
                                    stationCallback.onNearbyStationsLoaded(null);
                                }
                                return;
                            }
                            if (!stationCallback.isActive()) return;
                        } else {
                            nearbyStations = new ArrayList<ChargingStation>();
                            ChargingStation station = new ChargingStation();
                            station.setName("null");
                            station.setMandatorLogo(null);
                            nearbyStations.add(station);
                            if (!stationCallback.isActive()) return;
                        }
                        stationCallback.onNearbyStationsLoaded(nearbyStations);
                    },
                    error -> {
                        if (context != null) {
                            if (stationCallback != null) {
                                if (error instanceof AuthFailureError) {
                                    ((FragmentNavigator) context).showSessionExpiredDialog();
                                } else {
                                    if (stationCallback.isActive()) {
                                        stationCallback.onNearbyStationsLoaded(null);
                                    }
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();

                    // Double.toString gives plain decimal text for ordinary coordinates, such as
                    // 48.137 becoming "48.137", but magnitudes below 0.001 come out in E notation,
                    // such as "5.0E-4".
                    String lat = Double.toString(latitude);
                    String lng = Double.toString(longitude);
                    params.put("Latitude", lat);
                    params.put("Longitude", lng);
                    // Fixed range for nearby stations, unlike getStationsByProduct, where the
                    // caller's range is multiplied by 1000.
                    params.put("Range", "100");
                    // The application id is added to the form fields of every request in this
                    // class.
                    if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                        params.put("MobileApplicationId",
                                "YOUR_MOBILE_APPLICATION_ID");
                    }
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }

    // Checks whether a station has a matching PPOI.
    public void checkMatchingPpoi(ChargingStation chosenStation) {
        if (stationCallback.isActive()) {
            String url = PaymentConstants.baseUrl
                    + "/api/controllers/station/CheckMatchingPPOIOptimized";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (context != null && stationCallback != null) {
                            // The body text null yields two null ids without parsing.
                            if (!response.equals("null")) {
                                String pPOIId = null;
                                String providerId = null;
                                // On a parse error or a missing key, each id keeps what was read
                                // so far; for example, a reply with pPOIId but no providerId
                                // passes that pPOIId and a null providerId.
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    pPOIId = jsonResponse.getString("pPOIId");
                                    providerId = jsonResponse.getString("providerId");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                stationCallback.onPpoiChecked(chosenStation, pPOIId, providerId);
                            } else {
                                stationCallback.onPpoiChecked(chosenStation, null, null);
                            }
                        }
                    },
                    error -> {
                        if (context != null && stationCallback != null) {
                            if (error instanceof AuthFailureError) {
                                ((FragmentNavigator) context).showSessionExpiredDialog();
                            } else {
                                if (stationCallback.isActive()) {
                                    // Failure of this lookup is reported through
                                    // onNearbyStationsLoaded with null.
                                    stationCallback.onNearbyStationsLoaded(null);
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The card acceptor id is the only station field sent for this lookup.
                    params.put("CardAcceptorId", chosenStation.getCardAcceptorId());
                    if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                        params.put("MobileApplicationId",
                                "YOUR_MOBILE_APPLICATION_ID");
                    }
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));

            RequestDispatcher.INSTANCE.send(context, request);
        }
    }

    // Sends the request for fetching the charging stations based on the product.
    public void getStationsByProduct(String latitude, String longitude,
                                     String productCode, ArrayList<String> mandators,
                                     String status, int range, boolean public_stations) {
        if (stationCallback.isActive()) {
            // An empty productCode or no_selection means no product filter: the mixed-stations
            // endpoint is used, and getParams adds location and range fields. productCode must be
            // non-null or equals throws.
            String url = PaymentConstants.baseUrl;
            if (productCode.equals("") || productCode.equals("no_selection")) {
                url = url + "/api/controllers/station/GetMixedStationsMobileImproved";
            } else {
                url = url + "/api/controllers/station/GetStationsBasedOnProduct";
            }
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        if (context != null && stationCallback != null) {
                            if (response != null) {
                                ArrayList<ChargingStation> nearbyStations = StationParser.parseStationList(context,
                                        response);
                                if (nearbyStations != null) {
                                    if (stationCallback.isActive()) {
                                        String stationTag;
                                        // The tag is empty_list for an empty parsed list and the
                                        // caller's status otherwise; for example, zero stations
                                        // with status "open" still arrive tagged empty_list.
                                        if (nearbyStations.size() == 0) {
                                            stationTag = "empty_list";
                                        } else {
                                            stationTag = status;
                                        }
                                        productCallback.onStationsLoaded(nearbyStations, stationTag);
                                    }
                                    Log.d("product_based", "doGetStationsBasedOnProduct: "
                                            + response);
                                    // Returns before the fallback below, which reports a null list
                                    // with the caller's status when the parser returned null.
                                    return;
                                }
                                if (!stationCallback.isActive()) return;
                            } else {
                                if (!stationCallback.isActive()) return;
                            }
                            productCallback.onStationsLoaded(null, status);
                        }
                    },
                    error -> {
                        if (context != null && stationCallback != null) {
                            if (error instanceof AuthFailureError) {
                                ((FragmentNavigator) context).showSessionExpiredDialog();
                            } else {
                                if (stationCallback.isActive()) {
                                    // Network failures go to onStationsUpdated on the station
                                    // callback, not to the product callback that receives
                                    // successful loads.
                                    stationCallback.onStationsUpdated(null);
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("ProductCode", productCode);
                    // Mandators become indexed keys; for example, two GUIDs give MandatorGuids[0]
                    // and MandatorGuids[1]. An empty list adds none, and a null list throws.
                    for (int i = 0; i < mandators.size(); i++) {
                        params.put("MandatorGuids" + "[" + i + "]",
                                mandators.get(i));
                    }
                    if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                        params.put("MobileApplicationId",
                                "YOUR_MOBILE_APPLICATION_ID");
                    }
                    if (productCode.equals("") || productCode.equals("no_selection")) {
                        // The range is multiplied by 1000, so 5 is sent as "5000", and 0 leaves
                        // Range out; ranges above 2147483 overflow int.
                        if (range != 0) {
                            params.put("Range", String.valueOf(range * 1000));
                        }
                        // public_stations goes out as the text true or false, and the latitude and
                        // longitude strings are passed through unchanged.
                        params.put("ChargingStations", String.valueOf(public_stations));
                        params.put("Latitude", latitude);
                        params.put("Longitude", longitude);
                    }
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));

            RequestDispatcher.INSTANCE.send(context, request);
        }
    }

    // Gets the updated charging station data.
    public void getStationDetails(ArrayList<ChargingStation> selectedStation) {
        if (stationCallback.isActive()) {
            String url = PaymentConstants.baseUrl
                    + "/api/controllers/station/GetDetailsForStations";
            // Builds {"stations":[{"Guid":…,"Type":…}]} from the first list element only. An empty
            // list throws IndexOutOfBoundsException here, before anything is sent.
            JSONObject stationObject = new JSONObject();
            JSONArray stationsArray = new JSONArray();
            JSONObject jsonRequest = new JSONObject();
            try {
                stationObject.put("Guid", selectedStation.get(0).getGuid());
                stationObject.put("Type", selectedStation.get(0).getType());
                stationsArray.put(stationObject);
                jsonRequest.put("stations", stationsArray);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The body argument is null because getBody below supplies the JSON, and the reply is
            // read as a JSON array.
            Request<JSONArray> request = new JsonArrayRequest(Request.Method.POST, url, null,
                    response -> {
                        if (context != null && stationCallback != null) {
                            if (response != null) {
                                // The array is turned back into text so the shared string parser
                                // can read it.
                                ArrayList<ChargingStation> station = StationParser.parseStationList(context,
                                        String.valueOf(response));
                                if (station != null) {
                                    if (stationCallback.isActive()) {
                                        stationCallback.onStationDetailsLoaded(station);
                                    }
                                } else {
                                    if (!stationCallback.isActive()) return;
                                    stationCallback.onStationDetailsLoaded(null);
                                }
                            } else {
                                if (!stationCallback.isActive()) return;
                                stationCallback.onStationDetailsLoaded(null);
                            }
                        }
                    },
                    error -> {
                        if (context != null && stationCallback != null) {
                            if (error instanceof AuthFailureError) {
                                ((FragmentNavigator) context).showSessionExpiredDialog();
                            } else {
                                if (stationCallback.isActive()) {
                                    stationCallback.onStationDetailsLoaded(null);
                                }
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Cookie",
                            "ASP_COOKIE=" + getAccessToken());
                    return params;
                }

                @Override
                public byte[] getBody() {
                    // Encodes the hand-built stations document as UTF-8; JsonArrayRequest declares
                    // the body as JSON content.
                    return jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                        params.put("MobileApplicationId",
                                "YOUR_MOBILE_APPLICATION_ID");
                    }
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
