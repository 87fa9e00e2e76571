package app.mobile.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import app.util.PaymentConstants;
import app.util.PrefsUtils;

public final class AppInitializer {
    // The built-in server address: the value PaymentConstants starts with.
    private static final String BUILT_IN_SERVER_URL = PaymentConstants.baseUrl;

    // The server's address: the one set in the pref user_server_url, else the built-in one.
    public static void initialize(Context context) {
        String serverUrl = PrefsUtils.getString(context, "user_server_url");
        PaymentConstants.baseUrl = TextUtils.isEmpty(serverUrl) ? BUILT_IN_SERVER_URL : serverUrl;
        // FirebaseInitProvider does this before any activity; hosts that run no providers (Robolectric) get it here.
        FirebaseApp.initializeApp(context);
    }
}
