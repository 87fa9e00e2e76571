/*
 * Runs the sign-in screen. It collects a username and password, or a guest request, and hands them
 * to LoginRequests with itself as the FlowListener, then reacts in onLoginResult or
 * onGuestLoginResult. A successful member login copies the returned profile into PrefsUtils and
 * keeps the transaction fields in static fields. checkBiometricAuthorization may then ask once
 * about biometric sign-in before completeLogin starts the next activity from IntentRouter and
 * finishes the host. Static isPaused and loginSucceeded let a result that arrives while the
 * fragment is paused be finished later from onResume, and both the biometric prompt and LoginData
 * broadcasts refill the fields and reuse attemptLogin.
 */
package com.zenvoto.mobile_terminal.activities.flow;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.genol.genolgcard.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.zenvoto.mobile_terminal.activities.TextListener;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.passwordreset.PasswordResetFragment;
import com.zenvoto.mobile_terminal.activities.registration.RegistrationFragment;

import app.api.request.LoginRequests;
import app.model.ChargingStation;
import app.model.JsonResponse;
import app.model.Pump;
import app.model.UserProfile;
import app.util.ActivityUtils;
import app.util.AlertDialogs;
import app.mobile.core.util.AppInitializer;
import app.util.BiometricsHelper;
import app.util.NetworkUtils;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

import java.util.List;
import java.util.concurrent.Executor;

public class LoginFragment extends Fragment implements FlowListener {

    /**
     * Transaction fields copied from the last successful member or guest profile and read by
     * completeLogin when it builds the next intent. They are static, so they survive between the
     * result callback and a completion deferred to onResume, and every instance of this fragment
     * shares them.
     */
    private static String transactionStatus;
    private static String transactionGuid;
    private static String transactionMatchCode;
    private static ChargingStation chargingStation;
    private static Pump pump;
    private static String evseId;
    private static String directId;

    /**
     * Starts true, and this class only ever sets it to false, which it does when the user goes to
     * registration. onResume finishes a deferred login only while it is true.
     */
    public static Boolean navigatedToRegister = true;
    /**
     * isPaused is true between onPause/onStop and onStart/onResume, and the result handlers skip
     * completion while it is set. loginSucceeded marks a member login that still waits for
     * checkBiometricAuthorization, so onResume can run that step later.
     */
    private static boolean isPaused = false;
    private static boolean loginSucceeded = false;

    /**
     * Captured once in onCreate and cast to ScreenView, VisibilityListener and TextListener
     * throughout, so the host activity must implement all three.
     */
    private FragmentActivity hostActivity;

    private Button guestUserButton;

    /**
     * Dialog handles are kept in fields so that the button lambdas can dismiss the dialog they
     * belong to, and so that dismissDialogs and onStop can close any that are still showing.
     */
    private AlertDialog openSessionDialog;
    private AlertDialog lockedOutDialog;
    private AlertDialog noInternetDialog;
    private AlertDialog emptyFieldsDialog;
    private AlertDialog loginFailedDialog;
    private AlertDialog serverErrorDialog;
    private AlertDialog usernameInfoDialog;
    private AlertDialog guestUserDialog;
    private AlertDialog biometricAskDialog;
    private AlertDialog biometricRetryDialog;

    private EditText usernameField;
    private EditText passwordField;

    private View darkerView;
    private View toolbarDarkerLayout;
    private View bottomSheetShadow;

    private AppCompatImageView usernameInfoIcon;
    private AppCompatImageView passwordInfoIcon;

    /**
     * True while the matching field is empty, when the icon shows help. False once the field has
     * text, when the icon clears the field instead. The text watchers keep these flags in step
     * with the icon images.
     */
    private boolean usernameInfoEnabled;
    private boolean passwordInfoEnabled;

    /**
     * Created in onCreate and cleared in onDestroyView. attemptLogin and loginAsGuest recreate it
     * lazily when it is null.
     */
    private LoginRequests loginTask;
    /**
     * Rebuilt by setupBiometricPrompt on each biometric button tap, and the retry dialog reuses
     * the latest pair.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo biometricPromptInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores the host for every later callback, including callbacks that run after the view is
        // gone.
        hostActivity = getActivity();

        if (getContext() != null) {
            // Passes this fragment as the FlowListener that receives onLoginResult and
            // onGuestLoginResult.
            loginTask = new LoginRequests(this, getContext());
        }

        // Every creation of the screen marks the user as logged out until a login result sets the
        // flag again.
        PrefsUtils.saveBoolean(getContext(), "user_is_logged_in", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.fragment_login, container, false);

        if (hostActivity != null) {
            ((ScreenView)hostActivity).setButtonsEnabled(true, true);
        }

        // Both values are static, so resetting them here keeps a fresh view from completing with
        // status or success state left over from an earlier instance.
        transactionStatus = "";
        loginSucceeded = false;

        usernameField = (EditText) loginView.findViewById(R.id.username_text_field);
        passwordField = (EditText) loginView.findViewById(R.id.password_text_field);

        // Listens for LoginData broadcasts that carry credentials. The receiver is removed either
        // by itself after its first complete message or in onDestroyView.
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(loginDataReceiver, new IntentFilter("LoginData"));

        // Pressing Done on the keyboard submits the form. Returning false leaves the action
        // unconsumed, so the default editor action handling still runs.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin(false);
            }
            return false;
        });

        Button loginButton = (Button) loginView.findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(v -> attemptLogin(false));
        }

        Button registerUserButton = (Button) loginView.findViewById(R.id.register_user_button);
        if (registerUserButton != null) {
            registerUserButton.setOnClickListener(v -> {
                // Clearing this flag stops onResume from finishing a pending login when the user
                // comes back from registration.
                navigatedToRegister = false;

                RegistrationFragment registerBusinessFragment = new RegistrationFragment();

                FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                // The four animations cover enter, exit, pop-enter and pop-exit, so going back
                // from registration slides the opposite way.
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transaction.replace(R.id.content, registerBusinessFragment, "REGISTER_CUSTOMER_FRAGMENT");
                // Adding to the back stack lets Back return to this screen instead of leaving the
                // host.
                transaction.addToBackStack("REGISTER_CUSTOMER_FRAGMENT");
                transaction.commit();
            });
        }

        TextView forgottenPasswordLabel = (TextView) loginView.findViewById(R.id.forgotten_password_label_id);
        if (forgottenPasswordLabel != null) {
            forgottenPasswordLabel.setOnClickListener(v -> {
                if (hostActivity != null) {
                    PasswordResetFragment passwordResetFragment = new PasswordResetFragment();

                    FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                    transaction.replace(R.id.content, passwordResetFragment, "FORGOT_PASSWORD_FRAGMENT");
                    transaction.addToBackStack("FORGOT_PASSWORD_FRAGMENT");
                    transaction.commit();
                }
            });
        }

        ImageButton biometricsLoginButton = (ImageButton) loginView.findViewById(R.id.use_biometrics_login_button);

        if (biometricsLoginButton != null) {
            // The biometric shortcut appears only when three conditions hold: the user opted in,
            // the opt-in question was answered, and an earlier attempt saved a username. A
            // successful prompt replays those saved credentials.
            if (PrefsUtils.getBoolean(hostActivity, "login_biometrics_auth_enabled") && PrefsUtils.getBoolean(hostActivity, "login_biometrics_authorization_checked") &&
                    !PrefsUtils.getString(hostActivity, "last_login_username").isEmpty()) {
                biometricsLoginButton.setVisibility(View.VISIBLE);
            }

            // The click handler is set even while the button stays hidden.
            // authenticateWithBiometrics checks the same opt-in prefs again before prompting.
            biometricsLoginButton.setOnClickListener(view -> authenticateWithBiometrics());
        }

        TextView infoText = (TextView) loginView.findViewById(R.id.info_tv);
        ImageView infoImage = (ImageView) loginView.findViewById(R.id.info_image);
        ConstraintLayout bottomSheetLayout = loginView.findViewById(R.id.bottom_sheet_layout);
        // One bottom sheet serves both info icons, and each handler fills its text and image
        // before expanding the sheet.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        darkerView = loginView.findViewById(R.id.darker_view);
        if (darkerView != null) {
            // Tapping the dimmed backdrop collapses the sheet.
            darkerView.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        }

        bottomSheetShadow = loginView.findViewById(R.id.bottom_sheet_shadow);

        if (hostActivity != null) {
            // The toolbar overlay lives in the host layout rather than this fragment's view, so it
            // is looked up on the activity.
            toolbarDarkerLayout = hostActivity.findViewById(R.id.toolbar_darker_layout);
        }

        usernameInfoIcon = (AppCompatImageView) loginView.findViewById(R.id.info_username_iv);
        if (usernameInfoIcon != null) {
            // This resource string selects how username help is shown: none hides the icon, dialog
            // uses an alert, and bottom_sheet uses the shared sheet. Any other value shows the
            // icon, but tapping it while the field is empty does nothing.
            if (getString(R.string.username_login_info_type).equals("none")) {
                usernameInfoIcon.setVisibility(View.GONE);
            } else {
                usernameInfoEnabled = true;
                usernameInfoIcon.setImageResource(R.mipmap.ic_info);
                usernameInfoIcon.setOnClickListener(view -> {
                    if (usernameInfoEnabled) {
                        if (getString(R.string.username_login_info_type).equals("dialog")) {
                            // The dialog is built on the first tap and reused afterwards.
                            if (usernameInfoDialog == null) {
                                TypedArray images = getResources().obtainTypedArray(R.array.card_info_images);
                                // Only the first entry of card_info_images is used. The -1 default
                                // comes back when that entry has no resource id, and it selects
                                // the plain dialog without an image.
                                int imageId = images.getResourceId(0, -1);
                                images.recycle();

                                if (imageId != -1) {
                                    usernameInfoDialog = AlertDialogs.createInfoDialog(getContext(),
                                            getString(R.string.username_info_title),
                                            getString(R.string.username_info_message), imageId);
                                } else {
                                    // The second button's label and action are null, so this is a
                                    // dialog with a single OK button.
                                    usernameInfoDialog = AlertDialogs.createTwoButtonDialog(
                                            hostActivity,
                                            getResources().getString(R.string.username_info_title),
                                            getResources().getString(R.string.username_info_message),
                                            getResources().getString(R.string.ok_text),
                                            okButtonView -> usernameInfoDialog.dismiss(),
                                            null, null);
                                }
                            }

                            usernameInfoDialog.show();
                        } else if (getString(R.string.username_login_info_type).equals("bottom_sheet")) {
                            TypedArray images = getResources().obtainTypedArray(R.array.card_info_images);
                            int imageId = images.getResourceId(0, -1);
                            images.recycle();

                            // When no image is available, the bottom-sheet mode shows nothing for
                            // the username icon.
                            if (imageId != -1) {
                                infoText.setText(getString(R.string.login_card_number_info));
                                infoImage.setVisibility(View.VISIBLE);
                                infoImage.setImageResource(imageId);
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    } else {
                        // With text present the icon acts as a clear button. Clearing the text
                        // makes the watcher restore the info icon.
                        usernameField.setText("");
                    }
                });
            }
        }

        passwordInfoIcon = (AppCompatImageView) loginView.findViewById(R.id.pass_helper_icon);
        if (passwordInfoIcon != null) {
            if (getString(R.string.password_login_info_type).equals("none")) {
                passwordInfoIcon.setVisibility(View.GONE);
            } else {
                passwordInfoEnabled = true;
                passwordInfoIcon.setImageResource(R.mipmap.ic_info);
                passwordInfoIcon.setOnClickListener(view -> {
                    if (passwordInfoEnabled) {
                        if (getString(R.string.password_login_info_type).equals("bottom_sheet")) {
                            // Password help hides the image, because the sheet's image view may
                            // still hold the card picture from the username help.
                            infoText.setText(getString(R.string.login_pass_info));
                            infoImage.setVisibility(View.GONE);
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    } else {
                        passwordField.setText("");
                    }
                });
            }
        }

        TextView okBtn = (TextView) loginView.findViewById(R.id.ok_btn);
        if (okBtn != null) {
            okBtn.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        }

        // onSlide ties the backdrop to how far the sheet is open. State changes need no handling.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {

            }

            @Override
            public void onSlide(View view, float v) {
                if (hostActivity != null) {
                    // Hides the keyboard as soon as the sheet moves, so the keyboard does not
                    // cover the sheet.
                    ActivityUtils.hideKeyboard(hostActivity);
                }

                // The offset runs from 0 when collapsed to 1 when expanded, and it is halved for
                // the backdrop. An offset of 0.6 gives alpha 0.3, and full expansion stops at 0.5.
                // Zero or negative offsets remove both the backdrop and the shadow.
                if (v > 0.0F) {
                    bottomSheetShadow.setVisibility(View.VISIBLE);
                    setDarkerAlpha(true, v / 2);
                } else {
                    bottomSheetShadow.setVisibility(View.GONE);
                    setDarkerAlpha(false, 0.0F);
                }
            }
        });

        guestUserButton = (Button) loginView.findViewById(R.id.guest_user_button);

        if (guestUserButton != null) {
            guestUserButton.setOnClickListener(view -> {
                // The guest warning is rebuilt on each tap. Next starts a guest login, and the
                // other button goes to registration just as the register button does.
                guestUserDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                        getResources().getString(R.string.username_info_title),
                        getResources().getString(R.string.guest_user_warning_message),
                        getResources().getString(R.string.next_button_label),
                        nextButtonView -> {
                            guestUserDialog.dismiss();
                            loginAsGuest();
                        }, getResources().getString(R.string.send_simple_registration_button_text),
                        registerButtonView -> {
                            guestUserDialog.dismiss();
                            // For the same reason as the register button, onResume must not finish
                            // a pending login after the user returns from registration.
                            navigatedToRegister = false;

                            RegistrationFragment registerBusinessFragment = new RegistrationFragment();

                            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                            transaction.replace(R.id.content, registerBusinessFragment, "REGISTER_CUSTOMER_FRAGMENT");
                            transaction.addToBackStack("REGISTER_CUSTOMER_FRAGMENT");
                            transaction.commit();
                        });

                guestUserDialog.show();
            });
        }

        AppInitializer.initialize(getContext());

        RelativeLayout serverUrlContainer = (RelativeLayout) loginView.findViewById(R.id.server_url_container);

        // The server URL can only be entered by hand when no default one is built in
        if (TextUtils.isEmpty("https://mppa.example/MPPAWebAPI")) {
            serverUrlContainer.setVisibility(View.VISIBLE);

            EditText serverUrlET = (EditText) loginView.findViewById(R.id.server_url_edit_text);
            Button setServerUrlButton = (Button) loginView.findViewById(R.id.set_server_url_btn);

            if (setServerUrlButton != null && serverUrlET != null) {
                String serverUrl = PrefsUtils.getString(getContext(), "user_server_url");
                serverUrlET.setText(serverUrl);

                setServerUrlButton.setOnClickListener(view -> {
                    // The raw text is saved even when it is empty, so the field shows exactly what
                    // the user typed next time.
                    PrefsUtils.saveString(getContext(), "user_server_url", serverUrlET.getText().toString());

                    String serverUrlValue = serverUrlET.getText().toString();

                    // An empty entry falls back to a built-in fallback address for
                    // PaymentConstants.baseUrl, while the saved pref stays empty.
                    if (serverUrlValue.equals("")) {
                        serverUrlValue = "https://mppatest.example:8443/MPPAWebAPI";
                    }

                    PaymentConstants.baseUrl = serverUrlValue;
                });
            }
        } else {
            serverUrlContainer.setVisibility(View.GONE);
        }

        // The watchers are needed only when an info icon is in use, because they swap that icon
        // between help and clear.
        if (!getString(R.string.username_login_info_type).equals("none")) {
            setupUsernameWatcher();
        }

        if (!getString(R.string.password_login_info_type).equals("none")) {
            setupPasswordField();
        }

        // Builds the open-session dialog now without showing it. showOpenSession shows it when the
        // server reports an open session.
        showOpenSessionDialog();
        // Drops any saved user location each time the login view is created.
        clearSavedLocation();

        return loginView;
    }

    /**
     * Installs the password watcher and sets the Done action again. setOnEditorActionListener
     * replaces the listener from onCreateView with one that behaves the same.
     */
    private void setupPasswordField() {
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty field shows the info icon, otherwise the icon clears the field
                if (s.length() == 0) {
                    passwordInfoIcon.setImageResource(R.mipmap.ic_info);
                    passwordInfoEnabled = true;
                } else {
                    passwordInfoIcon.setImageResource(R.drawable.ic_close);
                    passwordInfoEnabled = false;
                }
            }
        });

        passwordField.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                attemptLogin(false);
            }

            return false;
        });
    }

    /**
     * Mirrors the password watcher for the username icon. It is called only when that icon is in
     * use, since the watcher dereferences usernameInfoIcon.
     */
    private void setupUsernameWatcher() {
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty field shows the info icon, otherwise the icon clears the field
                if (s.length() == 0) {
                    usernameInfoIcon.setImageResource(R.mipmap.ic_info);
                    usernameInfoEnabled = true;
                } else {
                    usernameInfoIcon.setImageResource(R.drawable.ic_close);
                    usernameInfoEnabled = false;
                }
            }
        });
    }

    /**
     * Reports attachment to FlowListener callers: true only while the fragment is added to an
     * activity.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * An error response takes priority over the profile. One carrying an error object means
     * rejected credentials, and one without means the server failed. Otherwise the profile's login
     * value picks the branch, and any value other than the three handled ones counts as a failed
     * login.
     */
    @Override
    public void onLoginResult(UserProfile userProfile, JsonResponse errorResponse) {

        if (errorResponse != null) {
            if (errorResponse.getError() != null) {
                showLoginFailed();
            } else {
                showServerError();
            }
        } else {
            switch (userProfile.getLogin()) {
                case "success":
                    // The flag is set when any function equals Charging Point. This method never
                    // sets it back to false, so an earlier true value stays.
                    List<String> availableDevices = userProfile.getFunctionsList();

                    for (int i = 0; i < availableDevices.size(); i++) {
                        if (availableDevices.get(i).equals("Charging Point")) {
                            PrefsUtils.saveBoolean(getContext(), "charging_stations_available", true);
                        }
                    }

                    String allowNotifications = PrefsUtils.getString(getContext(), "device_allow_notifications");

                    // An unset value and the literal string null are both stored as null, giving
                    // later reads a single marker for "no choice made yet".
                    if (allowNotifications.isEmpty() || allowNotifications.equals("null")) {
                        PrefsUtils.saveString(getContext(), "device_allow_notifications", "null");
                    }

                    PrefsUtils.saveBoolean(getContext(), "has_news_flag", userProfile.hasNews());
                    PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", userProfile.isIgnorePin());

                    PrefsUtils.saveString(getContext(), "mandator_guid_key", userProfile.getMandatorGuid());

                    Gson gson = new Gson();
                    // Serialises the GUID list with Gson so that it fits in a single string pref.
                    String json = gson.toJson(userProfile.getMandatorGuids());
                    PrefsUtils.saveString(getContext(), "mandator_guid_array_list_key", json);

                    PrefsUtils.saveString(getContext(), "user_guid_key", userProfile.getUserGuid());

                    // The alias flag is written only until user_has_alias_checked is set, so the
                    // server does not overwrite a value already confirmed on this device.
                    if (!PrefsUtils.getBoolean(getContext(), "user_has_alias_checked")) {
                        PrefsUtils.saveBoolean(getContext(), "user_has_alias", userProfile.hasAlias());
                    }

                    PrefsUtils.saveString(getContext(), "user_first_name", userProfile.getFirstName());
                    PrefsUtils.saveString(getContext(), "user_last_name", userProfile.getLastName());
                    PrefsUtils.saveString(getContext(), "user_email", userProfile.getEmail());

                    PrefsUtils.saveString(getContext(), "refresh_token", userProfile.getRefreshToken());
                    PrefsUtils.saveString(getContext(), "access_token", userProfile.getAccessToken());
                    PrefsUtils.saveString(getContext(), "account_type", userProfile.getAccountType());
                    PrefsUtils.saveBoolean(getContext(), "request_mileage", userProfile.isRequestMileage());
                    // Only a successful member login sets logged-in to true with guest mode false.
                    // saveGuestSession sets both to true.
                    PrefsUtils.saveBoolean(getContext(), "user_is_logged_in", true);
                    PrefsUtils.saveBoolean(getContext(), "guest_mode_active", false);
                    PrefsUtils.saveBoolean(getContext(), "is_car_e_wallet_user", userProfile.isCarEWalletUser());

                    // A null distance turns the distance check off and stores 0. For example, a
                    // profile with distance 500 stores true and 500.
                    if (userProfile.getReserveStationDistance() != null) {
                        PrefsUtils.saveBoolean(getContext(), "is_distance_check_on", true);
                        PrefsUtils.saveInt(getContext(), "reserve_station_distance", userProfile.getReserveStationDistance());
                    } else {
                        PrefsUtils.saveBoolean(getContext(), "is_distance_check_on", false);
                        PrefsUtils.saveInt(getContext(), "reserve_station_distance", 0);
                    }

                    PrefsUtils.saveBoolean(getContext(), "multiple_cards", userProfile.hasMultipleCards());

                    // Kept in the static fields because completeLogin may run later, from the
                    // biometric dialog or from onResume, and needs them to build the flow intent.
                    transactionStatus = userProfile.getStatus();
                    transactionGuid = userProfile.getTransactionGuid();
                    transactionMatchCode = userProfile.getTransactionMatchCode();
                    chargingStation = userProfile.getChargingStation();
                    pump = userProfile.getPump();
                    evseId = userProfile.getEvseId();
                    directId = userProfile.getDirectId();

                    PrefsUtils.saveString(getContext(), "username_current_user", userProfile.getUsername());

                    // The host receives the username on a background thread through
                    // AsyncTask.execute, so its handler must not update views directly.
                    AsyncTask.execute(() -> {
                        if (hostActivity != null) {
                            ((TextListener)hostActivity).onUsernameReceived(userProfile.getUsername());
                        }
                    });

                    // Marks a login still waiting for the biometric step. If the fragment is
                    // paused now, onResume runs that step once it comes back, provided the user
                    // did not go to registration.
                    loginSucceeded = true;

                    if (!isPaused) {
                        checkBiometricAuthorization();
                    }
                    break;

                case "OpenSession":
                    showOpenSession();
                    break;

                case "LockedOut":
                    // Both values arrive boxed and are unboxed here for the message format.
                    showLockedOut(userProfile.getLockedOutTime().intValue(), userProfile.getAttemptsLeft().intValue());
                    break;

                default:
                    showLoginFailed();
                    break;
            }
        }
    }

    private void checkBiometricAuthorization() {
        // Cleared first so that onResume cannot run this step a second time for the same login.
        loginSucceeded = false;

        // Asks only when the device can authenticate and the question was never answered. Clearing
        // the login and PIN biometric prefs first means the answer starts from a clean state. Once
        // the question is answered, later logins go straight to completeLogin.
        if (BiometricsHelper.canAuthenticate(hostActivity) && !PrefsUtils.getBoolean(getContext(), "login_biometrics_authorization_checked")) {
            PrefsUtils.removePref(getContext(), "login_biometrics_authorization_checked");
            PrefsUtils.removePref(getContext(), "login_biometrics_auth_enabled");
            PrefsUtils.removePref(getContext(), "biometrics_pin_val_key");
            PrefsUtils.removePref(getContext(), "pin_biometrics_auth_checked");
            PrefsUtils.removePref(getContext(), "pin_biometrics_auth_enabled");

            biometricAskDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    getResources().getString(R.string.ask_biometrics_auth_title),
                    getResources().getString(R.string.ask_biometrics_auth_message),
                    getResources().getString(R.string.yes_text),
                    view -> {
                        biometricAskDialog.dismiss();

                        // Yes and No both mark the question as answered, and only Yes enables the
                        // biometric button on future visits.
                        PrefsUtils.saveBoolean(getContext(), "login_biometrics_auth_enabled", true);
                        PrefsUtils.saveBoolean(getContext(), "login_biometrics_authorization_checked", true);

                        completeLogin();
                    },
                    getResources().getString(R.string.no_text),
                    view -> {
                        biometricAskDialog.dismiss();
                        PrefsUtils.saveBoolean(getContext(), "login_biometrics_auth_enabled", false);
                        PrefsUtils.saveBoolean(getContext(), "login_biometrics_authorization_checked", true);

                        completeLogin();
                    }
            );

            biometricAskDialog.show();
        } else {
            completeLogin();
        }
    }

    private void authenticateWithBiometrics() {
        // A new prompt is set up on every tap. Authentication starts only if the user opted in and
        // answered the question, which matches the button's visibility rule.
        setupBiometricPrompt();

        if (PrefsUtils.getBoolean(hostActivity, "login_biometrics_auth_enabled") && PrefsUtils.getBoolean(hostActivity, "login_biometrics_authorization_checked")) {
            biometricPrompt.authenticate(biometricPromptInfo);
        }
    }

    private void completeLogin() {
        // Clears cached stations, then starts the next activity from the static transaction fields
        // and finishes the host, so a login result must have set those fields first. Hiding the
        // loading indicator and closing leftover dialogs come last, and dismissDialogs itself
        // checks whether the host is destroyed.
        PrefsUtils.clearStations(getContext());

        Intent flowIntent = IntentRouter.createFlowIntent(
                hostActivity, transactionStatus, transactionGuid, transactionMatchCode, chargingStation,
                pump, evseId, directId);
        startActivity(flowIntent);
        hostActivity.finish();

        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }

        dismissDialogs();
    }

    private void showOpenSessionDialog() {
        // The first button retries the login with the open-session flag set to true. Cancel only
        // closes the dialog.
        openSessionDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                getResources().getString(R.string.open_session_title),
                getResources().getString(R.string.open_session_message),
                getResources().getString(R.string.open_session_button_text),
                view1 -> {
                    openSessionDialog.dismiss();
                    attemptLogin(true);
                },
                getResources().getString(R.string.cancel_text),
                view1 -> openSessionDialog.dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the LoginData receiver that was registered in onCreateView. loginTask is
        // dropped so that a later view builds a new one.
        hideKeyboard();
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(loginDataReceiver);

        loginTask = null;
    }

    private void dismissDialogs() {
        // Only the open-session, locked-out and no-internet dialogs are closed here, and nothing
        // is dismissed once the host is destroyed.
        if (hostActivity != null && !hostActivity.isDestroyed()) {
            if (openSessionDialog != null && openSessionDialog.isShowing()) {
                openSessionDialog.dismiss();
            }

            if (lockedOutDialog != null && lockedOutDialog.isShowing()) {
                lockedOutDialog.dismiss();
            }

            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                noInternetDialog.dismiss();
            }
        }
    }

    @Override
    public void onGuestLoginResult(UserProfile userProfile, JsonResponse errorResponse) {
        // Uses the same error split as onLoginResult, and any profile without an error counts as a
        // successful guest login.
        if (errorResponse != null) {
            if (errorResponse.getError() != null) {
                showLoginFailed();
            } else {
                showServerError();
            }
        } else {
            saveGuestSession(userProfile);
        }
    }

    private void saveGuestSession(UserProfile userProfile) {
        // Stores the tokens and marks guest mode. The device id pref becomes the guest username,
        // both in prefs and for the host.
        PrefsUtils.saveString(getContext(), "refresh_token", userProfile.getRefreshToken());
        PrefsUtils.saveString(getContext(), "access_token", userProfile.getAccessToken());
        PrefsUtils.saveString(getContext(), "account_type", userProfile.getAccountType());
        PrefsUtils.saveBoolean(getContext(), "user_is_logged_in", true);
        PrefsUtils.saveBoolean(getContext(), "guest_mode_active", true);

        String deviceId = PrefsUtils.getString(getContext(), "device_id_key");
        PrefsUtils.saveString(getContext(), "guest_username", deviceId);

        AsyncTask.execute(() -> {
            if (hostActivity != null) {
                ((TextListener)hostActivity).onUsernameReceived(deviceId);
            }
        });

        // The transaction fields go to the same statics as a member login, so completeLogin can
        // use them.
        transactionStatus = userProfile.getStatus();
        transactionGuid = userProfile.getTransactionGuid();
        transactionMatchCode = userProfile.getTransactionMatchCode();
        chargingStation = userProfile.getChargingStation();
        pump = userProfile.getPump();
        evseId = userProfile.getEvseId();
        directId = userProfile.getDirectId();

        // Completes immediately unless paused, since guests get no biometric question.
        if (!isPaused) {
            completeLogin();
        }
    }

    private void showServerError() {
        // Shows the error only while attached, but hides the loading indicator whenever a host
        // exists, so the spinner started by attemptLogin or loginAsGuest does not stay up.
        if (hostActivity != null && isAdded()) {
            loginSucceeded = false;

            serverErrorDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    getResources().getString(R.string.server_error_title),
                    getResources().getString(R.string.server_error_login),
                    getResources().getString(R.string.ok_text),
                    view -> serverErrorDialog.dismiss(),
                    null, null
            );

            serverErrorDialog.show();
        }

        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
    }

    private void showLoginFailed() {
        if (hostActivity != null && isAdded()) {
            // On rejected credentials, the access token and current username are removed and the
            // logged-in flag is cleared, so nothing from an earlier session looks valid.
            loginSucceeded = false;
            PrefsUtils.removePref(getContext(), "access_token");
            PrefsUtils.saveBoolean(getContext(), "user_is_logged_in", false);
            PrefsUtils.removePref(getContext(), "username_current_user");

            if (hostActivity != null) {
                loginFailedDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        getResources().getString(R.string.login_failed_title),
                        getResources().getString(R.string.login_failed_body),
                        getResources().getString(R.string.ok_text),
                        view -> loginFailedDialog.dismiss(),
                        null, null);

                loginFailedDialog.show();
            }
        }

        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
    }

    private void showOpenSession() {
        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }

        // Reuses the dialog built in onCreateView and does not show it again while it is already
        // visible.
        if (openSessionDialog != null && !openSessionDialog.isShowing()) {
            openSessionDialog.show();
        }
    }

    private void showLockedOut(int lockedOutTime, int attemptsLeft) {
        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }

        // The two values fill the resource string's format placeholders in order: lockout time
        // first, then attempts left.
        String lockedOutMessage = String.format(getResources().getString(R.string.user_locked_out_message), lockedOutTime, attemptsLeft);

        lockedOutDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                getResources().getString(R.string.user_locked_out_title),
                lockedOutMessage, getResources().getString(R.string.cancel_text),
                view -> lockedOutDialog.dismiss(),
                null, null);

        lockedOutDialog.show();
    }

    private void hideKeyboard() {
        if (hostActivity != null) {
            // Uses the focused view's window token. With nothing focused there is no keyboard to
            // hide.
            View view = hostActivity.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager)hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    private void attemptLogin(boolean isLoggingInAfterOpenSession) {
        // Does nothing at all when the network is down. The no-internet dialog is shown only from
        // onResume.
        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();

            // Both values are saved before the emptiness check, so an empty attempt also
            // overwrites them. An empty saved username hides the biometric button on the next
            // view.
            PrefsUtils.saveString(hostActivity, "last_login_username", username);
            PrefsUtils.saveString(hostActivity, "last_login_password", password);

            // Make sure both the username and password fields are not empty
            if (username.length() > 0 && password.length() > 0) {
                // loginTask is null after onDestroyView, so it is rebuilt here before use.
                if (loginTask == null && getContext() != null) {
                    loginTask = new LoginRequests(this, getContext());
                }

                loginTask.login(username, password, isLoggingInAfterOpenSession);

                // The result handlers or completeLogin later hide the loading indicator shown
                // here.
                if (hostActivity != null) {
                    ((VisibilityListener)hostActivity).showLoading();
                }
            } else {
                if (hostActivity != null) {
                    emptyFieldsDialog = AlertDialogs.createTwoButtonDialog(
                            hostActivity,
                            getResources().getString(R.string.login_empty_fields_title),
                            getResources().getString(R.string.login_empty_fields_message),
                            getResources().getString(R.string.ok_text),
                            view1 -> emptyFieldsDialog.dismiss(),
                            null, null);

                    emptyFieldsDialog.show();
                }
            }
        }
    }

    private void loginAsGuest() {
        // Uses the same lazy creation as attemptLogin, but makes no network check before the
        // request.
        if (loginTask == null && getContext() != null) {
            loginTask = new LoginRequests(this, getContext());
        }

        loginTask.guestLogin();

        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).showLoading();
        }
    }

    private void clearSavedLocation() {
        PrefsUtils.removePref(getContext(), "user_latitude");
        PrefsUtils.removePref(getContext(), "user_longitude");
        PrefsUtils.removePref(getContext(), "user_coordinates_saved");
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is true, onLoginResult and saveGuestSession hold back completion.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hostActivity != null) {
            ((ScreenView)hostActivity).setMenuItemChecked(0, true);
        }

        // The guest option is offered only when the saved payment type equals the OTHER_PAYMENT
        // name, and any other value hides it.
        String paymentType = PrefsUtils.getString(getContext(), "payment_type_value");

        if (paymentType.equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name())) {
            guestUserButton.setVisibility(View.VISIBLE);
        } else {
            guestUserButton.setVisibility(View.GONE);
        }

        isPaused = false;

        // A member login that finished while paused continues with the biometric step now.
        // Otherwise the screen is set up for normal use.
        if (loginSucceeded && navigatedToRegister) {
            checkBiometricAuthorization();
        } else if (getView() != null && isAdded()) {
            if (getView() != null) {
                // The root view must be focusable and focused to receive key events. Back then
                // finishes the host on key up, and the event is consumed.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();

                getView().setOnKeyListener((view, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (hostActivity != null) {
                                hostActivity.finish();
                            }

                            return true;
                        }
                    }

                    return false;
                });
            }

            // Offers the system settings screen when there is no network. onStop dismisses this
            // dialog, and the next onResume builds it again if the device is still offline.
            if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
                final Intent intent = new Intent(Settings.ACTION_SETTINGS);

                if (hostActivity != null) {
                    noInternetDialog = AlertDialogs.createTwoButtonDialog(
                            hostActivity,
                            getResources().getString(R.string.no_internet_connection_title),
                            getResources().getString(R.string.no_internet_connection_alert_message),
                            getResources().getString(R.string.settings_text),
                            view -> {
                                noInternetDialog.dismiss();
                                hostActivity.startActivity(intent);
                            },
                            getResources().getString(R.string.cancel_text),
                            view -> noInternetDialog.dismiss());

                    noInternetDialog.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared here as well, so results that arrive between onStart and onResume complete right
        // away.
        isPaused = false;

        if (hostActivity != null) {
            ((ScreenView)hostActivity).setBackButtonVisibility(View.GONE);
            ((ScreenView)hostActivity).showMessage("Fuel Pass");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the no-internet dialog so it does not outlive the visible screen.
        isPaused = true;

        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    private void setDarkerAlpha(boolean show, float alpha) {
        // Shows both overlays at the given alpha, or hides both. It expects toolbarDarkerLayout to
        // exist whenever darkerView does.
        if (darkerView != null) {
            if (show) {
                if (darkerView.getVisibility() != View.VISIBLE) {
                    darkerView.setVisibility(View.VISIBLE);
                }

                darkerView.setAlpha(alpha);

                if (toolbarDarkerLayout.getVisibility() != View.VISIBLE) {
                    toolbarDarkerLayout.setVisibility(View.VISIBLE);
                }

                toolbarDarkerLayout.setAlpha(alpha);
            } else {
                darkerView.setVisibility(View.GONE);
                toolbarDarkerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupBiometricPrompt() {
        // Callbacks run on the main executor, so they can show dialogs and toasts and edit the
        // fields.
        Executor executor = ContextCompat.getMainExecutor(hostActivity);

        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only a timeout whose message equals that exact text gets the retry dialog. Any
                // other error, including other timeouts, is shown as a toast.
                if (errorCode == BiometricPrompt.ERROR_TIMEOUT && errString.toString().equals("No face detected")) {
                    biometricRetryDialog = AlertDialogs.createTwoButtonDialog(
                            hostActivity,
                            getString(R.string.authentication_failed_message),
                            (String) errString,
                            getString(R.string.retry_text),
                            view -> {
                                biometricRetryDialog.dismiss();
                                // Retry reuses the prompt and info built by the same
                                // setupBiometricPrompt call.
                                biometricPrompt.authenticate(biometricPromptInfo);
                            },
                            getString(R.string.cancel_text),
                            view -> biometricRetryDialog.dismiss()
                    );

                    biometricRetryDialog.show();
                } else {
                    Toast.makeText(hostActivity, errString, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(hostActivity, getString(R.string.authentication_failed_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                Toast.makeText(hostActivity, getString(R.string.authentication_succeeded_message), Toast.LENGTH_LONG).show();

                // A successful prompt replays the credentials saved by the last attempt through
                // the normal login path.
                usernameField.setText(PrefsUtils.getString(hostActivity, "last_login_username"));
                passwordField.setText(PrefsUtils.getString(hostActivity, "last_login_password"));

                attemptLogin(false);
            }
        });

        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle(getString(R.string.biometrics_auth_title));
        promptInfoBuilder.setSubtitle(getString(R.string.biometrics_auth_subtitle));
        // No explicit confirmation is required after a passive biometric such as a face. Allowing
        // the device credential lets the screen-lock PIN, pattern or password stand in for a
        // biometric.
        promptInfoBuilder.setConfirmationRequired(false);
        promptInfoBuilder.setDeviceCredentialAllowed(true);

        biometricPromptInfo = promptInfoBuilder.build();
    }

    /**
     * Logs in with credentials pushed by a LoginData broadcast, and both extras must be present.
     * After the first complete message it unregisters itself, so later broadcasts are ignored
     * until a new view registers it again.
     */
    private final BroadcastReceiver loginDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String usernameValue = intent.getStringExtra("username");
                String passwordValue = intent.getStringExtra("password");

                if (usernameValue != null && passwordValue != null) {
                    usernameField.setText(usernameValue);
                    passwordField.setText(passwordValue);

                    attemptLogin(false);

                    LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(loginDataReceiver);
                }
            }
        }
    };
}
