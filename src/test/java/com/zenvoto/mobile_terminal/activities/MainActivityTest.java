/*
 * Robolectric tests of MainActivity for a user whose session setUp creates by logging in at the
 * backend and storing the tokens. They walk the drawer items and check the fragment or intent each
 * yields, open the screens of a running transaction from flow intents built by IntentRouter, and
 * check the back rules, the drawer header and logout, the session-expired dialog, and how the push
 * opt-in answer changes the backend's device subscription. Helpers start the activity with an
 * intent, find a showing dialog by its text, test fragment visibility by tag and read a raw HTTP
 * status with the token as cookie.
 */
package com.zenvoto.mobile_terminal.activities;

import static support.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvoto.mobile_terminal.activities.flow.IntentRouter;
import com.zenvoto.mobile_terminal.activities.fragments.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.UserProfile;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import support.AppDriver;

/** S4/S5: the main host's drawer, flow extras, back rules, logout, session expiry, header and push opt-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        LoginActivity.initialized = true;
        // The device flag and the "false" notification answer are set before any start; the login
        // token is also kept in token for the tests' own API calls.
        PrefsUtils.saveBoolean(AppDriver.app(), "is_mobile_device_key", true);
        PrefsUtils.saveString(AppDriver.app(), "device_allow_notifications", "false");
        JsonObject profile = post("/api/controllers/account/login", null,
                "UserName=starter@example.com&Password=Start123!&CloseOpenSession=true");
        token = profile.get("access_token").getAsString();
        PrefsUtils.saveString(AppDriver.app(), "access_token", token);
        PrefsUtils.saveString(AppDriver.app(), "refresh_token", profile.get("refresh_token").getAsString());
        PrefsUtils.saveString(AppDriver.app(), "username_current_user", "starter@example.com");
    }

    @Test
    public void theDrawerReachesEveryScreenItNamesAndTheNewsReturnToTheStations() {
        ActivityController<MainActivity> controller = start(new Intent(AppDriver.app(), MainActivity.class));
        MainActivity main = controller.get();
        Menu top = ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
        Menu bottom = ((NavigationView) main.findViewById(R.id.nvViewBottom)).getMenu();
        // Each row holds a menu, an item id and the tag of the fragment that item must show;
        // contact appears twice, the second time reached from the stations screen.
        Object[][] screens = {{top, R.id.receipt_history_fragment_item, "RECEIPT_HISTORY_FRAGMENT"},
                {top, R.id.cards_item, "CARDS_FRAGMENT"}, {top, R.id.contact_fragment_item, "CONTACT_FRAGMENT"},
                {top, R.id.change_password_item, "CHANGE_PASSWORD_FRAGMENT"}, {top, R.id.settings_item, "SETTINGS_FRAGMENT"},
                {bottom, R.id.ean_code_item, "EAN_CODE_FRAGMENT"}, {bottom, R.id.change_payment_type_item, "CHANGE_PAYMENT_FRAGMENT"},
                {bottom, R.id.tech_support_item, "ABOUT_FRAGMENT"}, {top, R.id.select_station_fragment_item, "STATIONS_VIEW_TABS_FRAGMENT"},
                {top, R.id.contact_fragment_item, "CONTACT_FRAGMENT"}};
        for (Object[] screen : screens) {
            ((Menu) screen[0]).performIdentifierAction((int) screen[1], 0);
            AppDriver.await(() -> false, 200);
            assertTrue((String) screen[2], visible(main, (String) screen[2]));
            // A pause and resume after each item makes every screen also go through the activity's
            // pause and resume while showing.
            controller.pause().resume();
        }
        // The two link items, paired by index with their URL strings, launch a view intent rather
        // than a fragment.
        int[] links = {R.id.terms_and_conditions_item, R.id.data_privacy_item};
        int[] urls = {R.string.TERMS_AND_CONDITIONS_URL, R.string.DATA_PRIVACY_URL};
        for (int i = 0; i < links.length; i++) {
            top.performIdentifierAction(links[i], 0);
            assertEquals(main.getString(urls[i]), shadowOf(main).getNextStartedActivity().getDataString());
        }

        bottom.performIdentifierAction(R.id.news_item, 0);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // A result with code 12 from the news screen must bring the stations tabs back.
        shadowOf(main).receiveResult(news, 12, null);
        AppDriver.await(() -> false, 200);
        assertTrue(visible(main, "STATIONS_VIEW_TABS_FRAGMENT"));
    }

    @Test
    public void theFlowExtrasOpenTheScreenOfTheRunningTransaction() throws Exception {
        // Reserving at a card acceptor gives the user a running transaction; the finally block
        // aborts it so later tests start without one.
        post("/api/controllers/transaction/ReserveIndoor", token, "CardAcceptorID=CA-1002");
        try {
            // The account details supply the transaction guid, match code, station and pump that
            // the flow intents carry.
            UserProfile profile = new Gson().fromJson(post("/api/controllers/account/GetAccountDetails", token, ""), UserProfile.class);
            // A plain Activity serves only as the Context for building the intents.
            Activity any = Robolectric.buildActivity(Activity.class).get();
            // Each flow state is paired with the fragment tag MainActivity must show for it; each
            // gets a fresh activity and up to 10 s.
            String[][] flows = {{"WAITING_FOR_MOBILEAUTH_RESPONSE", "PIN_CODE_FRAGMENT"}, {"STARTED", "REFUELLING_FRAGMENT"},
                    {"RECEIPT_RECEIVED", "RECEIPT_FRAGMENT"}};
            for (String[] flow : flows) {
                Intent intent = IntentRouter.createFlowIntent(any, flow[0], profile.getTransactionGuid(),
                        profile.getTransactionMatchCode(), profile.getChargingStation(), profile.getPump(), null, null);
                MainActivity main = start(intent).get();
                assertTrue(flow[1], AppDriver.await(() -> visible(main, flow[1]), 10000));
            }
        } finally {
            post("/api/controllers/transaction/AbortTransaction", token, "");
        }
    }

    @Test
    public void theReceiptFlowWithoutAReceiptShowsTheStationsAndTakesInputAgain() throws Exception {
        // Switches to a second user's token, then opens the receipt flow for a transaction tx-1
        // with no station or pump; with no receipt to show, the stations tabs appear instead.
        PrefsUtils.saveString(AppDriver.app(), "access_token", post("/api/controllers/account/login", null,
                "UserName=fleet@example.com&Password=Fleet123!&CloseOpenSession=true").get("access_token").getAsString());
        MainActivity main = start(IntentRouter.createFlowIntent(Robolectric.buildActivity(Activity.class).get(), "RECEIPT_RECEIVED", "tx-1", "1234", null, null, null, null)).get();
        assertTrue(AppDriver.await(() -> visible(main, "STATIONS_VIEW_TABS_FRAGMENT"), 10000));
        // Back on the stations screen moves the task to the back.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void backReturnsToTheStationsThenLeavesTheApp() {
        MainActivity main = start(new Intent(AppDriver.app(), MainActivity.class)).get();
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.contact_fragment_item, 0);
        AppDriver.await(() -> false, 200);
        // The first back from another screen returns to the stations tabs without leaving the app;
        // the second back leaves.
        main.onBackPressed();
        AppDriver.await(() -> false, 200);
        assertTrue(visible(main, "STATIONS_VIEW_TABS_FRAGMENT"));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void theHeaderNamesTheUserAndLogoutEndsTheServerSession() throws Exception {
        MainActivity main = start(new Intent(AppDriver.app(), MainActivity.class)).get();
        // The header must show the stored user name once the drawer is opened.
        main.findViewById(R.id.right_nav_menu_button).performClick();
        TextView name = ((NavigationView) main.findViewById(R.id.nvView)).getHeaderView(0).findViewById(R.id.header_username);
        assertEquals("starter@example.com", name.getText().toString());

        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.logout_item, 0);
        // Logout opens the login screen, finishes this one and leaves an empty access token; the
        // old token must then get 401 from the server, which is polled for up to 10 s.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PrefsUtils.getString(main, "access_token"));
        assertTrue(AppDriver.await(() -> status("/api/controllers/account/GetAccountDetails", token) == 401, 10000));
    }

    @Test
    public void theSessionExpiredDialogLeadsToANewLogin() {
        MainActivity main = start(new Intent(AppDriver.app(), MainActivity.class)).get();
        // Confirming the session-expired dialog opens the login screen and clears the logged-in
        // flag.
        main.showSessionExpiredDialog();
        Dialog dialog = dialogWith(main.getString(R.string.session_expired_message));
        dialog.findViewById(R.id.alert_positive_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsUtils.getBoolean(main, "user_is_logged_in"));
    }

    @Test
    public void pushOptInSubscribesOrUnsubscribesTheDeviceToken() throws Exception {
        for (String answer : new String[]{"allow", "deny"}) {
            // The stored answer is reset to the string "null" so the opt-in dialog shows, and the
            // enabled flag starts opposite to the expected result so the wait sees a real change:
            // deny starts at true and must become false.
            PrefsUtils.saveString(AppDriver.app(), "device_allow_notifications", "null");
            PrefsUtils.saveBoolean(AppDriver.app(), "device_notifications_enabled", answer.equals("deny"));
            MainActivity main = start(new Intent(AppDriver.app(), MainActivity.class)).get();
            Dialog dialog = dialogWith(main.getString(R.string.notifications_permission_body));
            dialog.findViewById(answer.equals("allow") ? R.id.alert_positive_button : R.id.alert_negative_button).performClick();

            boolean allow = answer.equals("allow");
            // The answer is stored as the string "true" or "false", and a push token must have
            // been saved either way.
            assertEquals(String.valueOf(allow), PrefsUtils.getString(main, "device_allow_notifications"));
            assertTrue(AppDriver.await(() -> PrefsUtils.getBoolean(main, "device_notifications_enabled") == allow, 10000));
            String pushToken = PrefsUtils.getString(main, "device_push_key");
            assertFalse(pushToken.isEmpty());
            // The backend keeps the token only while subscribed: subscribing it again says so.
            String again = post("/api/controllers/device/Subscribe", token, "DeviceToken=" + pushToken).get("Success").getAsString();
            assertEquals(allow ? "already_exists" : "success", again);
        }
    }

    /**
     * Runs a new MainActivity with the given intent up to the resumed, visible state.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Returns the first showing dialog whose view tree contains the text, and fails the test when
     * none does.
     */
    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static boolean visible(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Sends a POST with no body, with the token as ASP_COOKIE, and returns the HTTP status, or -1
     * when the connection fails.
     */
    private static int status(String path, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PaymentConstants.baseUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Cookie", "ASP_COOKIE=" + cookie);
            return c.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
