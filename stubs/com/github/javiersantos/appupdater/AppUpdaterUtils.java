/*
 * Stand-in for AppUpdater's AppUpdaterUtils (com.github.javiersantos:AppUpdater, not served): the members
 * the app calls. start() asks the store for the latest version of the app's package
 * (GET <PaymentConstants.baseUrl>/store/version?id=<package>, answered with the plain version string)
 * and compares it with the app's own versionName; the listener is called on the main thread.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.PaymentConstants;

public class AppUpdaterUtils {
    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private UpdateListener updateListener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String latestVersion = getLatestVersionFromStore();
            mainHandler.post(() -> {
                if (updateListener == null) {
                    return;
                }
                if (latestVersion == null || latestVersion.isEmpty()) {
                    updateListener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
                } else {
                    updateListener.onSuccess(new Update(latestVersion), isUpdateAvailable(getInstalledVersion(), latestVersion));
                }
            });
        }).start();
    }

    // The latestVersion of the store's JSON answer, or null when the store cannot be reached or answers with an error.
    private String getLatestVersionFromStore() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PaymentConstants.baseUrl + "/store/version?id=" + context.getPackageName());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new org.json.JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getString("latestVersion");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String getInstalledVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0.0.0.0";
        }
    }

    // True when the latest version is higher, comparing the numbers between the dots one by one.
    private static boolean isUpdateAvailable(String installedVersion, String latestVersion) {
        String[] installed = installedVersion.replaceAll("[^0-9.]", "").split("\\.");
        String[] latest = latestVersion.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(installed.length, latest.length); i++) {
            long installedPart = i < installed.length && !installed[i].isEmpty() ? Long.parseLong(installed[i]) : 0;
            long latestPart = i < latest.length && !latest[i].isEmpty() ? Long.parseLong(latest[i]) : 0;
            if (installedPart != latestPart) {
                return latestPart > installedPart;
            }
        }
        return false;
    }
}
