/*
 * Drives the launcher activity with Robolectric against a backend served in setUp, checking what
 * it sets up at start and where it routes next. Each test builds a fresh activity, then waits for
 * the next started activity, a dialog or a biometric prompt and acts on it. Tests that change the
 * latest store version or leave a transaction running put them back in finally blocks, so later
 * tests start from the usual backend state.
 */
package com.zenvoto.mobile_terminal.activities;

import static support.AppDriver.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.genol.genolgcard.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PaymentConstants;
import app.util.PrefsUtils;
import backend.Backend;
import support.AppDriver;

/** S1/S2: the launcher's init, update check and routing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        // Kept so a test can change what the backend answers, as the store-version test does with
        // the latest version.
        backend = AppDriver.serve();
    }

    @Test
    public void startReadsTheServerSettingAndSendsALoggedOutUserToLogin() {
        // The configured URL is saved and the static field cleared, so the assertion below shows
        // that the activity reads the setting again at start instead of relying on a value left in
        // the field.
        String server = PaymentConstants.baseUrl;
        PaymentConstants.baseUrl = null;
        // A known device id is written to the secure settings, so the copy the activity stores in
        // preferences can be checked against it.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-8");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(server, PaymentConstants.baseUrl);
        assertEquals("device-8", PrefsUtils.getString(splash, "device_id_key"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertTrue(PrefsUtils.getBoolean(splash, "is_mobile_device_key"));
        // A user who is not logged in ends on the login screen, and the splash finishes itself
        // once it has routed.
        assertTrue(AppDriver.next(20000) instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryDialogChecksAgain() {
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the activity shows the no-connection dialog instead of routing;
        // the previous NetworkInfo is kept so it can be put back for the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains(AppDriver.app().getString(R.string.no_internet_connection_title)));
        // Waiting on a condition that never holds lets the full 300 ms pass, so the null check
        // below shows that nothing was started while offline.
        AppDriver.await(() -> false, 300);
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

        // With the network back, the dialog's positive button runs the check again, and this time
        // it routes to login.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.alert_positive_button).performClick();
        assertTrue(AppDriver.next(20000) instanceof LoginActivity);
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateDialogThatOpensTheStore() {
        // A store version newer than the installed one brings up the update dialog; "1.0" is set
        // again in finally so later tests are not asked to update.
        backend.setLatestVersion("9.1");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null, 20000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(
                    splash.getString(R.string.new_version_available_body, "Fleet Wallet", "9.1")));

            // Accepting the dialog opens the store page for this package's id and finishes the
            // splash.
            dialog.findViewById(R.id.alert_positive_button).performClick();
            Intent store = shadowOf(AppDriver.app()).getNextStartedActivity();
            assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            backend.setLatestVersion("1.0");
        }
    }

    @Test
    public void biometricUnlockRestoresTheSessionOnTheRunningTransaction() throws Exception {
        // The session is stored as a login would store it, and the indoor reservation leaves a
        // transaction running for this user, which the biometric path is expected to resume.
        String token = login();
        post("/api/controllers/transaction/ReserveIndoor", token, "CardAcceptorID=CA-1002");
        try {
            // Biometric login is enabled and marked as already checked, and the shadow manager
            // reports that it can authenticate, so the splash shows the prompt.
            PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_auth_enabled", true);
            PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true);
            ((ShadowBiometricManager) Shadow.extract(AppDriver.app().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            assertTrue(AppDriver.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 20000));

            // A successful authentication opens the main screen on the QR-code fragment of the
            // running transaction, shows the success toast and stores the user's name.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            Activity main = AppDriver.next(20000);
            assertEquals(AppDriver.app().getString(R.string.authentication_succeeded_message), ShadowToast.getTextOfLatestToast());
            assertTrue(main instanceof MainActivity);
            assertEquals("QRCODE_FRAGMENT", main.getIntent().getStringExtra("FRAGMENT_IN_FLOW"));
            assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("QRCODE_FRAGMENT").isAdded());
            assertEquals("starter@example.com", PrefsUtils.getString(main, "username_current_user"));
        } finally {
            // The transaction is aborted even when an assertion fails, so the user has no running
            // transaction in later tests.
            post("/api/controllers/transaction/AbortTransaction", token, "");
        }
    }

    // Signs the dedicated user in at the backend and stores the session as the login screen does.
    private static String login() throws Exception {
        // Both tokens come from the backend's JSON answer; the access token is also returned for
        // the calls that need the session.
        JsonObject profile = post("/api/controllers/account/login", null,
                "UserName=starter@example.com&Password=Start123!&CloseOpenSession=true");
        PrefsUtils.saveString(AppDriver.app(), "access_token", profile.get("access_token").getAsString());
        PrefsUtils.saveString(AppDriver.app(), "refresh_token", profile.get("refresh_token").getAsString());
        PrefsUtils.saveBoolean(AppDriver.app(), "user_is_logged_in", true);
        return profile.get("access_token").getAsString();
    }
}
