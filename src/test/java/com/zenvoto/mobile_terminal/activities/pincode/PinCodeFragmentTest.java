/*
 * Tests the PIN screen through helpers shared with SelectPumpFragmentTest: login returns a token,
 * station loads a station, call makes the backend reservations, and flow starts MainActivity in a
 * given state so the app routes to the PIN fragment. sendPin types 1234, submits it and waits for
 * the question about keeping the PIN. The pump test answers Yes. The indoor tests answer No, then
 * wait either for the receipt or for the polling threads to stop once the screen is left.
 */
package com.zenvoto.mobile_terminal.activities.pincode;

import static support.AppDriver.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickText;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.flow;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.shown;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.station;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppDriver.app;
import static support.AppDriver.await;
import static support.AppDriver.texts;
import static support.AppDriver.timers;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Set;

import app.model.ChargingStation;
import app.util.PrefsUtils;

/** F6: the PIN authorises the card, is kept for the biometric fill when the user agrees, and has its help; indoors it
 * polls until the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeFragmentTest {

    /**
     * Before logging in, the biometric manager shadow is set to report that the device can
     * authenticate. Pump 1 is reserved at card acceptor CA-1002, and flow is given the station's
     * first pump.
     */
    @Test
    public void authorisesTheCardSavesThePinAndShowsTheHelp() throws Exception {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        String token = login("pin@example.com", "Pin123!", false);
        ChargingStation shop = station("s-shop", token);
        call("/api/controllers/filling/ReservePump", "pumpNumber=1&cardAcceptorID=CA-1002", token);
        MainActivity main = flow("PUMP_RESERVED", null, null, shop, shop.getPumps().get(0));
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 5000));

        main.findViewById(R.id.help_pin_code).performClick();
        // The help opens as a dialog, which shown() returns, and its decor view is searched for
        // the guidance title before the dialog is dismissed.
        assertTrue(texts(shown().getWindow().getDecorView()).contains(main.getString(R.string.pin_user_guidance_title)));
        shown().dismiss();

        sendPin(main);
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.yes_text));
        assertEquals("1234", PrefsUtils.getString(app(), "biometrics_pin_val_key"));
        assertTrue(await(() -> visible(main, "REFUELLING_FRAGMENT"), 5000));
    }

    @Test
    public void indoorPinPollsUntilTheReceipt() throws Exception {
        MainActivity main = indoorPinSent();
        assertTrue(await(() -> visible(main, "RECEIPT_FRAGMENT"), 15000));
    }

    @Test
    public void leavingTheIndoorPinStopsItsPolling() throws Exception {
        // Takes a snapshot of the live threads before the flow, which timers compares against when
        // it counts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity main = indoorPinSent();
        // The polling must first be seen above zero; without that, the drop to zero below would
        // prove nothing.
        assertTrue(await(() -> timers(before) > 0, 2000));
        // Showing the station tabs puts another screen in place of the PIN screen, as leaving it
        // would.
        main.showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
        assertTrue(await(() -> timers(before) == 0, 2000));
    }

    // An indoor reservation at the shop station, the PIN screen as the app routes to it, and the PIN sent.
    private static MainActivity indoorPinSent() throws Exception {
        String token = login("shop@example.com", "Shop123!", false);
        // ReserveIndoor's JSON reply holds the TransactionMatchCode, and flow gets it as its third
        // argument, with the state WAITING_FOR_MOBILEAUTH_RESPONSE and no pump.
        String code = new JSONObject(call("/api/controllers/filling/ReserveIndoor", "CardAcceptorID=CA-1002", token))
                .getString("TransactionMatchCode");
        MainActivity main = flow("WAITING_FOR_MOBILEAUTH_RESPONSE", null, code, station("s-shop", token), null);
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 5000));
        sendPin(main);
        // Answering No means the PIN is not kept for the biometric fill.
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.no_text));
        return main;
    }

    // The PIN typed and confirmed; the app asks whether to keep it for the biometric fill.
    private static void sendPin(MainActivity main) {
        ((EditText) main.findViewById(R.id.enterPinCodeEditText)).setText("1234");
        // idleFor moves the paused main looper's clock forward by 2 seconds and runs the tasks
        // that fall due, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the click debounce
        main.findViewById(R.id.pin_code_enter_button).performClick();
        String ask = main.getString(R.string.ask_pin_biometrics_auth_title);
        assertTrue(await(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains(ask), 10000));
    }
}
