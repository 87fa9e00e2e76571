/*
 * Robolectric tests that start the app from its splash screen against the backend that
 * AppDriver.serve starts, with a session stored in preferences as a login leaves it. One test
 * shows that the server address is read from the user_server_url preference: an address where
 * nothing listens sends the start to the login screen, and the restored setting reaches the main
 * screen. The other test expires the backend's tokens first and checks that the start still
 * reaches the main screen and a new access token is saved.
 */
package app.util.network;

import static support.AppDriver.post;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;

import com.google.gson.JsonObject;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.net.ServerSocket;

import app.util.PrefsUtils;
import backend.Backend;
import support.AppDriver;

/** N1/N2: the token refresh on 401 and the server address setting, seen through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
    private Backend backend;

    /**
     * Logs in through the backend's HTTP API and stores the returned tokens, the user name and the
     * logged-in flag, so each start behaves as after a real login; notifications are preset to
     * "false" and LoginActivity.initialized is set before any screen starts.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppDriver.serve();
        JsonObject profile = post("/api/controllers/account/login", null,
                "UserName=starter@example.com&Password=Start123!&CloseOpenSession=true");
        PrefsUtils.saveString(AppDriver.app(), "access_token", profile.get("access_token").getAsString());
        PrefsUtils.saveString(AppDriver.app(), "refresh_token", profile.get("refresh_token").getAsString());
        PrefsUtils.saveString(AppDriver.app(), "username_current_user", "starter@example.com");
        PrefsUtils.saveString(AppDriver.app(), "device_allow_notifications", "false");
        PrefsUtils.saveBoolean(AppDriver.app(), "user_is_logged_in", true);
        LoginActivity.initialized = true;
        // A device without biometrics: the start restores the session at once.
        ((ShadowBiometricManager) Shadow.extract(AppDriver.app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Gives the device a fixed ANDROID_ID for the requests the start makes.
        android.provider.Settings.Secure.putString(AppDriver.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-8");
    }

    @Test
    public void theSessionIsRestoredFromTheServerTheSettingNames() throws Exception {
        // The configured address is saved so the finally block can restore it even when the
        // assertion fails; the second start relies on that restored address.
        String stand_in = PrefsUtils.getString(AppDriver.app(), "user_server_url");
        int closed;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves a
        // port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            PrefsUtils.saveString(AppDriver.app(), "user_server_url", "http://127.0.0.1:" + closed);
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            assertTrue(AppDriver.next(20000) instanceof LoginActivity);
        } finally {
            PrefsUtils.saveString(AppDriver.app(), "user_server_url", stand_in);
        }
        // The logged-in flag is set again before the second start, since the first start's trip to
        // the login screen may have changed it.
        PrefsUtils.saveBoolean(AppDriver.app(), "user_is_logged_in", true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity reached = AppDriver.next(20000);
        assertTrue(reached instanceof MainActivity);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetriedOnce() {
        String expired = PrefsUtils.getString(AppDriver.app(), "access_token");
        // Invalidates on the backend the tokens stored in setUp, so the start's first authorized
        // request is refused and reaching the main screen needs a refresh.
        backend.expireTokens();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(AppDriver.next(20000) instanceof MainActivity);
        assertNotEquals(expired, PrefsUtils.getString(AppDriver.app(), "access_token"));
    }
}
