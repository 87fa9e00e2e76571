package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SplashScreenActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.helpers.auth.VolleyRequestUtil;
import app.mobile.core.util.AppInitializer;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import backend.Backend;

/** Test helper: the backend stand-in on a free port, the server setting pointed at it, and a driver for the app. */
public final class AppDriver {
    private static Backend backend;

    private AppDriver() {}

    /** Starts the backend stand-in once and points the app's server setting (user_server_url) at it, as the start reads it. */
    public static Backend serve() {
        try {
            if (backend == null) backend = Backend.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PrefsUtils.saveString(app(), "user_server_url", "http://127.0.0.1:" + backend.port());
        // The system creates the manifest's providers at the app's start, Robolectric only on first use: Picasso's gives it its context.
        app().getContentResolver().acquireContentProviderClient(app().getPackageName() + ".com.squareup.picasso").close();
        AppInitializer.initialize(app());
        try {
            // The app's one request queue keeps the context it was built with; each test has its own application.
            Field queue = VolleyRequestUtil.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper with short sleeps until the condition holds; false when the deadline passes first. */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the next activity the app starts, and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(long millis) {
        if (!await(() -> shadowOf(app()).peekNextStartedActivity() != null, millis)) {
            throw new AssertionError("no activity was started");
        }
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in from the launcher's login screen and returns the main screen the app opens. */
    public static MainActivity login(String user, String password) {
        serve();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Activity login = next(20000);
        ((EditText) login.findViewById(R.id.username_text_field)).setText(user);
        ((EditText) login.findViewById(R.id.password_text_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The first sign-in on a device asks about biometric sign-in: "No".
        click(dialog("Biometric sign-in"), "No");
        return next(20000);
    }

    /** Clicks the shown view under the view with exactly this text; false when there is none. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits for the latest dialog to show this text and returns its view. */
    public static View dialog(String text) {
        if (!await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000)) {
            throw new AssertionError("no dialog with " + text);
        }
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Posts the body to the backend stand-in, with the session cookie when a token is given, and returns its answer. */
    public static String call(String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(PaymentConstants.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Cookie", "ASP_COOKIE=" + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** As call, for an answer that is a JSON object. */
    public static JsonObject post(String path, String token, String form) throws IOException {
        return JsonParser.parseString(call(path, form, token)).getAsJsonObject();
    }

    /** The main screen as the system brings it back after it ended the app: from its saved state, kept as a parcel. */
    public static MainActivity restarted(MainActivity main) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(AppDriver.class.getClassLoader())).get();
    }

    /** How many poll timers (java.util.Timer threads) started since the threads in before still run. */
    public static long timers(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    public static String str(int id) {
        return app().getString(id);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
