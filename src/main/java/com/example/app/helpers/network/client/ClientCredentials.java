package com.example.app.helpers.network.client;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class ClientCredentials {
    // The app's client on the login endpoint: the same placeholder id the requests send as MobileApplicationId.
    private static final String CLIENT_ID = "YOUR_MOBILE_APPLICATION_ID";
    private static final String CLIENT_SECRET = "";

    // Base64 of "id:secret", for the Authorization: Basic header of the token request.
    public static String getCredentials() {
        String credentials = CLIENT_ID + ":" + CLIENT_SECRET;
        return Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
