/*
 * Drives the mileage step of the main flow through helpers shared with the pump selection test:
 * logging in at the backend, looking up stations and starting MainActivity in a given flow state.
 * One test reserves an outdoor pump and expects the PIN screen after the mileage. Two start an
 * indoor reservation at the shop station through indoorMileage, which keeps its token and match
 * code in static fields, so the last test can end the transaction at the backend after the
 * activity is gone.
 */
package com.zenvoto.mobile_terminal.activities.fragments.mileage;

import static support.AppDriver.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.flow;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.station;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertTrue;
import static support.AppDriver.await;
import static support.AppDriver.timers;

import android.app.Activity;
import android.widget.EditText;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.flow.IntentRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import app.model.ChargingStation;

/** F5: the mileage of a reserved pump is authorised and the PIN is asked next; indoors without a PIN the receipt is polled. */
@RunWith(RobolectricTestRunner.class)
public class MileageFragmentTest {
    /**
     * Written by indoorMileage and read by the polling test after the activity is destroyed: the
     * token and match code of the latest indoor reservation.
     */
    private static String token, code;

    @Test
    public void authorisesTheMileageThenAsksForThePin() throws Exception {
        // This local token hides the static field, so the outdoor test leaves the indoor
        // reservation's fields alone.
        String token = login("miles@example.com", "Miles123!", false);
        ChargingStation ring = station("s-ring", token);
        call("/api/controllers/filling/ReservePump", "pumpNumber=1&cardAcceptorID=CA-1001", token);
        MainActivity main = flow("PUMP_RESERVED", null, null, ring, ring.getPumps().get(0));
        assertTrue(await(() -> visible(main, "MILEAGE_FRAGMENT"), 5000));
        ((EditText) main.findViewById(R.id.enter_mileage_edit_text)).setText("12345");
        main.findViewById(R.id.next_to_pin_button).performClick();
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 10000));
        // The reservation is aborted so the user has no running transaction when the test ends;
        // this call is skipped if an assertion above fails.
        call("/api/controllers/filling/AbortTransaction", "", token);
    }

    @Test
    public void aReceiptReceivedWhilePausedIsShownOnResume() throws Exception {
        ActivityController<MainActivity> main = indoorMileage();
        // The wait with a condition that never holds keeps the activity paused for the full five
        // seconds; once resumed, the screen must show the receipt.
        main.pause();
        await(() -> false, 5000); // the shop ends the payment meanwhile
        main.resume();
        assertTrue(await(() -> visible(main.get(), "RECEIPT_FRAGMENT"), 10000));
    }

    @Test
    public void leavingWhileTheReceiptIsPolledStopsThePolling() throws Exception {
        // Threads alive before the flow starts; timers is given this set, and polling is taken to
        // be running while it returns more than zero.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> main = indoorMileage();
        assertTrue(await(() -> timers(before) > 0, 5000));
        // Tearing the activity down must end the polling within three seconds; the result is
        // asserted only after the status calls below, so the transaction is ended at the backend
        // either way.
        main.pause().stop().destroy();
        boolean stopped = await(() -> timers(before) == 0, 3000);
        for (int i = 0; i < 2; i++) call("/api/controllers/filling/GetIndoorStatus", "TransactionMatchCode=" + code, token); // the shop ends it
        assertTrue(stopped);
    }

    // An indoor reservation of a user without PIN at the shop station; on the mileage screen its status leads to, a mileage is entered.
    private static ActivityController<MainActivity> indoorMileage() throws Exception {
        token = login("kiosk@example.com", "Kiosk123!", false);
        code = new JSONObject(call("/api/controllers/filling/ReserveIndoor", "CardAcceptorID=CA-1002", token)).getString("TransactionMatchCode");
        // The flow intent is built with a plain activity as context, in the state of waiting for
        // the mobile authorisation answer, with the match code and the shop station, and no PIN is
        // asked before the mileage screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, IntentRouter.createFlowIntent(
                Robolectric.buildActivity(Activity.class).get(), "WAITING_FOR_MOBILEAUTH_RESPONSE", null, code, station("s-shop", token), null, null, null)).setup();
        assertTrue(await(() -> visible(main.get(), "MILEAGE_FRAGMENT"), 5000));
        ((EditText) main.get().findViewById(R.id.enter_mileage_edit_text)).setText("12345");
        main.get().findViewById(R.id.next_to_pin_button).performClick();
        return main;
    }
}
