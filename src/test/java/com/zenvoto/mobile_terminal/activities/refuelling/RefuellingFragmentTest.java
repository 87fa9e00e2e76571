/*
 * Tests the fuelling screen against the served backend. The fuelling helper reserves a pump at the
 * ring station, authorises a card, starts MainActivity in the STARTED flow state and waits for the
 * refuelling fragment. Pump 1 polls through to a receipt, and pump 2 is cancelled with the back
 * key and ends with a zero total. Pump 3 ends in the dialog for code 1023. The last test removes
 * the fragment and checks that its polling timers stop.
 */
package com.zenvoto.mobile_terminal.activities.refuelling;

import static support.AppDriver.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickText;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.flow;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.shown;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.station;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.AppDriver.await;
import static support.AppDriver.texts;
import static support.AppDriver.timers;
import static support.AppDriver.app;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import app.model.ChargingStation;
import app.util.PrefsUtils;

/** F8: the fuelling screen polls the status to the receipt, cancels on request and ends on the timeout code 1023. */
@RunWith(RobolectricTestRunner.class)
public class RefuellingFragmentTest {

    @Test
    public void pollsToTheReceipt() throws Exception {
        MainActivity main = fuelling(1);
        assertTrue(await(() -> visible(main, "RECEIPT_FRAGMENT"), 20000));
        assertTrue(texts(main.findViewById(R.id.content)).toString().contains("Total 47.97 EUR"));
    }

    @Test
    public void cancelsOnBackAndEndsWithAnEmptyReceipt() throws Exception {
        MainActivity main = fuelling(2);
        // Back asks for confirmation. After answering yes, the back button must be disabled while
        // the cancelled fill runs to its empty receipt.
        main.onBackPressed();
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.yes_text));
        assertFalse(main.findViewById(R.id.back_button).isEnabled());
        assertTrue(await(() -> visible(main, "RECEIPT_FRAGMENT"), 20000));
        assertTrue(texts(main.findViewById(R.id.content)).toString().contains("Total 0.00 EUR"));
    }

    @Test
    public void endsOnTheTimeoutCode() throws Exception {
        MainActivity main = fuelling(3);
        // The body is the app's resource text for code 1023, and the wait passes once a shown
        // dialog contains it.
        String body = main.getString(R.string.webapi_timeout_wait_status_change_fail_body_1023);
        assertTrue(await(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains(body), 15000));
    }

    @Test
    public void leavingTheScreenStopsThePolling() throws Exception {
        // The threads alive before login are handed to timers, and the wait expects timers to
        // report zero once the fragment is gone.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity main = fuelling(1);
        // commitNow removes the fuelling fragment synchronously, as leaving the screen would.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("REFUELLING_FRAGMENT")).commitNow();
        boolean stopped = await(() -> timers(before) == 0, 3000);
        // stopped is captured before these calls. Only then does the test itself request the
        // status four times with the stored access token.
        for (int i = 0; i < 4; i++) call("/api/controllers/filling/GetFillingStatus", "", PrefsUtils.getString(app(), "access_token")); // the fill ends
        assertTrue(stopped);
    }

    // A pump of the ring station reserved and authorised, then the app started as for a transaction that has started.
    private static MainActivity fuelling(int pump) throws Exception {
        String token = login("fuel@example.com", "Fuel123!", false);
        ChargingStation ring = station("s-ring", token);
        // pump is 1-based: it goes to the server as pumpNumber, and element pump - 1 of the
        // station's pumps is passed to the flow below.
        call("/api/controllers/filling/ReservePump", "pumpNumber=" + pump + "&cardAcceptorID=CA-1001", token);
        // The JSON answer of AuthorizeCard carries the TransactionGuid that the flow intent uses
        // to identify the transaction.
        String guid = new JSONObject(call("/api/controllers/filling/AuthorizeCard", "Pin=1234&Mileage=-1", token))
                .getString("TransactionGuid");
        MainActivity main = flow("STARTED", guid, null, ring, ring.getPumps().get(pump - 1));
        assertTrue(await(() -> visible(main, "REFUELLING_FRAGMENT"), 5000));
        return main;
    }
}
