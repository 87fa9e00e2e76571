/*
 * Drives the card PIN step of a fuelling transaction. A four-digit PIN, either typed or restored
 * after a biometric prompt, is sent to a CardAuthorizer, and the returned transaction GUID moves
 * the flow on. Outdoor transactions then open the refuelling screen, while indoor ones poll the
 * indoor status on a Timer until RECEIPT_RECEIVED and then fetch and show the last receipt. Errors
 * from authorization or polling become dialogs that mostly lead back to the station tabs. The
 * static paused and waitingForReceipt flags let onResume replay a step that arrived while the
 * screen was hidden, using the GUID saved in preferences.
 */
package com.zenvoto.mobile_terminal.activities.pincode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.genol.genolgcard.R;
import com.google.gson.Gson;

import app.api.request.CardAuthorizer;
import app.api.request.FillingRequests;
import app.api.request.IndoorFillingRequests;
import app.model.ChargingStation;
import app.model.Pump;
import app.model.ReceiptDto;
import app.model.VehicleItem;
import app.receipts.ReceiptsRepository;
import app.util.ActivityUtils;
import app.util.AlertDialogs;
import app.util.BiometricsHelper;
import app.util.ErrorMessages;
import app.util.NetworkUtils;
import app.util.PrefsUtils;

import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.qrpayment.QrPaymentView;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper it creates (card authorizer, indoor status poller, receipt repository) is given this
 * fragment, which implements the matching listener interfaces.
 */
public class PinCodeFragment extends Fragment implements PinCodeCallback, QrPaymentView, ReceiptListener {
    private EditText pinEditText = null;
    public Bundle arguments = null;
    /**
     * Elapsed-realtime stamp of the last accepted confirm click, used for the one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * True when the arguments name the "indoor" environment; it picks polling for a receipt over
     * the refuelling screen and is forwarded to authorizeCard.
     */
    private boolean isIndoor = false;
    private CardAuthorizer pinTransaction;
    /**
     * Created in onCreateView for indoor screens and recreated inside the polling task after
     * onDestroyView clears it.
     */
    private IndoorFillingRequests receiptPoller;
    private FillingRequests cancelTransaction;
    /**
     * transactionMatchCode comes from the arguments and identifies the transaction in each status
     * poll; vehicleProduct stays empty unless a vehicle_product argument carries a product code.
     */
    private String transactionMatchCode, vehicleProduct = "";
    // Shared across instances: whether a receipt is awaited and whether the screen is paused
    private static boolean waitingForReceipt, paused;
    /**
     * Period in milliseconds between status polls, read from resources in onCreateView for indoor
     * screens only.
     */
    private static int pollingTime;
    private FragmentActivity activity;
    private AlertDialog errorDialog, cancelDialog, noInternetDialog, helpDialog, serverErrorDialog,
            biometricsDialog;
    /**
     * A cancelled Timer cannot be rescheduled, so startPolling creates a fresh one every time.
     */
    private Timer pollingTimer;
    /**
     * Decides whether dismissing the error dialog navigates to the station tabs;
     * showTransactionError clears it only for two card-authorization codes.
     */
    private boolean returnToStations;

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Final step once a GUID is known. Indoor flows start polling for the receipt; outdoor flows
     * flag that a receipt is awaited and open the refuelling screen unless paused, in which case
     * onResume replays the step. The field is cleared last, so callers that need the typed PIN
     * must read it before calling this.
     */
    private void submitPin(String transactionGuid) {
        if (isIndoor) {
            startPolling();
        } else {
            waitingForReceipt = true;
            if (!paused)
                showRefuelling(transactionGuid);
        }
        pinEditText.setText("");
    }

    /**
     * Opens RefuellingFragment for the GUID, taking station and pump from the arguments and
     * falling back to the JSON copies saved in preferences when either is missing.
     */
    private void showRefuelling(String transactionGuid) {
        dismissNoInternetDialog();
        Pump selectedPump = null;
        ChargingStation stationItem = null;

        if (arguments != null) {
            stationItem = (ChargingStation) arguments.getSerializable("selected_station");
            selectedPump = (Pump) arguments.getSerializable("selected_pump");
        }
        if (stationItem == null) {
            Gson gson = new Gson();
            stationItem = gson.fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);
        }
        if (selectedPump == null) {
            Gson gson = new Gson();
            String selectedPumpJson = PrefsUtils.getString(getContext(), "selected_pump");
            selectedPump = gson.fromJson(selectedPumpJson, Pump.class);
        }

        if (activity != null)
            ((VisibilityListener) activity).hideLoading();

        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_station", stationItem);
        bundle.putSerializable("selected_pump", selectedPump);
        bundle.putString("transactionGuid", transactionGuid);
        RefuellingFragment refuellingFragment = new RefuellingFragment();
        refuellingFragment.setArguments(bundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pull_in_right, // enter
                R.anim.push_out_left, // exit
                R.anim.pull_in_left,   // popEnter
                R.anim.push_out_right  // popExit
        );
        transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
        // Adding to the back stack means Back from the refuelling screen returns to this PIN
        // screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Offers biometric unlock at most once: the dialog appears only if the device can authenticate
     * and the checked flag is unset, and both answers set that flag. The Yes branch stores the
     * typed PIN before submitPin clears the field; storing it afterwards would save an empty
     * string.
     */
    private void offerBiometricsAuth(String transactionGuid) {
        if (BiometricsHelper.canAuthenticate(activity) && !PrefsUtils.getBoolean(getContext(),
                "pin_biometrics_auth_checked")) {
            biometricsDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.ask_pin_biometrics_auth_title),
                    getResources().getString(R.string.ask_pin_biometrics_auth_message),
                    getResources().getString(R.string.yes_text), view -> {
                        biometricsDialog.dismiss();
                        PrefsUtils.saveString(getContext(), "biometrics_pin_val_key",
                                pinEditText.getText().toString());
                        PrefsUtils.saveBoolean(getContext(), "pin_biometrics_auth_enabled", true);
                        PrefsUtils.saveBoolean(getContext(), "pin_biometrics_auth_checked", true);
                        submitPin(transactionGuid);
                    },
                    getResources().getString(R.string.no_text), view -> {
                        biometricsDialog.dismiss();
                        submitPin(transactionGuid);
                        PrefsUtils.saveBoolean(getContext(), "pin_biometrics_auth_enabled", false);
                        PrefsUtils.saveBoolean(getContext(), "pin_biometrics_auth_checked", true);
                    });

            biometricsDialog.show();
        } else {
            // With biometrics already enabled, a typed PIN that differs from the stored one
            // replaces it, e.g. stored 1234 and typed 5678 leaves 5678 saved, so the next
            // biometric login submits the current PIN.
            if (BiometricsHelper.canAuthenticate(activity) && PrefsUtils.getBoolean(getContext(), "pin_biometrics_auth_enabled") &&
                    !PrefsUtils.getString(getContext(), "biometrics_pin_val_key").equals(pinEditText.getText().toString())) {
                PrefsUtils.saveString(getContext(), "biometrics_pin_val_key",
                        pinEditText.getText().toString());
                Toast.makeText(getContext(), getString(R.string.biometrics_pin_saved), Toast.LENGTH_LONG).show();
            }
            submitPin(transactionGuid);
        }
    }

    /**
     * Builds the no-internet dialog, then polls on a background Timer whose first run is immediate
     * and whose later runs follow every pollingTime ms. Each run checks the network, hides the
     * dialog when online and asks the poller for the status of transactionMatchCode; offline runs
     * show the dialog instead.
     */
    private void startPolling() {
        if (activity != null) {
            final Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            noInternetDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.no_internet_connection_title),
                    getResources().getString(R.string.no_internet_connection_alert_message),
                    activity.getResources().getString(R.string.settings_text), view -> {
                        noInternetDialog.dismiss();
                        activity.startActivity(settingsIntent);
                    },
                    getResources().getString(R.string.cancel_text), view -> noInternetDialog.dismiss());
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        // Runs on the Timer's thread, which is why showNoInternetDialog posts its
                        // work to the UI thread.
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            hideNoInternetDialog();

                            if (receiptPoller == null)
                                receiptPoller = new IndoorFillingRequests(PinCodeFragment.this, getContext());

                            receiptPoller.loadIndoorStatus(transactionMatchCode);
                        } else
                            showNoInternetDialog();
                    }
                }
            };
            // Cancels the earlier timer first so its schedule does not keep polling alongside the
            // new one.
            stopPolling();
            pollingTimer = new Timer();
            pollingTimer.schedule(task, 0, pollingTime);
        }
    }

    /**
     * Sends the typed PIN for authorization only when it is exactly four characters; shorter or
     * longer input does nothing and shows no message. The mileage argument defaults to -1 when
     * absent and is forwarded with the indoor flag and the vehicle product code.
     */
    private void sendPinTransaction() {
        ActivityUtils.hideKeyboard(activity);

        int mileageNumber = -1;

        if (pinEditText != null) {
            String pinCode = pinEditText.getText().toString();

            if (arguments != null)
                mileageNumber = arguments.getInt("mileage_number", -1);

            if (pinCode.length() == 4) {
                if (activity != null)
                    ((VisibilityListener) activity).showLoading();

                // Rebuilt here because onDestroyView clears it, while onCreate, which first builds
                // it, does not run again for a new view.
                if (pinTransaction == null)
                    pinTransaction = new CardAuthorizer(this, getContext());

                if (isIndoor)
                    pinTransaction.authorizeCard(pinCode, mileageNumber, true, vehicleProduct);
                else
                    pinTransaction.authorizeCard(pinCode, mileageNumber, false, vehicleProduct);
            }
        }
    }

    /**
     * Built once per view in onCreateView, so showCancelDialog must not run before then.
     * Confirming aborts the transaction, stops indoor polling and returns to the station tabs.
     */
    private void buildCancelDialog() {
        cancelDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.ask_cancel_transaction_title),
                getResources().getString(R.string.ask_cancel_transaction_message),
                getResources().getString(R.string.yes_text), view -> {
                    cancelDialog.dismiss();
                    if (cancelTransaction == null)
                        cancelTransaction = new FillingRequests(null, getContext());
                    cancelTransaction.abortTransaction();
                    if (isIndoor)
                        stopPolling();
                    navigateToStations();
                },
                getResources().getString(R.string.no_text), view -> cancelDialog.dismiss());
    }

    /**
     * This and hideNoInternetDialog skip the dismiss when the activity is gone or the dialog is
     * not showing.
     */
    private void dismissNoInternetDialog() {
        if (activity != null && !activity.isDestroyed()) {
            if (noInternetDialog != null && noInternetDialog.isShowing())
                noInternetDialog.dismiss();
        }
    }

    private void hideNoInternetDialog() {
        if (activity != null && !activity.isDestroyed()) {
            if (noInternetDialog != null && noInternetDialog.isShowing())
                noInternetDialog.dismiss();
        }
    }

    /**
     * Asks the receipt repository for the last receipt, passing this fragment as its
     * ReceiptListener.
     */
    private void retrieveReceipt() {
        new ReceiptsRepository().getLastReceipt(activity, this);
    }

    private void navigateToStations() {
        if (activity != null)
            ((FragmentNavigator) activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
    }

    /**
     * Runs after a successful biometric check: fills the field with the stored PIN and sends it as
     * if typed, so the same four-character rule applies.
     */
    private void autoSubmitSavedPin() {
        pinEditText.setText(PrefsUtils.getString(getContext(), "biometrics_pin_val_key"));
        sendPinTransaction();
    }

    /**
     * Prepares the biometric prompt with callbacks on the main executor, so the toasts and field
     * updates run on the UI thread. Failure and error only show a toast, leaving the user to type
     * the PIN by hand.
     */
    private void setupBiometricPrompt() {
        Executor executor = ContextCompat.getMainExecutor(activity);
        biometricPrompt = new BiometricPrompt(PinCodeFragment.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getContext(), getString(R.string.authentication_failed_message),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getContext(), errString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getContext(), getString(R.string.authentication_succeeded_message),
                        Toast.LENGTH_LONG).show();
                autoSubmitSavedPin();
            }
        });

        BiometricPrompt.PromptInfo.Builder promptInfoB = new BiometricPrompt.PromptInfo.Builder();
        promptInfoB.setTitle(getString(R.string.biometrics_auth_title));
        promptInfoB.setSubtitle(getString(R.string.biometrics_auth_subtitle));
        promptInfoB.setConfirmationRequired(false);
        // Lets the device screen lock stand in for biometrics; no extra confirmation is required
        // after a passive match.
        promptInfoB.setDeviceCredentialAllowed(true);
        promptInfo = promptInfoB.build();
    }

    /**
     * Posts to the UI thread because the polling task calls this from the Timer thread.
     */
    private void showNoInternetDialog() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (noInternetDialog != null && !noInternetDialog.isShowing())
                    noInternetDialog.show();
            });
        }
    }

    /**
     * True only when the user answered the offer (checked), chose Yes (enabled) and a non-empty
     * PIN is stored; onCreateView then prompts at once.
     */
    private boolean isBiometricAuthAvailable(Context context) {
        boolean checked = PrefsUtils.getBoolean(context, "pin_biometrics_auth_checked");
        boolean enabled = PrefsUtils.getBoolean(context, "pin_biometrics_auth_enabled");
        boolean isPinEmpty = TextUtils.isEmpty(PrefsUtils.getString(getContext(), "biometrics_pin_val_key"));
        return enabled && checked && !isPinEmpty;
    }

    /**
     * Shows a one-button abort dialog whose message ends with the code in brackets, e.g. code 5
     * gives the server error text followed by [5]; OK returns to the station tabs. Nothing happens
     * when the fragment is detached.
     */
    private void showServerError(int errorCode) {
        if (activity != null && isAdded()) {
            String title = getResources().getString(R.string.transaction_aborted_title);
            String message = getResources().getString(R.string.server_error_title) + "[" + errorCode + "]";

            if (activity != null) {
                serverErrorDialog = AlertDialogs.createTwoButtonDialog(activity, title, message,
                        activity.getResources().getString(R.string.ok_text), view -> {
                            serverErrorDialog.dismiss();
                            ((FragmentNavigator) activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        }, null, null);
                serverErrorDialog.show();
            }
        }
    }

    /**
     * Relies on buildCancelDialog having run in onCreateView.
     */
    public void showCancelDialog() {
        cancelDialog.show();
    }

    /**
     * A missing mileage and a mileage of 0 both count as none, since only values above 0 return
     * true.
     */
    public boolean hasMileageNumber() {
        if (arguments == null)
            return false;

        return arguments.getInt("mileage_number", -1) > 0;
    }

    /**
     * Sets up the PIN field, the debounced confirm button, the indoor flags and the help button,
     * then starts the biometric prompt or indoor polling when the stored state calls for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pin_code, container, false);

        if (activity != null)
            ((ScreenView) activity).setButtonsEnabled(false, false);

        pinEditText = root.findViewById(R.id.enterPinCodeEditText);

        if (pinEditText != null) {
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Static, so it is reset here to drop a pending-receipt flag left by another instance.
        waitingForReceipt = false;

        Button confirmPinCodeBtn = root.findViewById(R.id.pin_code_enter_button);

        if (confirmPinCodeBtn != null)
            confirmPinCodeBtn.setOnClickListener(view -> {
                // Ignores clicks within one second of the last accepted one, e.g. clicks at 5000
                // and 5600 ms elapsed send only once; ignored clicks do not move the stamp.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                sendPinTransaction();
            });

        // Kept in the field because showRefuelling and hasMileageNumber read it later.
        arguments = getArguments();

        boolean receiptPending = false;

        if (arguments != null) {
            String environment = arguments.getString("environment_in_use");
            transactionMatchCode = arguments.getString("transaction_match_code");
            // Any environment other than "indoor", including none, counts as outdoor.
            isIndoor = (environment != null) && environment.equals("indoor");
            receiptPending = arguments.getBoolean("waiting_for_receipt");
            if (arguments.containsKey("vehicle_product")) {
                VehicleItem vehicleItem = (VehicleItem) arguments.getSerializable("vehicle_product");
                if (vehicleItem != null)
                    vehicleProduct = vehicleItem.getProductCode();
            }
        }

        if (isIndoor) {
            receiptPoller = new IndoorFillingRequests(this, getContext());
            pollingTime = getResources().getInteger(R.integer.polling_time);
        }

        // A screen recreated while an indoor receipt is pending resumes polling straight away,
        // with the loader shown and the keyboard hidden.
        if (isIndoor && receiptPending) {
            if (activity != null) {
                ((VisibilityListener) activity).showLoading();
                ActivityUtils.hideKeyboard(activity);
            }
            startPolling();
        }

        AppCompatImageView helpBtn = root.findViewById(R.id.help_pin_code);

        // A pin_code_info_type of none hides the button and dialog makes it show guidance; any
        // other value leaves a button whose click does nothing.
        if (helpBtn != null) {
            String infoType = getString(R.string.pin_code_info_type);
            if (infoType.equals("none"))
                helpBtn.setVisibility(View.GONE);
            else
                helpBtn.setOnClickListener(view -> {
                    if (activity != null && getString(R.string.pin_code_info_type).equals("dialog")) {
                        helpDialog = AlertDialogs.createTwoButtonDialog(activity,
                                getResources().getString(R.string.pin_user_guidance_title),
                                getResources().getString(R.string.pin_user_guidance_body),
                                getResources().getString(R.string.ok_text), view1 -> helpDialog.dismiss(), null, null);
                        helpDialog.show();
                    }
                });
        }

        buildCancelDialog();

        // Prompts immediately when biometric login was enabled earlier; success feeds the stored
        // PIN through autoSubmitSavedPin.
        if (isBiometricAuthAvailable(getContext())) {
            setupBiometricPrompt();
            biometricPrompt.authenticate(promptInfo);
        }

        return root;
    }

    /**
     * Opens the receipt screen for the fetched receipt with its GUID, status, dates and text,
     * flagged comesFromRefuel, and hides the loader.
     */
    @Override
    public void onReceiptSelected(ReceiptDto receiptEntity) {
        Bundle args = new Bundle();
        args.putString("transactionGuid", receiptEntity.getGuid());
        args.putString("transactionFlag", receiptEntity.getStatus());
        args.putString("receiptStartDate", receiptEntity.getStartDateTime());
        args.putString("receiptEndDate", receiptEntity.getEndDateTime());
        args.putString("receipt", receiptEntity.getReceipt());
        args.putBoolean("comesFromRefuel", true);

        ReceiptFragment receiptFragment = new ReceiptFragment();
        receiptFragment.setArguments(args);
        ((VisibilityListener) activity).hideLoading();

        if (activity != null)
            ((FragmentNavigator) activity).showFragment(receiptFragment, "RECEIPT_FRAGMENT");
    }

    /**
     * Handles each poll reply. A Code of 0 with status RECEIPT_RECEIVED stops polling and fetches
     * the receipt, deferred to onResume while paused; a Code of 0 with any other status keeps
     * polling. A nonzero code, or JSON that cannot be read, stops polling and shows the server
     * error, with -999 standing for the parse failure.
     */
    @Override
    public void onStatusReceived(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            String status = obj.get("Status").toString();
            int code = obj.getInt("Code");

            if (code == 0) {
                if ("RECEIPT_RECEIVED".equals(status)) {
                    stopPolling();
                    dismissNoInternetDialog();
                    waitingForReceipt = true;
                    if (!paused)
                        retrieveReceipt();
                }
            } else {
                stopPolling();
                showServerError(code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopPolling();
            showServerError(-999);
        }
    }

    /**
     * Turns an authorization failure into a dialog. When isMessage is true the text is shown as
     * given; otherwise it is read as JSON and its Code mapped through ErrorMessages, with -999
     * when unreadable.
     */
    @Override
    public void showTransactionError(String errorMessage, Boolean isMessage) {
        if (activity != null) {
            if (isAdded()) {
                waitingForReceipt = false;
                String title = getResources().getString(R.string.transaction_aborted_title);
                returnToStations = true;

                if (!isMessage) {
                    int code;
                    try {
                        JSONObject obj = new JSONObject(errorMessage);
                        code = obj.getInt("Code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = -999;
                    }
                    // For codes 1017 and 117 the title changes and returnToStations is cleared, so
                    // OK keeps the user on this screen to retry; any other code sends them to the
                    // station tabs.
                    if (code == 1017 || code == 117) {
                        title = getResources().getString(R.string.message_title_fail_authorize_card);
                        returnToStations = false;
                    }

                    errorMessage = ErrorMessages.getErrorMessage(code, getContext());
                }

                if (activity != null) {
                    errorDialog = AlertDialogs.createTwoButtonDialog(activity, title, errorMessage,
                            activity.getResources().getString(R.string.ok_text), view -> {
                                errorDialog.dismiss();
                                if (returnToStations)
                                    navigateToStations();
                                // Restored after each dismiss so the next error defaults to
                                // leaving the screen.
                                returnToStations = true;
                            }, null, null);
                    errorDialog.show();
                }
            }
        }
        // The loader is hidden even when the fragment is detached and no dialog was shown.
        if (activity != null)
            ((VisibilityListener) activity).hideLoading();
    }

    /**
     * Only a new GUID is saved, as m_transaction_guid, which onResume reads to replay the step;
     * the replay passes false, so the stored value stays unchanged.
     */
    @Override
    public void onTransactionGuid(String transactionGuid, boolean newGuid) {
        if (newGuid)
            PrefsUtils.saveString(getContext(), "m_transaction_guid", transactionGuid);

        offerBiometricsAuth(transactionGuid);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Cancels the timer but leaves the field set; startPolling replaces it with a new Timer.
     */
    @Override
    public void stopPolling() {
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
    }

    /**
     * Keeps the host activity for the fragment's life. Because onCreate does not re-run for a new
     * view, helpers cleared later are rebuilt lazily.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        pinTransaction = new CardAuthorizer(this, getContext());
    }

    /**
     * Stops polling and drops the helpers that hold this fragment; sendPinTransaction,
     * startPolling and the cancel dialog rebuild what they need.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPolling();
        pinTransaction = null;
        receiptPoller = null;
        cancelTransaction = null;
        biometricPrompt = null;
        promptInfo = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Steps that arrive while paused are held back until onResume replays them.
        paused = true;
        ActivityUtils.hideKeyboard(activity);
    }

    /**
     * If a receipt was awaited, the step is replayed after 500 ms. Indoor screens fetch the
     * receipt; outdoor ones rerun onTransactionGuid with the stored GUID, which passes through
     * offerBiometricsAuth again before the refuelling screen. Otherwise the PIN field is focused
     * and the soft keyboard requested after 100 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (waitingForReceipt) {
            String transactionGuid = PrefsUtils.getString(getContext(), "m_transaction_guid");
            new Handler().postDelayed(() -> {
                if (isIndoor)
                    retrieveReceipt();
                else
                    onTransactionGuid(transactionGuid, false);
            }, 500);
        } else {
            pinEditText.postDelayed(() -> {
                pinEditText.requestFocus();
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    /**
     * Shows the back button and a header. Without an environment argument and with a known pump,
     * the header is the pump label plus number, e.g. pump 3 gives that label followed by 3;
     * otherwise it is the station name, or empty when neither is found. A missing pump or station
     * falls back to the preferences JSON.
     */
    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        if (activity != null) {
            ((ScreenView) activity).setBackButtonVisibility(View.VISIBLE);
            Bundle args = getArguments();
            ChargingStation stationItem = null;
            Pump pump = null;
            String title = "";
            String environment = "";
            if (args != null) {
                pump = (Pump) args.getSerializable("selected_pump");
                environment = args.getString("environment_in_use");
                stationItem = (ChargingStation) args.getSerializable("selected_station");
            }

            if (pump == null) {
                Gson gson = new Gson();
                String selectedPumpJson = PrefsUtils.getString(getContext(), "selected_pump");
                pump = gson.fromJson(selectedPumpJson, Pump.class);
            }
            if (stationItem == null) {
                Gson gson = new Gson();
                stationItem = gson.fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);
            }
            if (TextUtils.isEmpty(environment) && pump != null)
                title = getResources().getString(R.string.pump_name) + " " + pump.getPumpNumber();
            else if (stationItem != null)
                title = stationItem.getName();
            ((ScreenView) activity).showMessage(title);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marked paused here as well, since onStart clears it again.
        paused = true;
    }

    /**
     * Shows a receipt-not-received dialog whose two buttons lead to the station tabs or to the
     * receipt history list.
     */
    @Override
    public void onReceiptText(String receiptText) {
        errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.receipt_not_received_title),
                getResources().getString(R.string.receipt_not_received_message),
                getResources().getString(R.string.stations_header),
                view -> { errorDialog.dismiss(); ((FragmentNavigator) activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT"); },
                getResources().getString(R.string.share_receipts_subject),
                view -> { errorDialog.dismiss(); ((FragmentNavigator) activity).showFragment(new ReceiptListFragment(), "RECEIPT_HISTORY_FRAGMENT"); });
        errorDialog.show();
    }
}
