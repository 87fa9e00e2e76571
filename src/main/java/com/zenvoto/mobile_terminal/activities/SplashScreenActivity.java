/*
 * Starts the app: records device facts, checks the network and the store for updates, then sends
 * the user to login, biometric unlock or the main screen. onCreate stores the device id and phone
 * flag in preferences and builds the view model. It then sets up the biometric prompt, starts the
 * update check and registers the user profile observer, and configures the kit client on Android 6
 * and later. The update check ends in routeUser, which reads login and biometric preferences. The
 * profile observer separately caches profile fields and opens the screen IntentRouter picks, or
 * login on failure. setupBiometrics must run before checkForUpdates because routeUser can call
 * biometricPrompt.authenticate.
 */
package com.zenvoto.mobile_terminal.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.flow.IntentRouter;

import app.model.Status;
import app.model.UserProfile;
import app.util.ActivityUtils;
import app.util.AlertDialogs;
import app.mobile.core.util.AppInitializer;
import app.util.BiometricsHelper;
import app.util.NetworkUtils;
import app.util.PrefsUtils;
import app.util.ViewModelFactory;
import app.mobile.core.viewmodel.SplashViewModel;

import java.util.concurrent.Executor;

public class SplashScreenActivity extends AppCompatActivity
{
    /**
     * Supplies navigateToMain and the repository whose user profile this screen observes.
     */
    private SplashViewModel viewModel;
    private AlertDialog noInternetDialog;
    private AlertDialog updateDialog;

    /**
     * Built in setupBiometrics; used by routeUser and by the retry button of the face timeout
     * dialog.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Recreated on each qualifying timeout error; its buttons dismiss it through this field.
     */
    private AlertDialog authFailedDialog;
    private g.a.b.PaceKitClient paceClient;

    private void checkForUpdates()
    {
        // Without a network nothing else in the update path runs. The retry button dismisses the
        // dialog and calls this method again, so the check repeats until a connection is found.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            noInternetDialog = AlertDialogs.createTwoButtonDialog(this, getResources().getString(R.string.no_internet_connection_title), getResources().getString(R.string.no_internet_connection_alert_message), getResources().getString(R.string.retry_text), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    noInternetDialog.dismiss();
                    checkForUpdates();
                }
            }, null, null);
            noInternetDialog.show();
        }
        else
        {

            com.github.javiersantos.appupdater.AppUpdaterUtils appUpdaterUtils = new com.github.javiersantos.appupdater.AppUpdaterUtils(this);
            // Asks Google Play for the latest published version; a failed lookup still lets the
            // user in through routeUser.
            appUpdaterUtils.setUpdateFrom(com.github.javiersantos.appupdater.enums.UpdateFrom.GOOGLE_PLAY);
            appUpdaterUtils.withListener(new com.github.javiersantos.appupdater.AppUpdaterUtils.UpdateListener() {
                @Override
                public void onFailed(com.github.javiersantos.appupdater.enums.AppUpdaterError error) {
                    Log.d("SplashScreenActivity", "AppUpdaterUtils - Something went wrong");
                    routeUser();
                }

                @Override
                public void onSuccess(com.github.javiersantos.appupdater.objects.Update update, Boolean isUpdateAvailable) {
                    // An available update blocks entry: the update button leads to the store and
                    // closes the app, and nothing on this path calls routeUser.
                    if (isUpdateAvailable) {
                        String updateVersionMsg = String.format(getResources().getString(R.string.new_version_available_body), "Fleet Wallet", update.getLatestVersion());
                        updateDialog = AlertDialogs.createTwoButtonDialog(SplashScreenActivity.this, getResources().getString(R.string.new_version_available_title), updateVersionMsg,
                                getResources().getString(R.string.update_version_text), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateDialog.dismiss();
                                        final String appPackageName = getPackageName();
                                        try {
                                            // market links open the store app; when no activity
                                            // handles them, ActivityNotFoundException switches to
                                            // the store's web page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }

                                        // finishAffinity closes this and every activity below it
                                        // in the task, so the app does not stay open behind the
                                        // store.
                                        finishAffinity();
                                    }
                                }, null, null);
                        updateDialog.show();

                    } else {
                        routeUser();
                    }
                }
            });

            appUpdaterUtils.start();
        }
    }

    private void routeUser()
    {
        // With the login flag set: no usable biometrics goes to main, enabled and checked opens
        // the prompt, checked alone goes to main, and neither goes to login. E.g. enabled true but
        // checked false takes the login path.
        if (PrefsUtils.getBoolean(SplashScreenActivity.this, "user_is_logged_in"))
        {
                if(!BiometricsHelper.canAuthenticate(this))
                {
                    viewModel.navigateToMain();
                    return;
                }
                if(PrefsUtils.getBoolean(this, "login_biometrics_auth_enabled") && PrefsUtils.getBoolean(this, "login_biometrics_authorization_checked"))
                    biometricPrompt.authenticate(promptInfo);
                else if (PrefsUtils.getBoolean(this, "login_biometrics_authorization_checked")) {
                    viewModel.navigateToMain();
                } else {
                    goToLogin();
                }

        }
        else
        {
            goToLogin();
        }
    }

    /**
     * Reads back the ANDROID_ID saved in onCreate, which becomes the device id in the kit
     * configuration.
     */
    private String getStoredDeviceId()
    {
        return PrefsUtils.getString(getApplicationContext(), "device_id_key");
    }

    private void goToLogin()
    {
        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
        intent.putExtra("parentActivity", "SplashScreen");
        // NEW_TASK with CLEAR_TASK empties the task, so back from login cannot return here; finish
        // also ends this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setupBiometrics()
    {
        // Callbacks run on the main thread, so they can show dialogs and toasts and start
        // activities.
        Executor executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(SplashScreenActivity.this, executor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);
                // Only a timeout whose message is exactly No face detected offers a retry. Every
                // other error, including the user cancelling, shows its message and falls back to
                // login.
                if (errorCode == BiometricPrompt.ERROR_TIMEOUT && errString.toString().equals("No face detected"))
                {
                    authFailedDialog = AlertDialogs.createTwoButtonDialog(SplashScreenActivity.this, getString(R.string.authentication_failed_message), (String) errString, getString(R.string.retry_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            authFailedDialog.dismiss();
                            biometricPrompt.authenticate(promptInfo);
                        }
                    }, getString(R.string.cancel_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            authFailedDialog.dismiss();
                            goToLogin();
                        }
                    });
                    authFailedDialog.show();

                }
                else
                {
                    Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_LONG).show();

                    goToLogin();
                }
            }


            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(), getString(R.string.authentication_succeeded_message), Toast.LENGTH_LONG).show();
                viewModel.navigateToMain();
            }


            @Override
            public void onAuthenticationFailed()
            {
                // A rejected attempt only shows a toast and does not navigate.
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), getString(R.string.authentication_failed_message), Toast.LENGTH_LONG).show();

            }
        });
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle(getString(R.string.biometrics_auth_title));
        promptInfoBuilder.setSubtitle(getString(R.string.biometrics_auth_subtitle));
        // No confirm tap is needed after a passive match such as a face.
        promptInfoBuilder.setConfirmationRequired(false);
        // Allows the device PIN, pattern or password as a fallback, which is why no negative
        // button text is set.
        promptInfoBuilder.setDeviceCredentialAllowed(true);
        promptInfo = promptInfoBuilder.build();
    }

    private void loadUserSession()
    {
        // Observes with this activity as lifecycle owner, so updates arrive only while it is
        // started and the observer is dropped when it is destroyed.
        viewModel.repository.observeUserProfile(this, loginResponse ->
        {
            // All four checks must hold. A null response, a non-success status, missing data or a
            // login value other than success sends the user to login.
            if (loginResponse !=null && loginResponse.getStatus() == Status.SUCCESS && loginResponse.getData() != null && loginResponse.getData().getLogin().equals("success"))
            {

                    UserProfile userProfile = loginResponse.getData();
                    // Writes charging_stations_available as true when any function entry equals
                    // Charging Point; nothing here writes false.
                    for (int i = 0 ; i < userProfile.getFunctionsList().size() ; i++)
                    {
                        if (userProfile.getFunctionsList().get(i).equals("Charging Point"))
                            PrefsUtils.saveBoolean(this, "charging_stations_available", true);

                    }
                    PrefsUtils.saveBoolean(this, "has_news_flag", userProfile.hasNews());
                    PrefsUtils.saveString(this, "device_allow_notifications", String.valueOf(userProfile.getAllowNotifications()));
                    PrefsUtils.saveString(this, "mandator_guid_key", userProfile.getMandatorGuid());
                    PrefsUtils.saveBoolean(this, "multiple_cards", userProfile.isMultipleCards());
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // The mandator guid list is serialized by Gson into one JSON string stored
                    // under a single key.
                    String json = gson.toJson(userProfile.getMandatorGuids());
                    PrefsUtils.saveString(this, "mandator_guid_array_list_key", json);
                    // The alias flag is refreshed from the profile only until
                    // user_has_alias_checked is set; after that the stored value is kept.
                    if (!PrefsUtils.getBoolean(this, "user_has_alias_checked"))
                        PrefsUtils.saveBoolean(this, "user_has_alias", userProfile.hasCardAlias());
                    PrefsUtils.saveString(this, "username_current_user", userProfile.getUserName());
                    PrefsUtils.saveString(this, "user_first_name", userProfile.getFirstName());
                    PrefsUtils.saveString(this, "user_last_name", userProfile.getLastName());
                    PrefsUtils.saveString(this, "user_email", userProfile.getEmail());
                    PrefsUtils.saveBoolean(this, "request_mileage", userProfile.isRequestMileage());



                    // Sets the flag that routeUser tests on the next start.
                    PrefsUtils.saveBoolean(this, "user_is_logged_in", true);

                    PrefsUtils.clearStations(this);

                    // IntentRouter picks the next screen from the profile status together with its
                    // transaction, charging station, pump, EVSE and direct ids.
                    Intent loginIntent = IntentRouter.createFlowIntent(this, userProfile.getStatus(), userProfile.getTransactionGuid(), userProfile.getTransactionMatchCode(), userProfile.getChargingStation(), userProfile.getPump(), userProfile.getEvseId(), userProfile.getDirectId());
                    startActivity(loginIntent);
                    finish();

            } else {
                goToLogin();
            }
        });
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity", "HardwareIds"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        // Sets LoginActivity's static initialized flag before any route to login can start it.
        LoginActivity.initialized = true;

        // Saves ANDROID_ID on every start; getStoredDeviceId reads it back for the kit
        // configuration.
        PrefsUtils.saveString(this, "device_id_key", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        ViewModelFactory factory = new ViewModelFactory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(SplashViewModel.class);
        // The phone flag stored here is read by other screens, such as the payment and gallery
        // activities, which lock their orientation from it.
        boolean isPhone = ActivityUtils.isPhone(this);
        if(isPhone)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PrefsUtils.saveBoolean(this, "is_mobile_device_key", true);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            PrefsUtils.saveBoolean(this, "is_mobile_device_key", false);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, which would otherwise reject it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(isPhone ? R.layout.activity_splash_screen : R.layout.activity_splash_screen_land);

        setupBiometrics();
        checkForUpdates();

        // Its result navigates independently of routeUser.
        loadUserSession();
        // The kit is only set up on Android 6 and later; on older versions paceClient stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {


            // Built from fixed endpoints, client settings and scopes plus the device id saved
            // earlier in onCreate, so that save must come first.
            g.a.b.PaceKitConfiguration authConfig = new g.a.b.PaceKitConfiguration("https://cp-1-dev.pacelink.net",
                    "https://api.dev.pace.cloud",
                    "YOUR_CLIENT_ID",
                    "1.0",
                    String.valueOf(12552),
                    "",
                    "paceapp://oauth",
                    "cockpit:*:* cloud:*:* poi:gas-stations:read pay:payment-methods:create pay:payment-methods:read pay:payment-methods:delete poi:apps:read id:sessions:create user:user.email:read",
                    "",
                    getStoredDeviceId(),
                    "",
                    false
            );
            g.a.b.PaceKit.setup(getApplicationContext(), authConfig);
            paceClient = new g.a.b.PaceKitClient();
            // Registers a fixed car description on the new client.
            paceClient.setCar(new g.a.b.model.KitCar("1111111111", "ron98", 123, 60));
        }
    }
}
