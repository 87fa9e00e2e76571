/*
 * Tests pump and charging point selection through MainActivity and SelectPumpFragment with
 * Robolectric, and provides the public static helpers that the LNG vehicle test also imports. A
 * test calls login to sign in over HTTP and save the session preferences, then pumpsOf to load the
 * station and show the fragment. It then drives the screen with clickPump and clickText and checks
 * it with visible and shown. Activities the app starts for a result are taken with started, built
 * from that intent, and their results fed back with deliver. The helpers share state through the
 * app's preferences, the static PaymentConstants.baseUrl and Robolectric's latest dialog, so each
 * test relies on the order of its steps.
 */
package com.zenvoto.mobile_terminal.activities.selectpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppDriver.app;
import static support.AppDriver.await;
import static support.AppDriver.call;
import static support.AppDriver.post;
import static support.AppDriver.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.PreAuthAmountActivity;
import com.zenvoto.mobile_terminal.activities.SaferPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import androidx.lifecycle.ViewModelProvider;

import app.common.core.viewmodels.StationSelectionViewModel;
import app.model.ChargingStation;
import app.model.Pump;
import com.zenvoto.mobile_terminal.activities.flow.IntentRouter;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.StationParser;
import support.AppDriver;

/** Pump and charging point selection (jobs F1-F3, F9) against the backend stand-in, each with its own user. */
@RunWith(RobolectricTestRunner.class)
public class SelectPumpFragmentTest {

    @Test
    public void showsPumpsTogglesFavouriteAndChecksTheFleetCard() throws Exception {
        // A fleet card user (online false), so the fleet card dialog with "W-F1" is expected after
        // the start.
        MainActivity main = pumpsOf("s-ring", login("pump@example.com", "Pump123!", false));
        // The fleet card dialog, which may follow another dialog of the start.
        assertTrue(await(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains("W-F1"), 10000));
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.confirm_text));
        RecyclerView pumps = main.findViewById(R.id.pumps_grid_rv);
        // Waiting for position 2 ensures all three pumps are bound before texts reads their
        // labels.
        assertTrue(await(() -> pumps.findViewHolderForAdapterPosition(2) != null, 5000));
        assertTrue(texts(pumps).containsAll(java.util.List.of("1", "2", "3")));
        assertEquals(main.getString(R.string.select_pump_info),
                ((TextView) main.findViewById(R.id.select_pump_info_tv)).getText().toString());

        ImageButton star = main.findViewById(R.id.add_to_favorites_button);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        // The wait on isClickable lets the favourite request finish before the icon is read.
        assertTrue(await(star::isClickable, 5000));
        assertEquals(R.drawable.ic_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNetworkFailureOfTheCardCheckTakesTheOverlayAway() throws Exception {
        Bundle args = new Bundle();
        // The station is loaded while baseUrl still points at the working server; only the later
        // card check meets the changed address.
        args.putSerializable("selected_station", station("s-ring", login("pump@example.com", "Pump123!", false)));
        SelectPumpFragment fragment = new SelectPumpFragment();
        fragment.setArguments(args);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String server = PaymentConstants.baseUrl;
        // An address the card check request is expected to fail on, so the test checks that the
        // loading overlay becomes INVISIBLE after a failure too.
        PaymentConstants.baseUrl = "http://127.0.0.1:9";
        try {
            main.showFragment(fragment, "SELECT_PUMP_FRAGMENT");
            assertTrue(await(() -> visible(main, "SELECT_PUMP_FRAGMENT")
                    && main.findViewById(R.id.loadingIconContainer).getVisibility() == View.INVISIBLE, 10000));
        } finally {
            // baseUrl is a static field, so it is restored even when the assertion fails, or later
            // tests would keep the failing address.
            PaymentConstants.baseUrl = server;
        }
    }

    @Test
    public void thePumpsComeBackAfterTheSystemEndedTheApp() throws Exception {
        MainActivity main = pumpsOf("s-ring", login("pump@example.com", "Pump123!", false));
        MainActivity back = AppDriver.restarted(main);
        // The recreated activity must show the pump grid again with its third pump bound, without
        // the test showing the fragment again.
        assertTrue(await(() -> back.findViewById(R.id.pumps_grid_rv) != null
                && ((RecyclerView) back.findViewById(R.id.pumps_grid_rv)).findViewHolderForAdapterPosition(2) != null, 5000));
    }

    @Test
    public void changesThePreAuthorisationAmountAndTheOnlineFillStopsThere() throws Exception {
        MainActivity main = pumpsOf("s-graz", login("paynow@example.com", "Paynow123!", true));
        TextView info = main.findViewById(R.id.pre_auth_amount_info);
        // Checked first with the starting amount 100, with the text as the message on failure.
        assertTrue(info.getText().toString(), info.isShown() && info.getText().toString().contains("100"));
        main.findViewById(R.id.change_pre_auth_btn).performClick();
        ShadowActivity.IntentForResult started = started(main, PreAuthAmountActivity.class);
        // The default 0 makes a missing extra fail the check instead of passing by chance.
        assertEquals(100, started.intent.getIntExtra("pre_auth_amount", 0));
        PreAuthAmountActivity amounts = Robolectric.buildActivity(PreAuthAmountActivity.class, started.intent).setup().get();
        ListView list = amounts.findViewById(R.id.pre_auth_list);
        // Choosing the list item at index 1 sets the amount to 40, which the info text and the
        // receipt then show.
        shadowOf(list).performItemClick(1);
        assertTrue(amounts.isFinishing());
        // Request code 2001 is delivered to the pump fragment, which started the amount activity.
        deliver(main, "SELECT_PUMP_FRAGMENT", 2001, amounts);
        assertTrue(info.getText().toString(), info.getText().toString().contains("40"));

        // Reserved as online payer: the payment page, then the fuelling, which stops at 40 EUR.
        clickPump(main, 0);
        SaferPayActivity pay = Robolectric.buildActivity(SaferPayActivity.class, started(main, SaferPayActivity.class).intent)
                .setup().get();
        WebView page = pay.findViewById(R.id.payment_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The payment page URL must contain "/pay/".
        assertTrue(url.contains("/pay/"));
        get(url + "/success"); // the user pays on the page
        shadowOf(page).getWebViewClient().onPageStarted(page, url + "/success", null);
        // The success URL alone makes the payment activity finish, and its result is then
        // delivered with request code 8602.
        assertTrue(pay.isFinishing());
        deliver(main, "SELECT_PUMP_FRAGMENT", 8602, pay);
        boolean fuelling = await(() -> visible(main, "REFUELLING_FRAGMENT"), 10000);
        // On a timeout the message lists the texts of an open dialog, or is empty when none is
        // shown.
        assertTrue(shown() == null ? "" : texts(shown().getWindow().getDecorView()).toString(), fuelling);
        assertTrue(await(() -> visible(main, "RECEIPT_FRAGMENT"), 20000));
        // The receipt total equals the chosen pre-authorisation amount of 40.
        assertTrue(texts(main.findViewById(R.id.content)).toString().contains("Total 40.00 EUR"));
    }

    @Test
    public void reservingWithAFleetCardAsksForThePin() throws Exception {
        MainActivity main = pumpsOf("s-ring", login("pump@example.com", "Pump123!", false));
        assertTrue(await(() -> shown() != null, 10000));
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.confirm_text));
        // The second pump (index 1) is reserved after the fleet card dialog is confirmed.
        clickPump(main, 1);
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 10000));
        // Uses the token login saved to end the transaction opened by the reservation.
        call("/api/controllers/filling/AbortTransaction", "", PrefsUtils.getString(app(), "access_token"));
    }

    @Test
    public void startsAndStopsChargingWithHubjectAndOchp() throws Exception {
        // Each row holds a station guid, user and password; both runs go through the same start,
        // poll and stop steps.
        String[][] runs = {{"s-charge", "volt@example.com", "Volt123!"}, {"s-ochp", "ochp@example.com", "Ochp123!"}};
        for (String[] run : runs) {
            MainActivity main = pumpsOf(run[0], login(run[1], run[2], false));
            RecyclerView points = main.findViewById(R.id.pumps_grid_rv);
            assertTrue(run[0], await(() -> points.findViewHolderForAdapterPosition(0) != null, 10000));
            assertEquals(main.getString(R.string.select_charging_point_info),
                    ((TextView) main.findViewById(R.id.select_pump_info_tv)).getText().toString());
            points.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Confirming the dialog opened by the charging point click with its yes button starts
            // charging.
            clickText(shown().getWindow().getDecorView(), main.getString(R.string.yes_text));
            assertTrue(run[0], await(() -> visible(main, "REFUELLING_FRAGMENT"), 10000));
            TextView state = main.findViewById(R.id.refuelling_state);
            String charging = main.getString(R.string.start_charging_status);
            // await returns true as soon as the state text differs from start_charging_status;
            // negated, it asserts the text stayed the same for the whole 3.5 seconds of polling.
            assertTrue(run[0], !await(() -> !charging.contentEquals(state.getText()), 3500)); // polled: still charging
            main.findViewById(R.id.charging_stop_button).performClick();
            String stopped = main.getString(R.string.charging_stopped_title);
            assertTrue(run[0], await(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains(stopped), 10000));
            shown().dismiss();
            // The stop ended the charge at the backend with its receipt.
            String token = PrefsUtils.getString(app(), "access_token");
            // After the stop the account must report status "NO_TRANSACTION".
            assertEquals("NO_TRANSACTION", post("/api/controllers/account/GetAccountDetails", token, "").get("status").getAsString());
            assertTrue(call("/api/controllers/receipt/GetLastReceipt", "", token).contains("Charging point"));
            // Only the second run presses stop again; the ended charge must then show the failure
            // dialog.
            if (run[0].equals("s-ochp")) { // stopped again, the ended charge: the backend answers an error result code
                main.findViewById(R.id.charging_stop_button).performClick();
                String failed = main.getString(R.string.charging_stopped_failure_title);
                assertTrue(await(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains(failed), 10000));
            }
        }
    }

    // Signs in on the backend as the login screen does and keeps what the app keeps for the session.
    public static String login(String user, String password, boolean online) throws IOException {
        // serve is called before the first request is made.
        AppDriver.serve();
        // URLEncoder makes the credentials form-safe; for example '@' becomes %40 and '!' becomes
        // %21.
        JSONObject p = json(call("/api/controllers/account/login", "GrantType=password&UserName="
                + URLEncoder.encode(user, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8")
                + "&CloseOpenSession=true&DeviceIMEI=test", null));
        // optString gives an empty string when the answer has no token, so a failed login surfaces
        // later as rejected requests.
        PrefsUtils.saveString(app(), "access_token", p.optString("access_token"));
        PrefsUtils.saveBoolean(app(), "user_is_logged_in", true);
        PrefsUtils.saveString(app(), "username_current_user", user);
        // Online users are saved with "OTHER_PAYMENT" and also switched at the server by
        // ChangePaymentMethod; others use "FUEL_CARD_PAYMENT".
        PrefsUtils.saveString(app(), "payment_type_value", online ? "OTHER_PAYMENT" : "FUEL_CARD_PAYMENT");
        if (online) call("/api/controllers/account/ChangePaymentMethod", "", p.optString("access_token"));
        // optBoolean gives false for a missing flag, so an answer without these fields keeps PIN,
        // mileage and car e-wallet handling off.
        PrefsUtils.saveBoolean(app(), "ignore_pin_flag", p.optBoolean("ignorePin"));
        PrefsUtils.saveBoolean(app(), "request_mileage", p.optBoolean("requestMileage"));
        PrefsUtils.saveBoolean(app(), "is_car_e_wallet_user", p.optBoolean("isCarEWalletUser"));
        return p.optString("access_token");
    }

    public static ChargingStation station(String guid, String token) throws IOException {
        String details = call("/api/controllers/station/GetDetailsForStations",
                "{\"stations\":[{\"Guid\":\"" + guid + "\"}]}", token);
        // Parses the answer with the app's own parser; get(0) throws when no station came back for
        // the guid.
        return StationParser.parseStationList(app(), details).get(0);
    }

    // The main screen started with the extras the app builds for a transaction in this state (after the login).
    public static MainActivity flow(String status, String guid, String matchCode, ChargingStation st, Pump pump) {
        // A plain activity that is only built serves as the context for the intent.
        Activity from = Robolectric.buildActivity(Activity.class).get();
        // The flow intent is built by the app's router, so the test starts MainActivity with the
        // same extras the app would.
        Intent intent = IntentRouter.createFlowIntent(from, status, guid, matchCode, st, pump, null, null);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // The main screen with the pump selection of a station, opened as the station list opens it.
    public static MainActivity pumpsOf(String guid, String token) throws IOException {
        ChargingStation station = station(guid, token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("selected_station", station);
        SelectPumpFragment fragment = new SelectPumpFragment();
        fragment.setArguments(args);
        main.showFragment(fragment, "SELECT_PUMP_FRAGMENT");
        // The station view model gets the same station as the fragment arguments.
        new ViewModelProvider(main).get(StationSelectionViewModel.class).setSelectedStation(station);
        // Fails the test if the fragment is not visible within 5 seconds.
        assertTrue(await(() -> visible(main, "SELECT_PUMP_FRAGMENT"), 5000));
        return main;
    }

    // The next activity of the type the app started for a result; the others it started before are passed over.
    public static ShadowActivity.IntentForResult started(Activity main, Class<?> type) {
        // Each queued intent started for a result is peeked; one of another class, or one without
        // a component, is consumed and the next is peeked. For example, with
        // [InstructionsActivity, SaferPayActivity] queued and the payment type requested, the
        // first is dropped and the second ends the loop with true.
        assertTrue(type.getSimpleName(), await(() -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(main).peekNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(type.getName())) return true;
                shadowOf(main).getNextStartedActivityForResult();
            }
            return false;
        }, 10000));
        // The wanted intent is now at the head of the queue, so this removes and returns it.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    // Hands the result of the finished activity to the fragment that asked for it with this request code.
    public static void deliver(MainActivity main, String tag, int requestCode, Activity finished) {
        // The fragment with this tag must exist, or the call throws NullPointerException; the
        // request code must be the one the fragment started the activity with.
        main.getSupportFragmentManager().findFragmentByTag(tag).onActivityResult(requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // The condition is never true, so this waits the full 300 ms while the result takes
        // effect.
        await(() -> false, 300);
    }

    public static void clickPump(MainActivity main, int position) {
        // Advancing the main looper's clock also runs the tasks queued for those two seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the click debounce
        RecyclerView pumps = main.findViewById(R.id.pumps_grid_rv);
        assertTrue(await(() -> pumps.findViewHolderForAdapterPosition(position) != null, 5000));
        pumps.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static boolean visible(MainActivity main, String tag) {
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // False when no fragment has the tag or when it is added but not visible.
        return f != null && f.isVisible();
    }

    public static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog also returns a dialog that has been dismissed, so only a showing dialog
        // counts; callers wait on a non-null result.
        return d != null && d.isShowing() ? d : null;
    }

    public static void clickText(View root, String text) {
        // AppDriver.click returns false when no view under root shows the text, and the message
        // then names it.
        assertTrue("no " + text, AppDriver.click(root, text));
        // The condition is never true, so this waits the full 200 ms for the click to take effect.
        await(() -> false, 200);
    }

    public static void get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read so the request completes at the server; the content is
            // discarded.
            in.readAllBytes();
        }
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (org.json.JSONException e) {
            // A non-JSON answer fails the test with the raw answer as the message.
            throw new AssertionError(s, e);
        }
    }
}
