/*
 * Signs in through the login form, opens the change-password screen from MainActivity's drawer and
 * submits twice. A wrong old password must bring the invalid-password dialog, and the right one
 * the success dialog. Confirming the success dialog must start LoginActivity and leave the session
 * cleared, with the logged-in flag false and the token an empty string.
 */
package com.zenvoto.mobile_terminal.activities.password;

import static support.AppDriver.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsUtils;
import support.AppDriver;

/** A6 change the password when logged in (MainActivity's drawer), then the logout to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    @Test
    public void changePasswordChecksTheOldOneThenLogsOut() {
        AppDriver.serve();
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true); // asked before
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text_field)).setText("change@example.com");
        ((EditText) login.findViewById(R.id.password_text_field)).setText("Change123!");
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = AppDriver.next(10000);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nvView)).getMenu()
                .findItem(R.id.change_password_item));
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.change_password_button) != null, 2000));

        // The first try pairs a wrong old password with a valid new one, so only the old password
        // can make it fail, and the second try then succeeds with the same new password.
        assertEquals(str(R.string.invalid_old_password_title), submit(main, "Wrong123!", "Changed123!"));
        assertEquals(str(R.string.password_change_success_title), submit(main, "Change123!", "Changed123!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();

        assertTrue(AppDriver.next(5000) instanceof LoginActivity);
        assertFalse(PrefsUtils.getBoolean(main, "user_is_logged_in"));
        assertEquals("", PrefsUtils.getString(main, "access_token"));
    }

    /**
     * Types the old password, puts the same new one into both new fields, taps the button and
     * returns the title of the dialog that answers. The dialog shown before is dismissed but kept,
     * so the wait accepts a new, showing dialog; when there was none before, any showing dialog
     * counts.
     */
    private static String submit(MainActivity main, String old, String password) {
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) before.dismiss();
        ((EditText) main.findViewById(R.id.old_password_et)).setText(old);
        ((EditText) main.findViewById(R.id.password_et)).setText(password);
        ((EditText) main.findViewById(R.id.confirm_password_et)).setText(password);
        main.findViewById(R.id.change_password_button).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString();
    }
}
