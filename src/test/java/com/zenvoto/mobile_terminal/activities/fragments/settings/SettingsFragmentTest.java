/*
 * Opens the settings screen from the drawer of LoginActivity, without signing in, and toggles the
 * notification switch twice. It checks that the switch starts unchecked and that each click writes
 * the pref as the string true or false, not as a boolean.
 */
package com.zenvoto.mobile_terminal.activities.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsUtils;
import support.AppDriver;

/** A10 the settings screen keeps the push-notification choice in the pref device_allow_notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void notificationSwitchKeepsThePref() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.navigateTo(((NavigationView) activity.findViewById(R.id.nvView)).getMenu().findItem(R.id.settings_item));
        assertTrue(AppDriver.await(() -> activity.findViewById(R.id.allow_notifications_switch) != null, 2000));
        SwitchCompat allow = activity.findViewById(R.id.allow_notifications_switch);
        // Because the switch starts unchecked, the first click turns it on and the second click
        // turns it back off, which gives the order of the two values expected below.
        assertFalse(allow.isChecked());
        allow.performClick();
        assertEquals("true", PrefsUtils.getString(activity, "device_allow_notifications"));
        allow.performClick();
        assertEquals("false", PrefsUtils.getString(activity, "device_allow_notifications"));
    }
}
