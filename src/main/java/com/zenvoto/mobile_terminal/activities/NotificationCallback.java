/*
 * Receives the outcome of a notification registration call and reports whether notifications are
 * switched on.
 */
package com.zenvoto.mobile_terminal.activities;

import app.model.JsonResponse;
import app.model.SimpleResponse;

public interface NotificationCallback
{
    void onRegistrationResult(SimpleResponse result, JsonResponse response);
    boolean isNotificationEnabled();
}
