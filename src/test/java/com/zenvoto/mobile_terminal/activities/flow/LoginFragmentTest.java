/*
 * Exercises the login screen, started fresh by Robolectric against a local backend: password login
 * with the biometric offer and routing into a pending reservation, lockout after wrong passwords,
 * closing a session open on another device, guest login, biometric login from saved credentials,
 * and the field help. Helpers fill in the fields and click, wait for the next dialog's title, and
 * take the intent of the next started activity. Backend state that some tests need is set up
 * beforehand through direct HTTP calls that sign in from a given device id and post forms with the
 * session cookie.
 */
package com.zenvoto.mobile_terminal.activities.flow;

import static support.AppDriver.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.helpers.database.ReceiptDatabaseHelper;
import app.util.PrefsUtils;
import backend.Backend;
import support.AppDriver;

/** A1 log in, A2 guest login, A3 biometric login, A11 login field help; LoginActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.serve();
    }

    @Test
    public void logInStoresTheProfileOffersBiometricsAndRoutesIntoTheRunningTransaction() throws Exception {
        // A pump reserved for the user on this device before the sign-in.
        String token = signIn("route@example.com", "Route123!", PrefsUtils.getString(AppDriver.app(), "device_id_key"));
        // Reserving with the returned token leaves pump 1 reserved for this user, so the app's
        // login is expected to route to the PIN step with that pump attached.
        post("/api/controllers/filling/ReservePump", "pumpNumber=1&cardAcceptorID=CA-1001", token);
        // The shadow biometric manager reports that it can authenticate, so the login offers to
        // enable biometrics before routing.
        allowBiometrics();

        LoginActivity activity = open();
        logIn(activity, "route@example.com", "Route123!");
        assertEquals(str(R.string.ask_biometrics_auth_title), awaitDialog());
        // Accepting the offer stores the biometric flag, and the login then goes on into the flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();

        Intent flow = startedFlow();
        assertEquals(MainActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("PIN_CODE_FRAGMENT", flow.getStringExtra("FRAGMENT_IN_FLOW"));
        assertTrue(flow.hasExtra("selected_pump"));
        assertTrue(PrefsUtils.getBoolean(activity, "user_is_logged_in"));
        assertTrue(PrefsUtils.getBoolean(activity, "login_biometrics_auth_enabled"));
        assertEquals("Test", PrefsUtils.getString(activity, "user_first_name"));
        assertEquals("route@example.com", PrefsUtils.getString(activity, "username_current_user"));
        // The receipt table must get exactly one row for this user; the count is polled up to five
        // seconds instead of being read once.
        assertTrue(AppDriver.await(() -> DatabaseUtils.queryNumEntries(ReceiptDatabaseHelper.getInstance(activity).getReadableDatabase(),
                "USERS_RECEIPTS", "Username = ?", new String[]{"route@example.com"}) == 1, 5000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordsFailThenLockTheAccountWithItsTime() {
        LoginActivity activity = open();
        // Two wrong passwords give the plain failure dialog; each one is dismissed before the next
        // attempt.
        for (int i = 0; i < 2; i++) {
            logIn(activity, "lock@example.com", "Wrong123!");
            assertEquals(str(R.string.login_failed_title), awaitDialog());
            ShadowDialog.getLatestDialog().dismiss();
        }
        logIn(activity, "lock@example.com", "Wrong123!");
        assertEquals(str(R.string.user_locked_out_title), awaitDialog());
        // The third wrong attempt locks the account: the content must equal the lockout message
        // formatted with 300 and 5, and no access token is stored.
        assertEquals(activity.getString(R.string.user_locked_out_message, 300, 5),
                text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_content));
        assertEquals("", PrefsUtils.getString(activity, "access_token"));
    }

    @Test
    public void anOpenSessionElsewhereIsClosedOnRequest() throws Exception {
        // Signing in directly from another device id leaves a session open there; the biometric
        // check flag is preset, so the dialog awaited is the open-session one.
        signIn("session@example.com", "Session123!", "another-device");
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true);
        LoginActivity activity = open();
        logIn(activity, "session@example.com", "Session123!");
        assertEquals(str(R.string.open_session_title), awaitDialog());
        // Confirming closes the other session and routes to the station tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();
        assertEquals("STATIONS_VIEW_TABS_FRAGMENT", startedFlow().getStringExtra("FRAGMENT_IN_FLOW"));
    }

    @Test
    public void guestLoginAfterChoosingOnlinePayment() {
        LoginActivity activity = open();
        activity.navigateTo(((NavigationView) activity.findViewById(R.id.nvView)).getMenu()
                .findItem(R.id.change_payment_type_item));
        // Online payment has to be chosen before the guest button is expected to be shown.
        AppDriver.await(() -> activity.findViewById(R.id.other_payment_item) != null, 2000);
        activity.findViewById(R.id.other_payment_item).performClick();
        AppDriver.await(() -> false, 100);
        View guest = activity.findViewById(R.id.guest_user_button);
        assertTrue(guest.isShown());
        guest.performClick();
        // The guest confirmation is accepted; after that, guest mode is flagged and a non-empty
        // token is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();
        assertEquals(MainActivity.class.getName(), startedFlow().getComponent().getClassName());
        assertTrue(PrefsUtils.getBoolean(activity, "guest_mode_active"));
        assertTrue(PrefsUtils.getString(activity, "access_token").length() > 0);
    }

    @Test
    public void biometricLoginFillsTheSavedCredentials() {
        // Saved credentials plus enabled and checked biometrics make the biometric button visible;
        // a successful prompt logs in with those credentials.
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_auth_enabled", true);
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true);
        PrefsUtils.saveString(AppDriver.app(), "last_login_username", "session@example.com");
        PrefsUtils.saveString(AppDriver.app(), "last_login_password", "Session123!");
        allowBiometrics();
        LoginActivity activity = open();
        View button = activity.findViewById(R.id.use_biometrics_login_button);
        assertTrue(button.isShown());
        button.performClick();
        assertTrue(AppDriver.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 2000));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), startedFlow().getComponent().getClassName());
        assertEquals("session@example.com", PrefsUtils.getString(activity, "username_current_user"));
    }

    @Test
    public void fieldHelpShowsTheDialogAndTheBottomSheetAndClearsTheField() {
        LoginActivity activity = open();
        activity.findViewById(R.id.info_username_iv).performClick();
        assertEquals(str(R.string.username_info_message), text(ShadowDialog.getLatestDialog(), R.id.alert_content_tv));
        ShadowDialog.getLatestDialog().dismiss();

        // The password help uses the bottom sheet rather than a dialog: it expands when the icon
        // is tapped and collapses on OK.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_layout));
        activity.findViewById(R.id.pass_helper_icon).performClick();
        assertEquals(str(R.string.login_pass_info), ((TextView) activity.findViewById(R.id.info_tv)).getText().toString());
        assertTrue(AppDriver.await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 2000));
        activity.findViewById(R.id.ok_btn).performClick();
        assertTrue(AppDriver.await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 2000));

        EditText username = activity.findViewById(R.id.username_text_field);
        // Tapping the username help also clears what was typed, besides showing the dialog.
        username.setText("someone");
        activity.findViewById(R.id.info_username_iv).performClick();
        assertEquals("", username.getText().toString());
    }

    private static void allowBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(AppDriver.app().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username_text_field)).setText(user);
        ((EditText) activity.findViewById(R.id.password_text_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of the next dialog shown. */
    private static String awaitDialog() {
        // The latest dialog at call time is remembered; only a different dialog that is showing
        // counts, and after ten seconds without one the assertion fails.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_title);
    }

    private static Intent startedFlow() {
        // Peeking first leaves the intent in the queue during the wait; getNextStartedActivity
        // then removes it, so a later call sees the activity started after it.
        assertTrue(AppDriver.await(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000));
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /** Signs the user in straight at the backend from a device; returns the access token. */
    private String signIn(String user, String password, String device) throws Exception {
        // User and password are URL-encoded but the device id is not, so the id must already be
        // safe in a form body.
        String answer = post("/api/controllers/account/login", "GrantType=password&CloseOpenSession=true&UserName="
                + URLEncoder.encode(user, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8")
                + "&DeviceIMEI=" + device, null);
        // The access token is cut out of the JSON with a regular expression; "." does not match
        // line breaks, and when there is no access_token field, replaceAll returns the whole
        // answer unchanged.
        return answer.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /**
     * The arguments come in the order path, form, token; the cookie is sent only when a token is
     * given, a null form throws on getBytes, and a status that is not a success makes
     * getInputStream throw IOException.
     */
    private String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Cookie", "ASP_COOKIE=" + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
