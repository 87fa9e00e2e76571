/*
 * Registers or unregisters the device for push messages. subscribe and unsubscribe each build a
 * fresh parameter map and hand it to send. send adds the stored device id, posts the map with the
 * session cookie and passes the Gson-parsed SimpleResponse, or an error, to
 * NotificationCallback.onRegistrationResult. Sending and delivery both depend on
 * isNotificationEnabled rather than on a screen being active.
 */
package app.api.request;

import android.content.Context;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.NotificationCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.model.JsonResponse;
import app.model.SimpleResponse;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.network.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public class DeviceSubscriptionRequests {
    // Registers the device's push token; Success is "success" or "already_exists".
    public static void subscribe(Context context, String deviceToken, NotificationCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DeviceToken", deviceToken);
        send(context, "/api/controllers/device/Subscribe", params, callback);
    }

    // Stops the push messages to this device.
    public static void unsubscribe(Context context, NotificationCallback callback) {
        // Only DeviceId is posted here; send adds it to the empty map.
        send(context, "/api/controllers/device/Unsubscribe", new HashMap<String, String>(), callback);
    }

    private static void send(Context context, String path, HashMap<String, String> params,
                             NotificationCallback callback) {
        // While notifications are disabled, nothing is sent and the callback never hears back.
        if (callback.isNotificationEnabled()) {
            // This puts DeviceId into the caller's map, which getParams then returns as the body.
            // Each public method passes a new map, so no values carry over between calls.
            params.put("DeviceId", PrefsUtils.getString(context, "device_id_key"));
            StringRequest request = new StringRequest(Request.Method.POST, PaymentConstants.baseUrl + path,
                    response -> {
                        if (!callback.isNotificationEnabled()) return;
                        try {
                            // Any parse exception is caught by the broad catch below and reported
                            // as a null result with the exception wrapped in a JsonResponse.
                            SimpleResponse result = new Gson().fromJson(response, SimpleResponse.class);
                            callback.onRegistrationResult(result, null);
                        } catch (Exception ex) {
                            callback.onRegistrationResult(null, new JsonResponse(null, ex));
                        }
                    },
                    error -> {
                        if (callback.isNotificationEnabled()) {
                            // Network failures use the same error shape, wrapping the Volley error
                            // instead of a parse exception.
                            callback.onRegistrationResult(null, new JsonResponse(null, error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie",
                            "ASP_COOKIE=" + PrefsUtils.getString(context, "access_token"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            // Each request is a single attempt; a timeout is reported through the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                    .getInteger(R.integer.default_timeout), 0, 0));
            RequestDispatcher.INSTANCE.send(context, request);
        }
    }
}
