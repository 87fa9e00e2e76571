/*
 * Signs in through the form, opens the payment-type screen from the drawer, checks that the fleet
 * card option is ticked, and taps the other payment option. It then waits for payment_type_value
 * to become OTHER_PAYMENT, checks that the stored station update time went back to 0, and waits
 * for the station tabs fragment to appear.
 */
package com.zenvoto.mobile_terminal.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsUtils;
import support.AppDriver;

/** A9 the payment type when logged in: one tap switches it through the backend's ChangePaymentMethod, then the stations show. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTypeFragmentTest {

    @Test
    public void onlinePaymentIsSwitchedAtTheBackend() {
        AppDriver.serve();
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true); // asked before
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text_field)).setText("online@example.com"); // the data says PSP: the sign-in starts on fleet card
        ((EditText) login.findViewById(R.id.password_text_field)).setText("Online123!");
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = AppDriver.next(10000);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nvView)).getMenu()
                .findItem(R.id.change_payment_type_item));
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.other_payment_item) != null, 2000));
        assertTrue(main.findViewById(R.id.fleet_card_payment_checked).isShown());

        // The pref is seeded with a nonzero value so that reading 0 afterwards can only come from
        // the switch resetting it.
        PrefsUtils.saveLong(main, "last_stations_update", 1L);
        main.findViewById(R.id.other_payment_item).performClick();
        // The switch is made at the backend, so the pref can change some time after the tap; hence
        // the 10-second wait.
        assertTrue(AppDriver.await(() -> "OTHER_PAYMENT".equals(PrefsUtils.getString(main, "payment_type_value")), 10000));
        assertEquals(0L, PrefsUtils.getLong(main, "last_stations_update"));
        assertTrue(AppDriver.await(() -> main.getSupportFragmentManager()
                .findFragmentByTag("STATIONS_VIEW_TABS_FRAGMENT") != null, 2000));
    }
}
