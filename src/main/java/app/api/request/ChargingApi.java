/*
 * Sends the station and charging-session calls for a StationActionListener: listing a station's
 * charging points, authorising remote start and stop, selecting an EVSE, and starting or ending
 * charging on it. An instance keeps the listener and a Context, which supply the activity check,
 * the access token sent as the ASP_COOKIE cookie, and the timeout resource used by every request.
 * Each method returns at once if the listener is null or inactive. Otherwise it POSTs form fields
 * under PaymentConstants.baseUrl with a single attempt and no retries. Responses are read with
 * org.json or StationParser and mapped onto a success or failure method of the listener.
 * selectEvse hands back a DirectId, the kind of value startEvseCharging and stopEvseCharging take.
 */
package app.api.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationActionListener;

import app.model.ChargingPoint;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.StationParser;
import app.util.network.RequestDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingApi {
    /**
     * May be null: every public method then returns without sending anything.
     */
    private StationActionListener callback;
    /**
     * Used for preferences, resources and the request queue. The response handlers return early if
     * it is null when a reply arrives.
     */
    private Context context;

    public ChargingApi(StationActionListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Read each time headers are built, so a token saved after this object was created is still
     * sent.
     */
    private String getAccessToken() {
        return PrefsUtils.getString(context, "access_token");
    }

    /**
     * Lists the charging points of one station and passes the parsed list to
     * onChargingPointsLoaded. A null body or an unparseable one is reported as a null list rather
     * than through onChargingPointsFailed.
     */
    public void getChargingPoints(final String stationGuid) {
        if (callback == null || !callback.isActive()) return;
        String url = PaymentConstants.baseUrl + "/api/controllers/station/GetChargingPoints";
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {
            if (context == null || callback == null) return;
            if (response != null) {
                // A null result from StationParser falls to the else branch and is passed on as a
                // null list.
                final ArrayList<ChargingPoint> chargingPoint = StationParser.parseChargePoints(response);
                if (chargingPoint != null) {
                    // A list parsed while the listener is inactive is dropped silently.
                    if (callback.isActive()) {
                        callback.onChargingPointsLoaded(chargingPoint);
                        Log.e("ChargingPoints", chargingPoint.toString());
                    }
                } else {
                    if (!callback.isActive()) return;
                    callback.onChargingPointsLoaded(null);
                }
            } else {
                if (!callback.isActive()) return;
                callback.onChargingPointsLoaded(null);
            }

        }, error -> {
            // Only an AuthFailureError gets a message. Every other Volley error is reported with
            // an empty string, which the listener receives as is.
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onChargingPointsFailed(message);

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The value tested is a fixed literal, so this check always passes and
                // MobileApplicationId is sent on every request.
                if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                    params.put("MobileApplicationId", "YOUR_MOBILE_APPLICATION_ID");
                }

                // An empty stationGuid leaves the field out of the body. A null one makes isEmpty
                // throw a NullPointerException when Volley builds the body.
                if (!stationGuid.isEmpty()) {
                    params.put("StationGuid", stationGuid);
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
    }

    /**
     * Asks the server to authorise a remote start at one EVSE of a station. On success the
     * TransactionGuid from the response goes to onRemoteStartSucceeded.
     */
    public void authorizeRemoteStart(final String stationGuid, final String evseId) {
        if (callback == null || !callback.isActive()) return;
        String url = PaymentConstants.baseUrl + "/api/controllers/Charging/AuthorizeRemoteStart";
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            if (context == null || callback == null) return;
            if (response != null) {
                Log.d("HUBJECT_START", "postChargingAuthorizeRemoteStart: " + response);
                JSONObject jsonObject = new JSONObject();
                String status = "";
                String transactionGuid = "";
                // status starts empty, so a body that is not JSON or lacks Status ends up as
                // "failure". If Status reads "success" but TransactionGuid is missing, status
                // stays "success" and the success callback gets an empty transactionGuid.
                try {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("Status");
                    transactionGuid = jsonObject.getString("TransactionGuid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (status.isEmpty()) status = "failure";
                }
                if (callback.isActive()) {
                    // Only "success" and "failure" produce a callback. Any other Status value, for
                    // example "pending", ends the call without notifying the listener.
                    if (status.equals("success")) {
                        callback.onRemoteStartSucceeded(transactionGuid);
                    } else if (status.equals("failure")) {
                        callback.onRemoteStartFailed("Failed to start authorization");
                    }
                }
            }

        }, error -> {
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onRemoteStartFailed(message);

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                    params.put("MobileApplicationId", "YOUR_MOBILE_APPLICATION_ID");
                }


                // Empty stationGuid or evseId values are left out, so the server may receive only
                // MobileApplicationId.
                if (!stationGuid.isEmpty()) {
                    params.put("StationGuid", stationGuid);
                }

                if (!evseId.isEmpty()) {
                    params.put("EvseId", evseId);
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
    }

    /**
     * Requests a remote stop for a station, EVSE and transaction. Any non-null body counts as
     * success, because the response content is never read.
     */
    public void authorizeRemoteStop(final String stationGuid, final String evseId, final String transactionId) {
        if (callback == null || !callback.isActive()) return;
        String url = PaymentConstants.baseUrl + "/api/controllers/Charging/AuthorizeRemoteStop";
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            if (context == null || callback == null) return;
            if (response != null) {
                Log.d("HUBJECT_STOP", "postChargingAuthorizeRemoteStop: ");
                if (callback.isActive()) {


                    // Reached for every reply that Volley treats as successful, whatever its body
                    // says.
                    callback.onRemoteStopSucceeded();

                }
            }
        }, error -> {
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onRemoteStopFailed(message);

        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                    params.put("MobileApplicationId", "YOUR_MOBILE_APPLICATION_ID");
                }

                if (!stationGuid.isEmpty()) {
                    params.put("StationGuid", stationGuid);
                }

                if (!evseId.isEmpty()) {
                    params.put("EvseId", evseId);
                }
                // TransactionId is included only when non-empty, like StationGuid and EvseId
                // above.
                if (!transactionId.isEmpty()) {
                    params.put("TransactionId", transactionId);
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);
    }

    /**
     * Sends ControlEvse with Operation "start" for the given DirectId. It reads the result from
     * the nested path Body.ControlEvseResponse.Result.ResultCode.ResultCode.
     */
    public void startEvseCharging(final String directId) {
        if (callback == null || !callback.isActive()) return;
        String url = PaymentConstants.baseUrl + "/api/controllers/ochp/ControlEvse";

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            if (context == null || callback == null) return;
            if (response != null) {
                Log.d("OCHP_CHARGING_START", "postChargingControlEvseStart: " + response);
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonRootObject = new JSONObject();
                String resultCode = "";
                try {
                    jsonObject = new JSONObject(response);
                    jsonRootObject = jsonObject.getJSONObject("Body");
                    // A missing level anywhere in this chain throws a JSONException, which the
                    // catch turns into the code "error".
                    resultCode = jsonRootObject.getJSONObject("ControlEvseResponse").getJSONObject("Result").getJSONObject("ResultCode").getString("ResultCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode = "error";
                }
                if (callback.isActive()) {


                    // Only "ok" reports a start and only "error" reports a failure. Any other
                    // ResultCode value, such as "rejected", leaves the listener without a
                    // callback.
                    if (resultCode.equals("ok")) {
                        callback.onEvseChargingStarted();
                    } else {
                        if (resultCode.equals("error"))
                            callback.onEvseChargingStartFailed("Failed to start authorization");
                    }

                }
            }

        }, error -> {
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onEvseChargingStartFailed(message);

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // With an empty directId neither DirectId nor Operation is sent, so the server
                // receives an empty form.
                if (!directId.isEmpty()) {
                    params.put("DirectId", directId);
                    params.put("Operation", "start");
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);

    }

    /**
     * Sends the same ControlEvse call with Operation "end". Unlike the start path, every outcome
     * other than "ok" reports onEvseChargingStopFailed, including a parse failure that leaves
     * resultCode empty.
     */
    public void stopEvseCharging(final String directId) {
        if (callback == null || !callback.isActive()) return;

        String url = PaymentConstants.baseUrl + "/api/controllers/ochp/ControlEvse";

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            if (context == null || callback == null) return;
            if (response != null) {
                Log.d("OCHP_CHARGING_STOP", "postChargingControlEvseStop: " + response);
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonRootObject = new JSONObject();
                String resultCode = "";
                try {
                    jsonObject = new JSONObject(response);
                    jsonRootObject = jsonObject.getJSONObject("Body");
                    resultCode = jsonRootObject.getJSONObject("ControlEvseResponse").getJSONObject("Result").getJSONObject("ResultCode").getString("ResultCode");
                } catch (JSONException e) {
                    // resultCode stays "" here, and the comparison below then treats it as a
                    // failed stop.
                    e.printStackTrace();
                }
                if (callback.isActive()) {


                    if (resultCode.equals("ok")) {
                        callback.onEvseChargingStopped();
                    } else {
                        callback.onEvseChargingStopFailed("Failed to stop charging");
                    }

                }
            }

        }, error -> {
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onEvseChargingStopFailed(message);

        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if (!directId.isEmpty()) {
                    params.put("DirectId", directId);
                    params.put("Operation", "end");
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);

    }

    /**
     * Selects an EVSE by EvseId. When the Body.SelectEvseResponse result field ResultCodeField is
     * "ok", its DirectId is returned through onEvseSelected.
     */
    public void selectEvse(final String evseId) {
        if (callback == null || !callback.isActive()) return;

        String url = PaymentConstants.baseUrl + "/api/controllers/ochp/SelectEvse";

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, response -> {

            if (context == null || callback == null) return;
            if (response != null) {
                Log.d("OCHP_SELECTE_EVSE", "postChargingSelectEvse: " + response);
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonRootObject = new JSONObject();
                JSONObject jsonSelectEVSEResponseObject;
                String resultCode = "";
                String directId = "";
                // The result code is read before DirectId. If only DirectId is missing, resultCode
                // is already "ok" and onEvseSelected receives an empty DirectId. A failure earlier
                // leaves resultCode empty, which leads to the generic message.
                try {
                    jsonObject = new JSONObject(response);
                    jsonRootObject = jsonObject.getJSONObject("Body");
                    jsonSelectEVSEResponseObject = jsonRootObject.getJSONObject("SelectEvseResponse");
                    resultCode = jsonSelectEVSEResponseObject.getJSONObject("Result").getJSONObject("ResultCode").getString("ResultCodeField");
                    directId = jsonSelectEVSEResponseObject.getString("DirectId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback.isActive()) {
                    // There are three outcomes: "ok" selects, "failure" gets a specific message,
                    // and anything else, including an empty code, gets the generic retry message.
                    if (resultCode.equals("ok"))
                        callback.onEvseSelected(directId);
                    else
                        if (resultCode.equals("failure"))
                            callback.onEvseSelectFailed("Failed to selected Evse");
                        else
                            callback.onEvseSelectFailed("Something went wrong. Please try again later.");

                }
            }

        }, error -> {
            String message = "";
            if (error instanceof AuthFailureError) {
                message = "authorization_error";
            }
            callback.onEvseSelectFailed(message);

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "ASP_COOKIE=" + getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // As in the other calls, the literal always passes this check.
                if (!TextUtils.isEmpty("YOUR_MOBILE_APPLICATION_ID")) {
                    params.put("MobileApplicationId", "YOUR_MOBILE_APPLICATION_ID");
                }


                if (!evseId.isEmpty()) {
                    params.put("EvseId", evseId);
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.default_timeout),
                0,
                0));

        RequestDispatcher.INSTANCE.addToRequestQueue(context, postRequest);

    }
}
