/*
 * Persists whether device notifications ended up enabled after a registration attempt. It combines
 * the server's answer with the switch value captured when the callback was built.
 */
package com.zenvoto.mobile_terminal.activities;

import app.model.JsonResponse;
import app.model.SimpleResponse;
import app.util.PrefsUtils;

import java.util.Objects;

class NotificationSettingCallback implements NotificationCallback
{
    final MainActivity activity;
    final boolean enabled;

    NotificationSettingCallback(MainActivity activity, boolean enabled)
    {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void onRegistrationResult(SimpleResponse response, JsonResponse responseReal)
    {
        // Writes true only when the response exists, its success value is success or
        // already_exists, and enabled was set; e.g. already_exists with enabled false stores
        // false, as does a null response.
        PrefsUtils.saveBoolean(activity, "device_notifications_enabled",
                response != null && (Objects.equals(response.getSuccess(), "success") ||
                        Objects.equals(response.getSuccess(), "already_exists")) && enabled);
    }

    @Override
    public boolean isNotificationEnabled()
    {
        // Returns true whatever the enabled field holds.
        return true;
    }
}
