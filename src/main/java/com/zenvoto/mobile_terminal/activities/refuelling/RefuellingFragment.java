/*
 * Shows the live state of a fuel-filling or EV-charging transaction and carries it to its end.
 * onCreateView reads the station, pump, transaction ids and charging flag from the arguments,
 * falling back to preferences for station and pump. It then builds the cancel-confirm dialog and
 * starts a Timer that polls the filling status through FillingRequests. Replies arrive in
 * onStatusReceived, which updates the label, locks the back button once filling leaves the started
 * state, and stops polling on a receipt or on code 1023. Charging stops go through ChargingApi,
 * whose callbacks show a result dialog. The static flags receiptPending, abortDialogShown and
 * paused keep the end-of-transaction state across lifecycle calls, so onResume can fetch the
 * receipt or show the abort dialog that was held back while paused.
 */
package com.zenvoto.mobile_terminal.activities.refuelling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.genol.genolgcard.R;
import com.google.gson.Gson;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationActionListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import app.api.request.ChargingApi;
import app.api.request.FillingRequests;
import app.databinding.RefuellingBinding;
import app.model.ChargingPoint;
import app.model.ChargingStation;
import app.model.Pump;
import app.model.ReceiptDto;
import app.receipts.ReceiptsRepository;
import app.util.AlertDialogs;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuellingFragment extends Fragment implements RefuellingView, ReceiptListener, StationActionListener {
    /**
     * Timer that runs the status poll; startPolling replaces it and stopPolling cancels it.
     */
    private Timer pollTimer;
    /**
     * Created lazily by startPolling, the timer task or the cancel confirmation, and set to null
     * in onDestroyView so the next use builds a fresh one.
     */
    private FillingRequests statusPoller;
    /**
     * Created at the end of onCreateView and used to fetch the last receipt once the transaction
     * has ended.
     */
    private ReceiptsRepository receiptChecker;
    /**
     * Last status text shown; saved in onSaveInstanceState, restored in onActivityCreated and
     * redrawn in onResume.
     */
    private String statusText = "";
    private TextView statusView = null;
    private AlertDialog noInternetDialog;
    // set once the transaction has ended and the receipt or the abort still has to be handled
    private static boolean receiptPending;
    /**
     * Set only by code 1023, so that onResume shows the abort dialog instead of fetching a
     * receipt; static, so one value is shared by every instance.
     */
    private static boolean abortDialogShown;
    private ImageButton backButton;
    private AlertDialog cancelFailedDialog;
    private AlertDialog stopFailedDialog;
    private AlertDialog stopSucceededDialog;
    private AlertDialog cancelDialog;
    private AlertDialog abortDialog;
    private AlertDialog receiptDialog;
    /**
     * Set when the user confirms the cancel and cleared in onCancelFailed; while it is set,
     * updateStatus keeps the back button disabled even for a started status.
     */
    private boolean cancelRequested = false;
    /**
     * Static; cleared in onStart and onResume, set in onPause and onStop; onStatusReceived defers
     * the receipt fetch or abort dialog while it is true.
     */
    private static boolean paused;
    /**
     * Period of the status timer, read from resources in onCreate.
     */
    private static int pollingIntervalMs;
    private TextView infoView = null;
    private ChargingStation station = null;
    private Pump pump = null;
    private String evseId = "";
    private String transactionGuid = "";
    /**
     * Stays empty unless a non-empty "directId" argument arrives; it selects which charging stop
     * request the stop button sends.
     */
    private String directId = "";
    /**
     * Switches the layout, labels and title to the charging variant.
     */
    private Boolean isCharging = false;
    private ChargingApi chargingController;
    /**
     * Taken once in onCreate and used for dialogs, resources and the casts to ScreenView,
     * VisibilityListener and FragmentNavigator.
     */
    private FragmentActivity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so onCreate does not
        // run again when the activity is recreated.
        setRetainInstance(true);
        hostActivity = getActivity();
        pollingIntervalMs = getResources().getInteger(R.integer.polling_time);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RefuellingBinding bindingRef = DataBindingUtil.inflate(inflater, R.layout.fragment_refuelling, container, false);
        View pumpStateRoot = bindingRef.getRoot();

        // Disables the host's buttons while a transaction screen is open.
        if (hostActivity != null) {
            ((ScreenView) hostActivity).setButtonsEnabled(false, false);
        }
        statusView = pumpStateRoot.findViewById(R.id.refuelling_state);
        backButton = hostActivity.findViewById(R.id.back_button);
        // Default label, used when no "status" argument is given.
        statusText = getResources().getString(R.string.started_status);
        // The static flags are reset here because they may still hold the previous transaction's
        // end state.
        receiptPending = false;
        abortDialogShown = false;

        infoView = pumpStateRoot.findViewById(R.id.refuelling_info);
        Bundle arguments = getArguments();
        isCharging = false;
        if (arguments != null) {
            station = (ChargingStation) arguments.getSerializable("selected_station");
            pump = (Pump) arguments.getSerializable("selected_pump");
            String textStatus = arguments.getString("status");
            evseId = arguments.getString("evseId");
            transactionGuid = arguments.getString("transactionGuid");
            isCharging = arguments.getBoolean("is_charging_point");
            // Both checks guard against overwriting directId with null or an empty string.
            if (arguments.getString("directId") != null && !arguments.getString("directId").equals("")) {
                directId = arguments.getString("directId");
            }

            if (textStatus != null && !textStatus.equals("")) {
                statusText = textStatus;
            }
        }

        // When the arguments lack them, the station and pump are deserialized from the JSON saved
        // in preferences under the same keys.
        if (station == null)
            station = new Gson().fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);
        if (pump == null)
            pump = new Gson().fromJson(PrefsUtils.getString(getContext(), "selected_pump"), Pump.class);
        if (isCharging) {
            // The controller is created once and kept for later stop requests.
            if (chargingController == null)
                chargingController = new ChargingApi(this, hostActivity);
            FrameLayout fl = pumpStateRoot.findViewById(R.id.frameLayout2);
            ImageView imageView = pumpStateRoot.findViewById(R.id.imageView);
            ImageView imageView2 = pumpStateRoot.findViewById(R.id.refuelling_icon);
            Button btn = pumpStateRoot.findViewById(R.id.charging_stop_button);
            TextView pumpNumbRef = pumpStateRoot.findViewById(R.id.pump_number_ref_tv);
            infoView.setText(hostActivity.getResources().getString(R.string.charging_bottom_text));
            statusView.setText(hostActivity.getResources().getString(R.string.start_charging_status));
            fl.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.charging_icon_frame_background));
            imageView.setImageResource(R.drawable.station_icon);
            imageView2.setImageResource(R.drawable.recharging_icon);
            imageView2.setImageTintList(null);
            pumpNumbRef.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            btn.setText(getString(R.string.stop_charging_button_text));
            // The result comes back through onRemoteStopSucceeded/Failed or
            // onEvseChargingStopped/StopFailed, each of which hides the loading view shown here.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hostActivity != null) {
                        ((VisibilityListener) hostActivity).showLoading();
                    }
                    // With no usable directId (null, the literal "null" or empty), a remote stop
                    // is authorized by station guid, evseId and transactionGuid; otherwise the
                    // EVSE is stopped by directId alone.
                    if (directId == null || directId.equals("null") || directId.equals("")) {
                        chargingController.authorizeRemoteStop(station.getGuid(), evseId, transactionGuid);
                    } else {
                        chargingController.stopEvseCharging(directId);
                    }
                }
            });
        }
        bindingRef.setInfo(station);
        bindingRef.setState(pump);

        // Only a first creation in filling mode shows statusText. A recreated screen or charging
        // mode shows the charging start label; for example, charging with no saved state takes the
        // else branch.
        if (savedInstanceState == null && !isCharging) {
            statusView.setText(statusText);
        } else {
            statusView.setText(hostActivity.getResources().getString(R.string.start_charging_status));
        }
        // Sets the back button from the initial text. getView() is still null here, so the
        // back-key listener is not installed yet.
        updateStatus(statusText);
        // Polling starts in both filling and charging mode, using the same transactionGuid.
        startPolling(transactionGuid);
        receiptChecker = new ReceiptsRepository();
        // Builds the dialog that showCancelDialog shows, so onCreateView must have run before that
        // call.
        showCancelConfirm();
        return pumpStateRoot;
    }

    /**
     * Shows the confirmation built by showCancelConfirm.
     */
    public void showCancelDialog() {
        cancelDialog.show();
    }

    /**
     * Yes locks the back button, records the cancel so later started replies keep it locked, and
     * asks FillingRequests to abort; a failure returns through onCancelFailed.
     */
    private void showCancelConfirm() {
        cancelDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getResources().getString(R.string.ask_cancel_transaction_title),
                getResources().getString(R.string.ask_cancel_transaction_message),
                getResources().getString(R.string.yes_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStopButtonEnabled(false);
                        cancelRequested = true;
                        cancelDialog.dismiss();
                        if (statusPoller == null)
                            statusPoller = new FillingRequests(RefuellingFragment.this, getContext());
                        statusPoller.abortTransaction();
                    }
                }, getResources().getString(R.string.no_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog.dismiss();
                    }
                });
    }

    /**
     * Clears the cancel request so a later started status re-enables the back button, then
     * rebuilds the failure dialog with this message.
     */
    @Override
    public void onCancelFailed(String errorMessage) {
        cancelRequested = false;
        showCancelFailure(errorMessage);
        cancelFailedDialog.show();
    }

    private void showCancelFailure(String errorMessage) {
        // A null message falls back to the generic failure text.
        if (errorMessage == null) {
            errorMessage = getResources().getString(R.string.fail_to_cancel_transaction_message);
        }

        cancelFailedDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getResources().getString(R.string.fail_to_cancel_transaction_title),
                errorMessage,
                getResources().getString(R.string.ok_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFailedDialog.dismiss();
                    }
                }, null, null);
    }

    /**
     * Touches the dialog only while the host activity exists and is not destroyed.
     */
    private void dismissInternetDialog() {
        if (hostActivity != null && !hostActivity.isDestroyed()) {
            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                noInternetDialog.dismiss();
            }
        }
    }

    /**
     * Returns early when the fragment is not added; abortDialogShown then stays true, so onResume
     * tries again. OK clears the flag and navigates to the station tabs.
     */
    private void showAbortDialog() {
        if (hostActivity == null || !isActive()) {
            return;
        }

        String message = getResources().getString(R.string.transaction_aborted_title);
        String error = getResources().getString(R.string.webapi_timeout_wait_status_change_fail_body_1023);
        if (hostActivity != null) {
            abortDialog = AlertDialogs.createTwoButtonDialog(hostActivity, message,
                    error,
                    hostActivity.getResources().getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            abortDialog.dismiss();
                            abortDialogShown = false;
                            ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        }
                    }, null, null);
            abortDialog.show();
        }
    }

    /**
     * Called from the timer thread, so the dialog work is posted to the UI thread; it also closes
     * the cancel dialogs.
     */
    private void showInternetDialog() {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is null when there was no host activity at startPolling, and it
                    // is not shown twice.
                    if (noInternetDialog != null && !noInternetDialog.isShowing()) {
                        noInternetDialog.show();
                    }
                    dismissDialogs();
                }
            });
        }
    }

    /**
     * True only when an active network is connected or connecting; false without a host or a
     * ConnectivityManager.
     */
    private boolean isNetworkAvailable() {
        if (hostActivity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo active = connectivityManager.getActiveNetworkInfo();
                return active != null && active.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * Accepts both the raw server value (onStatusReceived passes "STARTED") and the localized
     * start_filling_status label used elsewhere. For example, "TRIGGER_PULLED" takes the else
     * branch, which locks the back button and closes the cancel dialogs.
     */
    private void updateStatus(String status) {
        if (status.toLowerCase().equals("started") || status.equals(getResources().getString(R.string.start_filling_status))) {
            if (!cancelRequested) {
                setStopButtonEnabled(true);
            } else {
                setStopButtonEnabled(false);
                dismissDialogs();
            }
        } else {
            setStopButtonEnabled(false);
            dismissDialogs();
        }
    }

    /**
     * Drives the host's back button: enabled at full opacity, or disabled at half opacity with the
     * fragment view taking focus.
     */
    private void setStopButtonEnabled(boolean enabled) {
        if (enabled) {
            if (backButton != null) {
                backButton.setEnabled(true);
                backButton.setAlpha(1f);
            }
        } else {
            if (backButton != null) {
                backButton.setEnabled(false);
                backButton.setAlpha(0.5f);
            }

            // The view is null until onCreateView has returned, so no key listener is set during
            // it.
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // consume the back key so the screen cannot be left
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-up of BACK returns true; the key-down returns false.
                        return (event.getAction() == KeyEvent.ACTION_UP)
                                && (keyCode == KeyEvent.KEYCODE_BACK);
                    }
                });
            }
        }
    }

    /**
     * Enables the back button, makes sure a poller exists, and builds the no-internet dialog,
     * whose first button opens the system settings.
     */
    public void startPolling(final String transactionGuid) {
        setStopButtonEnabled(true);

        if (statusPoller == null)
            statusPoller = new FillingRequests(this, getContext());

        final Intent internetIntent = new Intent(Settings.ACTION_SETTINGS);
        if (hostActivity != null) {
            noInternetDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getResources().getString(R.string.no_internet_connection_title),
                    getResources().getString(R.string.no_internet_connection_alert_message),
                    hostActivity.getResources().getString(R.string.settings_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noInternetDialog.dismiss();
                            hostActivity.startActivity(internetIntent);
                        }
                    }, getResources().getString(R.string.cancel_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noInternetDialog.dismiss();
                        }
                    });
        }

        // Runs on the Timer's background thread; each tick checks connectivity, then requests the
        // status for this guid or shows the no-internet dialog.
        TimerTask task = new TimerTask() {
            public void run() {
                if (hostActivity != null) {
                    if (isNetworkAvailable()) {
                        dismissInternetDialog();
                        // The field is read once into a local, so the null check and the call use
                        // the same object even if onDestroyView clears the field meanwhile.
                        FillingRequests poller = statusPoller;
                        if (poller == null) {
                            statusPoller = poller = new FillingRequests(RefuellingFragment.this, getContext());
                        }

                        poller.loadFillingStatus(transactionGuid);
                    } else {
                        showInternetDialog();
                    }
                }
            }
        };

        // Cancels any earlier timer; a cancelled Timer cannot be scheduled again, so a new one is
        // created.
        stopPolling();

        pollTimer = new Timer();
        // The first poll runs at once, then one runs every pollingIntervalMs.
        pollTimer.schedule(task, 0, pollingIntervalMs);
    }

    /**
     * After recreation, restores the saved status text; filling mode shows it, charging mode shows
     * the charging start label, and the back button is set from the text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            statusText = savedInstanceState.getString("refuelling-status-text");
            if (!isCharging) {
                statusView.setText(statusText);
            } else {
                statusView.setText(getString(R.string.start_charging_status));
            }
            updateStatus(statusText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Re-enables the back button when the screen stops and marks it paused, so status replies
     * defer their dialogs.
     */
    @Override
    public void onStop() {
        super.onStop();
        setStopButtonEnabled(true);
        paused = true;
    }

    /**
     * Closes the no-internet and cancel dialogs before the screen loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissInternetDialog();
        dismissDialogs();
        paused = true;
    }

    /**
     * Redraws the status. If the transaction ended while paused, it fetches the receipt or, after
     * code 1023, shows the abort dialog. The no-internet dialog is closed once the network is
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (!isCharging) {
            statusView.setText(statusText);
        } else {
            statusView.setText(getString(R.string.start_charging_status));
        }
        updateStatus(statusText);

        if (receiptPending) {
            if (!abortDialogShown) {
                receiptChecker.getLastReceipt(hostActivity, this);
            } else {
                showAbortDialog();
            }
        }

        if (isNetworkAvailable()) {
            dismissInternetDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("refuelling-status-text", statusText);
    }

    /**
     * Cancels the timer but keeps the reference; calling Timer.cancel again does nothing, so
     * repeated calls are harmless.
     */
    @Override
    public void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * True while the fragment is added to an activity; showAbortDialog uses it as a guard.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * Closes only the cancel-confirm and cancel-failure dialogs; the stop, abort and receipt
     * dialogs are left as they are.
     */
    public void dismissDialogs() {
        if (hostActivity != null && !hostActivity.isDestroyed()) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }

            if (cancelFailedDialog != null && cancelFailedDialog.isShowing()) {
                cancelFailedDialog.dismiss();
            }
        }
    }

    /**
     * Stops the timer and drops the poller and receipt repository; onCreateView and startPolling
     * create new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPolling();
        statusPoller = null;
        receiptChecker = null;
    }

    /**
     * StationActionListener callbacks that this screen does not act on have empty bodies.
     */
    @Override
    public void onRemoteStartSucceeded(String message) {
    }

    @Override
    public void onEvseSelectFailed(String message) {
    }

    /**
     * Failure of the directId stop path: hides the loading view and shows a failure dialog, while
     * polling keeps running.
     */
    @Override
    public void onEvseChargingStopFailed(String message) {
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        if (hostActivity != null) {
            stopFailedDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getString(R.string.charging_stopped_failure_title),
                    getString(R.string.charging_stopped_failure_body),
                    hostActivity.getResources().getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopFailedDialog.dismiss();
                        }
                    }, null, null);
            stopFailedDialog.show();
        }

    }

    /**
     * Failure of the remote stop path, handled the same way as onEvseChargingStopFailed.
     */
    @Override
    public void onRemoteStopFailed(String message) {
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        if (hostActivity != null) {
            stopFailedDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getString(R.string.charging_stopped_failure_title),
                    getString(R.string.charging_stopped_failure_body),
                    hostActivity.getResources().getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopFailedDialog.dismiss();
                        }
                    }, null, null);
            stopFailedDialog.show();
        }

    }

    @Override
    public void onEvseChargingStartFailed(String message) {

    }

    /**
     * Success of the directId stop path: polling halts and receiptPending is set with
     * abortDialogShown false, so a later onResume fetches the receipt; OK returns to the station
     * tabs.
     */
    @Override
    public void onEvseChargingStopped() {
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        stopPolling();

        receiptPending = true;
        abortDialogShown = false;

        if (hostActivity != null) {
            stopSucceededDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                    hostActivity.getResources().getString(R.string.charging_stopped_title),
                    hostActivity.getResources().getString(R.string.charging_stopped_successfully_body),
                    hostActivity.getResources().getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            stopSucceededDialog.dismiss();
                            ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        }
                    }, null, null);
            stopSucceededDialog.show();
        }
    }

    @Override
    public void onEvseChargingStarted() {
    }

    @Override
    public void onEvseSelected(String message) {
    }

    @Override
    public void onRemoteStopSucceeded() {
        // charging was stopped successfully
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        // Same end state as onEvseChargingStopped: polling stops and the receipt is marked
        // pending.
        stopPolling();

        receiptPending = true;
        abortDialogShown = false;

        if (hostActivity != null) {
            stopSucceededDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                    hostActivity.getResources().getString(R.string.charging_stopped_title),
                    hostActivity.getResources().getString(R.string.charging_stopped_successfully_body),
                    hostActivity.getResources().getString(R.string.ok_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            stopSucceededDialog.dismiss();
                            ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        }
                    }, null, null);
            stopSucceededDialog.show();
        }
    }

    @Override
    public void onChargingPointsLoaded(ArrayList<ChargingPoint> stations) {
    }

    /**
     * Passes the receipt fields to ReceiptFragment under these keys; comesFromRefuel marks the
     * navigation as coming from this screen.
     */
    @Override
    public void onReceiptSelected(ReceiptDto receipt) {
        Bundle bundle = new Bundle();
        bundle.putString("transactionGuid", receipt.getGuid());
        bundle.putString("transactionFlag", receipt.getStatus());
        bundle.putString("receiptStartDate", receipt.getStartDateTime());
        bundle.putString("receiptEndDate", receipt.getEndDateTime());
        bundle.putString("receipt", receipt.getReceipt());
        bundle.putBoolean("comesFromRefuel", true);

        Fragment fragmentReturn = new ReceiptFragment();
        fragmentReturn.setArguments(bundle);

        if (hostActivity != null) {
            ((FragmentNavigator) hostActivity).showFragment(fragmentReturn, "RECEIPT_FRAGMENT");
        }
    }

    /**
     * Shows a receipt-not-received dialog whose two buttons lead to the station tabs or to the
     * receipt history list.
     */
    @Override
    public void onReceiptText(String receiptText) {
        receiptDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                getResources().getString(R.string.receipt_not_received_title),
                getResources().getString(R.string.receipt_not_received_message),
                getResources().getString(R.string.stations_header),
                v -> { receiptDialog.dismiss(); ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT"); },
                getResources().getString(R.string.share_receipts_subject),
                v -> { receiptDialog.dismiss(); ((FragmentNavigator) hostActivity).showFragment(new ReceiptListFragment(), "RECEIPT_HISTORY_FRAGMENT"); });
        receiptDialog.show();
    }

    @Override
    public void onChargingPointsFailed(String message) {

    }

    @Override
    public void onRemoteStartFailed(String message) {

    }

    /**
     * Expects JSON with "Status" and "Code". Every reply first sets the back button from the raw
     * status. Code 0 maps known statuses to labels, code 1023 ends with the abort path, and any
     * other code or status changes only the back button. Malformed JSON is logged and ignored.
     */
    @Override
    public void onStatusReceived(String status) {
        try {
            JSONObject jsonObject = new JSONObject(status);
            String statusStatus = jsonObject.get("Status").toString();
            int code = jsonObject.getInt("Code");

            updateStatus(statusStatus);

            if (code == 0) {
                switch (statusStatus) {
                    case "STARTED":
                        statusText = getResources().getString(R.string.start_filling_status);
                        statusView.setText(statusText);
                        // The earlier stages clear both flags, because the transaction is still
                        // running.
                        receiptPending = false;
                        abortDialogShown = false;
                        break;
                    case "TRIGGER_PULLED":
                        statusText = getResources().getString(R.string.trigger_pulled_status);
                        statusView.setText(statusText);
                        receiptPending = false;
                        abortDialogShown = false;
                        break;
                    case "COMPLETED":
                        statusText = getResources().getString(R.string.completed_status);
                        statusView.setText(statusText);
                        receiptPending = false;
                        abortDialogShown = false;
                        break;
                    // Example {"Status":"RECEIPT_RECEIVED","Code":0}: the back button locks,
                    // polling stops, receiptPending is set and the receipt is fetched now, or by
                    // onResume if paused.
                    case "RECEIPT_RECEIVED":
                        stopPolling();
                        statusText = getResources().getString(R.string.receipt_received_status);
                        statusView.setText(statusText);
                        receiptPending = true;
                        abortDialogShown = false;
                        if (!paused) {
                            receiptChecker.getLastReceipt(hostActivity, this);
                        }
                        break;
                }
            } else if (code == 1023) {
                stopPolling();
                receiptPending = true;
                abortDialogShown = true;
                if (!paused) {
                    showAbortDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears paused before the super call, then shows the back button and a title that depends on
     * the mode.
     */
    @Override
    public void onStart() {
        paused = false;
        super.onStart();
        if (hostActivity != null) {
            ((ScreenView) hostActivity).setBackButtonVisibility(View.VISIBLE);
            if (!isCharging)
                ((ScreenView) hostActivity).showMessage(getString(R.string.refuelling_activity_title));
            else
                ((ScreenView) hostActivity).showMessage(getString(R.string.charging_activity_title));
        }
    }
}
