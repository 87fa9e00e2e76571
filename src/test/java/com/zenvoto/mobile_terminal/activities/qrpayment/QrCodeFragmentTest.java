/*
 * Tests the QR code screen of an indoor transaction. qrCode signs in, reserves indoors at the
 * backend, and starts MainActivity in the INDOOR_RESERVED state with the match code. The tests
 * check the code image and the card confirmation dialog, that confirming leads on to the PIN
 * screen, and that backing out with Yes returns to the station tabs with no transaction left. The
 * third test checks that a kiosk user's card is confirmed by its number.
 */
package com.zenvoto.mobile_terminal.activities.qrpayment;

import static support.AppDriver.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickText;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.flow;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.shown;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.station;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.AppDriver.await;
import static support.AppDriver.texts;

import android.widget.ImageView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F7: the indoor QR code, the fleet card confirmation, the status polling that routes to the PIN, and the cancel. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeFragmentTest {

    @Test
    public void showsTheCodeConfirmsTheCardAndRoutesToThePin() throws Exception {
        MainActivity main = qrCode("shop@example.com", "Shop123!");
        assertNotNull(((ImageView) main.findViewById(R.id.qr_code_iv)).getDrawable());
        assertTrue(await(() -> shown() != null, 10000));
        assertTrue(texts(shown().getWindow().getDecorView()).contains("W-F5"));
        // After the confirmation, the route to the PIN screen comes from the status polling, so
        // the wait is up to 15 seconds.
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.confirm_text));
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 15000));
        // Aborts the reserved transaction at the backend, using the token that login stored in the
        // prefs.
        call("/api/controllers/filling/AbortTransaction", "", app.util.PrefsUtils.getString(support.AppDriver.app(), "access_token"));
    }

    @Test
    public void cancelsOnBack() throws Exception {
        MainActivity main = qrCode("shop@example.com", "Shop123!");
        assertTrue(await(() -> shown() != null, 10000));
        // The card dialog is dismissed first, so the dialog clicked next is the one that back
        // opens.
        shown().dismiss();
        main.onBackPressed();
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.yes_text));
        assertTrue(await(() -> visible(main, "STATIONS_VIEW_TABS_FRAGMENT"), 5000));
        String token = app.util.PrefsUtils.getString(support.AppDriver.app(), "access_token");
        assertTrue(await(() -> status(token).contains("1008"), 5000)); // no transaction left
    }

    @Test
    public void confirmsADefaultCardWithoutPlateByItsNumber() throws Exception {
        qrCode("kiosk@example.com", "Kiosk123!");
        assertTrue(await(() -> shown() != null, 10000));
        assertTrue(texts(shown().getWindow().getDecorView()).contains("4006381334037"));
    }

    // An indoor reservation at the shop station, then the app started as for a reserved indoor transaction.
    private static MainActivity qrCode(String user, String password) throws Exception {
        String token = login(user, password, false);
        // flow gets the match code from ReserveIndoor's reply as its third argument, and no pump
        // is given for an indoor sale.
        String code = new JSONObject(call("/api/controllers/filling/ReserveIndoor", "CardAcceptorID=CA-1002", token))
                .getString("TransactionMatchCode");
        MainActivity main = flow("INDOOR_RESERVED", null, code, station("s-shop", token), null);
        assertTrue(await(() -> visible(main, "QRCODE_FRAGMENT"), 5000));
        return main;
    }

    /**
     * Returns an empty string on an IOException; since that string lacks 1008, a failed request
     * makes the await in cancelsOnBack try again instead of throwing.
     */
    private static String status(String token) {
        try {
            return call("/api/controllers/filling/GetIndoorStatus", "TransactionMatchCode=x", token);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
