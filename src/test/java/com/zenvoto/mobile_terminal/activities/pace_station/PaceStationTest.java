/*
 * Checks the station screen for a web-app station, reached the way a returning user reaches it.
 * signIn gets a token from the served backend over HTTP and stores it with the login flags, the
 * splash screen then opens MainActivity, and the test shows a fragment built as paceStation()
 * builds it. The first test follows the details, the app button, the URL the web view loads, the
 * failure view after a main-frame error, and the pay overlay raised through the JavaScript bridge.
 * The second test destroys the activity while the web app still loads and passes if nothing
 * throws.
 */
package com.zenvoto.mobile_terminal.activities.pace_station;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.genol.genolgcard.R;
import com.google.gson.JsonParser;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.model.ChargingStation;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import support.AppDriver;

/** P1: the PACE station screen with the station's web app, reached from a restored session. */
@RunWith(RobolectricTestRunner.class)
public class PaceStationTest {

    @Test
    public void showsTheStationAndItsWebApp() throws Exception {
        AppDriver.serve();
        signIn("pace@example.com", "Pace123!");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // With the stored token and flags, the splash screen goes on to MainActivity. If another
        // activity comes instead, the assertion message names its class.
        Activity main = AppDriver.next(20000);
        assertTrue(main.getClass().getName(), main instanceof MainActivity);

        PaceStationFragment fragment = paceStation();
        ((FragmentNavigator) main).showFragment(fragment, "PACE_STATION_FRAGMENT");
        // The details and the single child of pace_container, the button for the web app, arrive
        // only after network calls, hence the 15-second wait.
        assertTrue("the web app's button", AppDriver.await(() -> fragment.getView() != null
                && ((ViewGroup) fragment.getView().findViewById(R.id.pace_container)).getChildCount() == 1, 15000));
        ViewGroup container = fragment.requireView().findViewById(R.id.pace_container);
        View root = fragment.requireView();
        assertTrue(AppDriver.texts(root).containsAll(List.of("Pace Station", "Mariahilfer Strasse 100", "Wien", "Fuel Pay", "FuelPay", "1.579")));
        assertNotNull("the icon", ((ImageView) container.findViewById(app.resources.ViewIds.icon_button)).getDrawable());

        // A tap opens the app in the web view, at its start page with the station's reference
        container.getChildAt(0).performClick();
        // A condition that never holds turns await into a plain 300 ms pause, so the click's
        // posted work runs before the web view is read.
        AppDriver.await(() -> false, 300);
        WebView web = container.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The start URL carries the station reference, URL-encoded, and ends with the guid s-pace
        // that paceStation() sets.
        assertEquals(PaymentConstants.baseUrl + "/pwa/?references=prn%3Apoi%3Agas-stations%3As-pace", shadow.getLastLoadedUrl());

        // The page fails to load: the failure view replaces the web view
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        shadow.getWebViewClient().onReceivedError(web, mainFrame(), null);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        AppDriver.await(() -> false, 100);
        assertEquals(View.VISIBLE, container.findViewById(R.id.failureView).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // The page asks for a payment: the pay overlay shows it; Pay closes it with a success message
        Object bridge = shadow.getJavascriptInterface("PWAKit");
        java.lang.reflect.Method pay = bridge.getClass().getMethod("pay", String.class, String.class, String.class, String.class);
        pay.setAccessible(true);
        // The four strings go to pay() in parameter order, and the last one, 30.00 EUR, is the
        // text the overlay must then show.
        pay.invoke(bridge, "Fuel at pump 1", "Fleet card", "4006381333948", "30.00 EUR");
        AppDriver.await(() -> false, 100);
        View overlay = container.findViewById(R.id.pwaPayOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(AppDriver.texts(overlay).contains("30.00 EUR"));
        overlay.findViewById(R.id.pay_button).performClick();
        AppDriver.await(() -> false, 100);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheWebAppLoadsKeepsTheAppRunning() throws Exception {
        AppDriver.serve();
        signIn("pace@example.com", "Pace123!");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(AppDriver.await(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 20000));
        // The recorded start intent is first peeked and then taken, and MainActivity is built from
        // it with a controller, so the test itself can drive pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(AppDriver.app()).getNextStartedActivity()).setup();
        PaceStationFragment fragment = paceStation();
        main.get().showFragment(fragment, "PACE_STATION_FRAGMENT");
        // The screen closes as soon as the station's details show, while its web app still loads: one main-thread task at a time
        long end = System.currentTimeMillis() + 15000;
        // Runs the main looper one task at a time and stops just after the task that shows Wien,
        // so the destroy below comes before the later tasks of the web app's load. When the looper
        // is idle it sleeps 5 ms so background threads can post their work, and the 15-second
        // limit fails the test if the details never show.
        while (fragment.getView() == null || !AppDriver.texts(fragment.getView()).contains("Wien")) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The lifecycle steps run in Android's order, and the 3-second pause lets pending work
        // meet the destroyed screen, so any exception fails the test.
        main.pause().stop().destroy();
        AppDriver.await(() -> false, 3000);
    }

    // What SelectStationFragment does for a PACE station of the list
    private static PaceStationFragment paceStation() {
        // Only the name, guid and type are set, and the guid shows up again in the URL checked in
        // the first test.
        ChargingStation listed = new ChargingStation("Pace Station");
        listed.setGuid("s-pace");
        listed.setType("PaceStation");
        Bundle args = new Bundle();
        args.putSerializable("selected_station", listed);
        PaceStationFragment fragment = new PaceStationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static WebResourceRequest mainFrame() {
        // A minimal request for onReceivedError: a GET on the main frame, with no URL, no
        // redirect, no gesture and no headers.
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return null; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    // A session of an earlier run of the app: the token the server gave, kept in the prefs
    private static void signIn(String user, String password) throws Exception {
        // setDoOutput makes HttpURLConnection send the form fields as a POST body, and that body
        // is written and closed before the response is read.
        HttpURLConnection c = (HttpURLConnection) new URL(PaymentConstants.baseUrl
                + "/api/controllers/account/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("UserName=" + user + "&Password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The JSON reply's access_token is stored under the pref that the other tests read the
            // session token from.
            String token = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("access_token").getAsString();
            PrefsUtils.saveString(AppDriver.app(), "access_token", token);
        }
        PrefsUtils.saveBoolean(AppDriver.app(), "user_is_logged_in", true);
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true); // offer declined
    }
}
