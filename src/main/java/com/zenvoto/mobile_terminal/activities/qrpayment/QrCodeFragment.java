/*
 * Shows a QR code for a transaction match code and moves an indoor payment through its status
 * steps until a receipt arrives. If the stored payment type is not the other-payment value, it
 * first loads the user's fleet cards and asks the user to confirm the default card. Only after
 * that confirmation does polling begin; for the other-payment type, polling starts at once. A
 * Timer asks IndoorFillingRequests for the status at a fixed interval. onStatusReceived handles
 * each JSON reply and decides whether to authorize the card, open the PIN or mileage screen, keep
 * waiting, or fetch the last receipt. The static flags paused, shouldRetry and hasError carry
 * state from the status handler to the lifecycle methods, so a step that arrives while paused can
 * be replayed in onResume.
 */
package com.zenvoto.mobile_terminal.activities.qrpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsCallback;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsFragment;
import com.zenvoto.mobile_terminal.activities.fragments.mileage.MileageFragment;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeCallback;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import androidmads.library.qrgenearator.QRGEncoder;

import app.model.CardsForUserResponse;
import app.model.ChargingStation;
import app.model.JsonResponse;
import app.model.PaymentCard;
import app.model.PaymentCardDto;
import app.model.ReceiptDto;
import app.model.RedirectResponse;
import app.model.SimpleResponse;
import app.receipts.ReceiptsRepository;
import app.api.request.CardAuthorizer;
import app.api.request.CardPaymentApi;
import app.api.request.IndoorFillingRequests;
import app.util.AlertDialogs;
import app.util.ErrorMessages;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeFragment extends Fragment implements QrPaymentView, FleetCardsCallback, PinCodeCallback, ReceiptListener {

    /**
     * Read from the arguments, this is both the QR content and the identifier sent with each
     * status request and passed on to the PIN or mileage screen.
     */
    private String matchCode;
    /**
     * Created in onCreate and again on demand in the status handler. It is used only for direct
     * card authorization when neither PIN nor mileage is required.
     */
    private CardAuthorizer statusRequest;
    /**
     * Decides whether the abort dialog's OK button returns to the stations tabs. It is set to
     * false only for the card-authorization error codes and is reset to true after each press.
     */
    boolean showStationsOnOk;
    /**
     * Reread from preferences on every status reply and in onResume. When true, the mileage screen
     * is chosen over the PIN screen.
     */
    private boolean requestMileage = false;
    private AlertDialog cancelDialog, abortDialog, confirmDialog, serverErrorDialog, receiptDialog;
    private Activity activity;
    /**
     * True when the stored payment type equals OTHER_PAYMENT. In that case the card confirmation
     * is skipped and polling starts directly from onCreateView.
     */
    private boolean otherPayment;
    private IndoorFillingRequests transactionService;
    private AlertDialog noInternetDialog;
    private Timer pollTimer;
    /**
     * Static, so one task reference is shared by every instance of this fragment. pollTimer is
     * replaced on each startPolling call after the previous timer is cancelled.
     */
    private static TimerTask pollTask;
    private ChargingStation selectedStation = null;
    /**
     * While this is above zero, no further direct authorization is sent. Only an INDOOR_RESERVED
     * status sets it back to zero.
     */
    private int retryCount = 0;
    /**
     * Set when a receipt status arrives while paused. onResume clears it and performs the fetch.
     */
    private boolean receiptPending = false;
    private String defaultCard, defaultCardPlate;
    /**
     * These fields are static and shared across instances. pollingTime is loaded in onCreate.
     * paused is set in onPause and onStop and cleared only in onResume. shouldRetry and hasError
     * together tell onResume whether to replay the authorization step.
     */
    private static int pollingTime;
    private static boolean shouldRetry;
    private static boolean hasError;
    private static boolean paused;

    /**
     * Returns false when the fragment is detached, when no connectivity service is returned, or
     * when no active network is connected or connecting.
     */
    private boolean hasNetwork() {
        if (getActivity() != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }
        }

        return false;
    }

    /**
     * Builds the yes/no dialog once per view creation. showCancelDialog calls show on it directly,
     * so onCreateView must have run first.
     */
    private void createCancelDialog() {
        this.cancelDialog = AlertDialogs.createTwoButtonDialog(getActivity(),
                getResources().getString(R.string.ask_cancel_transaction_title),
                getResources().getString(R.string.ask_cancel_transaction_message),
                getResources().getString(R.string.yes_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDialog.dismiss();

                        // onDestroyView clears the service, so it may need to be recreated before
                        // the abort can be sent.
                        if (transactionService == null) {
                            transactionService = new IndoorFillingRequests(QrCodeFragment.this, getContext());
                        }

                        transactionService.abortTransaction();
                        // Stopping the timer prevents further status replies from driving
                        // navigation after the abort.
                        stopPolling();
                        if (activity != null) {
                            ((FragmentNavigator)activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        }
                    }
                },
                getResources().getString(R.string.no_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        cancelDialog.dismiss();
                    }
                });
    }

    /**
     * Checks the activity cached in onCreate, unlike the variant below, which checks the current
     * host.
     */
    private void hideNoInternetDialog() {
        if (this.activity != null && !activity.isDestroyed()) {
            if (this.noInternetDialog != null) {
                if (this.noInternetDialog.isShowing()) {
                    this.noInternetDialog.dismiss();
                }
            }
        }
    }

    /**
     * Uses getActivity(), so it does nothing once the fragment is detached. It is called from the
     * poll task, onPause and onResume.
     */
    private void hideNoInternetDialogIfAttached() {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (this.noInternetDialog != null) {
                if (this.noInternetDialog.isShowing()) {
                    this.noInternetDialog.dismiss();
                }
            }
        }
    }

    /**
     * The repository receives this fragment as its ReceiptListener. Its callbacks here either open
     * the receipt screen or show a dialog with other ways forward.
     */
    private void fetchReceipt() {
        ReceiptsRepository repo = new ReceiptsRepository();
        repo.getLastReceipt(this.activity, this);
    }

    /**
     * Shows the loading indicator. onCardsLoaded hides it and continues with the default-card
     * dialog.
     */
    private void startRefuelRequest() {
        if (this.activity != null) {
            ((VisibilityListener)this.activity).showLoading();
        }

        CardPaymentApi.getCards(getContext(), this);
    }

    private void navigateToStations() {
        if (this.activity != null) {
            ((FragmentNavigator)this.activity)
                    .showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
        }
    }

    /**
     * Called from the Timer's background thread, so the dialog work is posted to the UI thread.
     * Any open cancel dialog is also dismissed.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (noInternetDialog != null) {
                        if (!noInternetDialog.isShowing()) {
                            noInternetDialog.show();
                        }
                    }

                    hideCancelDialog();
                }
            });
        }
    }

    /**
     * Does nothing unless the fragment is added. The code is appended in brackets; for example,
     * code 500 gives the server error text followed by [500].
     */
    private void showServerError(int errorCode) {
        if (getActivity() != null) {
            if (!isAdded()) {
                return;
            }

            String title = getResources().getString(R.string.transaction_aborted_title);
            String message = getResources().getString(R.string.server_error_title) + "[" + errorCode + "]";

            if (getActivity() != null) {
                serverErrorDialog = AlertDialogs.createTwoButtonDialog(getActivity(),
                        title,
                        message,
                        getActivity().getResources().getString(
                                R.string.ok_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                serverErrorDialog.dismiss();
                                // Clearing hasError removes the block that stops onResume from
                                // replaying a pending authorization step.
                                hasError = false;
                                ((FragmentNavigator)activity).showFragment(new StationTabsFragment(),
                                        "STATIONS_VIEW_TABS_FRAGMENT");
                            }
                        }, null, null);

                serverErrorDialog.show();
            }
        }
    }

    /**
     * Rebuilds the no-internet dialog on each call. It then schedules a task that first runs after
     * 1000 ms and repeats every pollingTime milliseconds.
     */
    public void startPolling(String transactionGuid) {
        if (transactionService == null) {
            transactionService = new IndoorFillingRequests(this, getContext());
        }

        final String guid = transactionGuid;
        final Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);

        if (getActivity() != null) {
            noInternetDialog = AlertDialogs.createTwoButtonDialog(getActivity(),
                    getResources().getString(R.string.no_internet_connection_title),
                    getResources().getString(R.string.no_internet_connection_alert_message),
                    getActivity().getResources().getString(R.string.settings_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noInternetDialog.dismiss();
                            activity.startActivity(settingsIntent);
                        }
                    }, getResources().getString(R.string.cancel_text),

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noInternetDialog.dismiss();
                        }
                    });
        }

        // Runs on the Timer thread. On each tick it either dismisses the no-internet dialog and
        // requests the status for guid, or shows the dialog when there is no network. Nothing
        // happens once the fragment is detached.
        pollTask = new TimerTask() {
            @Override
            public void run() {

                if (getActivity() != null) {
                    if (hasNetwork()) {
                        hideNoInternetDialogIfAttached();

                        if (transactionService == null) {
                            transactionService = new IndoorFillingRequests(QrCodeFragment.this, getContext());
                        }

                        transactionService.loadIndoorStatus(guid);
                    } else {
                        showNoInternetDialog();
                    }
                }
            }
        };

        // Cancels any earlier timer before creating a new one, so only one poll loop runs. A
        // cancelled java.util.Timer cannot be scheduled again, which is why a new instance is
        // needed.
        stopPolling();

        this.pollTimer = new Timer();
        this.pollTimer.schedule(pollTask, 1000, pollingTime);

    }

    public void showCancelDialog() {
        this.cancelDialog.show();
    }

    public void hideCancelDialog() {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (this.cancelDialog != null) {
                if (this.cancelDialog.isShowing()) {
                    this.cancelDialog.dismiss();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads the payment type and resets the retry and error flags. It then resolves the
        // station and match code, draws the QR code, and starts either the card lookup or polling.
        View rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);

        ImageView qrCodeImageView = rootView.findViewById(R.id.qr_code_iv);

        // PrefsUtils.getString's result is dereferenced directly, so this preference must yield a
        // non-null string.
        this.otherPayment = PrefsUtils.getString(getContext(), "payment_type_value").equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());
        shouldRetry = false;
        hasError = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.selectedStation =
                    (ChargingStation) bundle.getSerializable("selected_station");

            this.matchCode = bundle.getString("transaction_match_code");
        }

        // Falls back to the station stored as JSON in preferences when the arguments carry none.
        // One of the two sources must supply a station, because its name is read below.
        if (this.selectedStation == null) {
            Gson gson = new Gson();
            String stationJson = PrefsUtils.getString(getContext(), "selected_station");
            this.selectedStation = gson.fromJson(stationJson, ChargingStation.class);
        }

        // The title, buttons and QR image are set only when an activity was cached in onCreate.
        if (this.activity != null) {

            ((ScreenView) this.activity).setBackButtonVisibility(View.VISIBLE);
            ((ScreenView) this.activity).showMessage(this.selectedStation.getName());
            ((ScreenView) this.activity).setButtonsEnabled(false, false);

            Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point dimensions = new Point();
            display.getSize(dimensions);

            int width = dimensions.x;
            int height = dimensions.y;
            int smallerDimension = width < height ? width : height;
            // The QR side is three quarters of the shorter screen side. For example, a 1080 by
            // 1920 screen gives 1080 * 3 / 4 = 810 pixels.
            smallerDimension = smallerDimension * 3 / 4;

            QRGEncoder qrCodeEncoder =
                    new QRGEncoder(matchCode, null, "TEXT_TYPE", smallerDimension);
            try {
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                qrCodeImageView.setImageBitmap(bitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        if (!this.otherPayment) {
            startRefuelRequest();
        } else {
            startPolling(this.matchCode);
        }

        createCancelDialog();

        return rootView;
    }

    @Override
    public void onCardsLoaded(CardsForUserResponse response, JsonResponse requestStack) {
        if (this.activity != null) {
            ((VisibilityListener)this.activity).hideLoading();
        }

        if (transactionService == null) {
            transactionService = new IndoorFillingRequests(QrCodeFragment.this, getContext());
        }

        // Both fields start as null, so a null response or a list with no default card leads to
        // the select-card dialog.
        this.defaultCardPlate = null;
        this.defaultCard = null;

        if (response != null) {
            for (PaymentCardDto cardDto : response.getFleetCards()) {
                if (cardDto.isDefault()) {
                    this.defaultCardPlate = cardDto.getVehicleLicensePlate();
                    this.defaultCard = cardDto.getNumber();
                    boolean ignorePin = !cardDto.getRequestPin();
                    boolean mileage = cardDto.getRequestMileage();

                    // Saved for onStatusReceived and onResume, which read these flags back to
                    // choose between direct authorization, the PIN screen and the mileage screen.
                    PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", ignorePin);
                    PrefsUtils.saveBoolean(getContext(), "request_mileage", mileage);
                    break;
                }
            }
        }

        // There are three outcomes. A default card with a plate shows the plate. A default card
        // without a plate shows the card number. No default card offers card selection.
        if (this.defaultCardPlate != null) {
            this.confirmDialog = AlertDialogs.createThreeButtonDialog(this.activity,
                    getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.default_fuel_card_body), defaultCardPlate,
                    getResources().getString(R.string.confirm_text),
                    v -> {
                        confirmDialog.dismiss();
                        startPolling(matchCode);
                    },
                    getString(R.string.default_fuel_card_dialog_switch),
                    v -> {
                        // Switching opens the card list with from_qr_code set and does not abort
                        // the transaction. The no-default-card branch below does abort it.
                        Fragment fleetCardsFragment = new FleetCardsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_default_fleet_card", true);
                        bundle.putBoolean("from_qr_code", true);
                        bundle.putBoolean("enable_back_button", true);
                        fleetCardsFragment.setArguments(bundle);
                        ((FragmentNavigator) activity).showFragment(
                                fleetCardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView) activity).setMenuItemChecked(
                                3, true);
                        confirmDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    v -> {
                        ((FragmentNavigator)activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        transactionService.abortTransaction();
                        confirmDialog.dismiss();
                    });
        } else if (this.defaultCard == null) {
            // Without a default card, the transaction is aborted whichever button is pressed.
            this.confirmDialog = AlertDialogs.createTwoButtonDialog(this.activity,
                    getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.no_default_card_dialog_body),
                    getString(R.string.no_default_card_dialog_select_card),
                    v -> {
                        Fragment fleetCardsFragment = new FleetCardsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_default_fleet_card", true);
                        bundle.putBoolean("enable_back_button", true);
                        fleetCardsFragment.setArguments(bundle);
                        ((FragmentNavigator)activity).showFragment(
                                fleetCardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView)activity).setMenuItemChecked(
                                3, true);
                        transactionService.abortTransaction();
                        confirmDialog.dismiss();
            }, getResources().getString(R.string.cancel_text),
            v -> {
                                ((FragmentNavigator)activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                                transactionService.abortTransaction();
                                confirmDialog.dismiss();
            });
        } else {
            this.confirmDialog = AlertDialogs.createThreeButtonDialog(this.activity,
                    getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.default_fuel_card_body), defaultCard,
                    getResources().getString(R.string.confirm_text),
                    v -> {
                        confirmDialog.dismiss();
                        startPolling(matchCode);
                    },
                    getString(R.string.default_fuel_card_dialog_switch),
                    v -> {
                        Fragment fleetCardsFragment = new FleetCardsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_default_fleet_card", true);
                        bundle.putBoolean("from_qr_code", true);
                        bundle.putBoolean("enable_back_button", true);
                        fleetCardsFragment.setArguments(bundle);
                        ((FragmentNavigator) activity).showFragment(
                                fleetCardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView) activity).setMenuItemChecked(
                                3, true);
                        confirmDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    v -> {
                        ((FragmentNavigator)activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                        transactionService.abortTransaction();
                        confirmDialog.dismiss();
                    });
        }

        this.confirmDialog.show();
    }

    @Override
    public void onCardDeleted(JsonResponse requestStack) {

    }

    @Override
    public void onReceiptSelected(ReceiptDto receipt) {
        // Copies the receipt's guid, status, dates and text into the arguments for
        // ReceiptFragment, with comesFromRefuel set to true.
        Bundle bundle = new Bundle();

        bundle.putString("transactionGuid", receipt.getGuid());
        bundle.putString("transactionFlag", receipt.getStatus());
        bundle.putString("receiptStartDate", receipt.getStartDateTime());
        bundle.putString("receiptEndDate", receipt.getEndDateTime());
        bundle.putString("receipt", receipt.getReceipt());
        bundle.putBoolean("comesFromRefuel", true);

        Fragment receiptFragment = new ReceiptFragment();
        receiptFragment.setArguments(bundle);

        ((VisibilityListener)this.activity).hideLoading();

        if (this.activity != null) {
            ((FragmentNavigator) this.activity).showFragment(
                    receiptFragment, "RECEIPT_FRAGMENT");
        }
    }

    @Override
    public void onReceiptText(String text) {
        // Offers two ways forward: the stations tabs or the receipt history list.
        this.receiptDialog = AlertDialogs.createTwoButtonDialog(this.activity,
                getResources().getString(R.string.receipt_not_received_title),
                getResources().getString(R.string.receipt_not_received_message),
                getResources().getString(R.string.stations_header),
                view -> { receiptDialog.dismiss(); ((FragmentNavigator) activity).showFragment(
                    new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT"); },
                getResources().getString(R.string.share_receipts_subject),
                view -> { receiptDialog.dismiss(); ((FragmentNavigator) activity).showFragment(
                    new ReceiptListFragment(), "RECEIPT_HISTORY_FRAGMENT"); });
        this.receiptDialog.show();
    }

    @Override
    public void onAliasInserted(RedirectResponse response, JsonResponse requestStack) {

    }

    @Override
    public void onDefaultCardSet(SimpleResponse response, JsonResponse requestStack) {

    }

    @Override
    public void onStatusReceived(String status) {
        try {
            // Expects a JSON object with Status and Code fields. A missing field or malformed text
            // is handled by the catch below.
            JSONObject json = new JSONObject(status);
            String statusStr = json.get("Status").toString();
            int resultCode = json.getInt("Code");

            // The flags are reread on every reply because onCardsLoaded may have just stored new
            // values from the default card.
            requestMileage =
                    PrefsUtils.getBoolean(getContext(), "request_mileage");

            boolean ignorePinFlag =
                    PrefsUtils.getBoolean(getContext(), "ignore_pin_flag");

            if (resultCode == 0) {
                int statusCode = -1;

                // Maps the status text to a step number. An unknown status keeps -1, matches no
                // case below, and polling simply continues.
                switch (statusStr) {
                    case "WAITING_FOR_RECEIPT":
                        statusCode = 1;
                        break;
                    case "RECEIPT_RECEIVED":
                        statusCode = 2;
                        break;
                    case "WAITING_FOR_MOBILEAUTH_RESPONSE":
                        statusCode = 0;
                        break;
                    case "INDOOR_RESERVED":
                        statusCode = 3;
                }

                switch (statusCode) {
                    // Waiting for mobile authorization. Polling stops, and shouldRetry is set so
                    // that onResume can replay this step if the fragment is paused at this moment.
                    case 0:
                        stopPolling();
                        shouldRetry = true;
                        hasError = false;


                        if (!paused) {
                            Bundle bundle = new Bundle();

                            bundle.putString("transaction_match_code", matchCode);
                            bundle.putString("environment_in_use", "indoor");
                            bundle.putSerializable("selected_station", selectedStation);

                            // Neither mileage nor PIN is needed: authorize the card directly, once
                            if (!requestMileage && ignorePinFlag) {
                                // Repeated replies with this status do nothing until
                                // INDOOR_RESERVED resets the counter.
                                if (this.retryCount == 0) {
                                    if (this.statusRequest == null) {
                                        this.statusRequest = new CardAuthorizer(this, getContext());
                                    }
                                    this.statusRequest.authorizeCard(
                                            "", -1, true, "");
                                    stopPolling();
                                    this.retryCount++;
                                }
                            } else {
                                Fragment fragment;
                                String fragmentName;

                                // Mileage takes precedence: when it is requested, the mileage
                                // screen opens, and otherwise the PIN screen opens.
                                if (!requestMileage) {
                                    fragment = new PinCodeFragment();
                                    fragmentName = "PIN_CODE_FRAGMENT";
                                } else {
                                    fragment = new MileageFragment();
                                    fragmentName = "MILEAGE_FRAGMENT";
                                }

                                fragment.setArguments(bundle);

                                ((FragmentNavigator) this.activity).showFragment(fragment, fragmentName);
                            }
                        }
                        break;

                    case 1:
                        // Sends an extra status request immediately, in addition to the timer's
                        // own ticks.
                        this.transactionService.loadIndoorStatus(this.matchCode);
                        break;
                    case 2:
                        stopPolling();
                        hideNoInternetDialog();
                        // While paused, the receipt fetch is deferred: receiptPending records it
                        // and onResume performs it.
                        receiptPending = paused;

                        if (!paused) {
                            fetchReceipt();
                        }
                        break;
                    case 3:
                        // Resets the retry state, so a later mobile-authorization status can
                        // trigger a new direct authorization.
                        this.retryCount = 0;
                        shouldRetry = false;
                        hasError = false;
                }
            } else {
                stopPolling();
                // shouldRetry and hasError are both set here, so onResume replays nothing until
                // the error dialog's OK button clears hasError.
                shouldRetry = true;
                hasError = true;
                showServerError(resultCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            stopPolling();
            // A reply that is not valid JSON, or lacks Status or Code, is reported with code -999.
            showServerError(-999);
        }
    }

    @Override
    public void onCardListUpdated(ArrayList<PaymentCard> cards, JsonResponse requestStack) {

    }

    @Override
    public boolean isActive2() {
        return isAdded();
    }

    @Override
    public void onCardAssertResult(SimpleResponse result, JsonResponse requestStack) {

    }

    @Override
    public void showTransactionError(String errorMessage, Boolean serverError) {
        if (this.activity != null && isAdded()) {
            String title = getResources().getString(R.string.transaction_aborted_title);
            this.showStationsOnOk = true;

            if (!serverError) {
                int errorCode;

                try {
                    JSONObject json = new JSONObject(errorMessage);
                    errorCode = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = -999;
                }

                // These two codes get the card-authorization title and leave the user on this
                // screen after pressing OK.
                if (errorCode == 1017 || errorCode == 117) {
                    title = getResources().getString(R.string.message_title_fail_authorize_card);
                    this.showStationsOnOk = false;
                }

                errorMessage = ErrorMessages.getErrorMessage(errorCode, getContext());
            }

            if (this.activity != null) {
                this.abortDialog = AlertDialogs.createTwoButtonDialog(this.activity,
                        title,
                        errorMessage,
                        this.activity.getResources().getString(
                                R.string.ok_text),
                        view -> {
                            abortDialog.dismiss();
                            if (showStationsOnOk) {
                                navigateToStations();
                            }
                            // Reset so the next dialog returns to the stations tabs by default.
                            showStationsOnOk = true;
                        }, null, null);
                this.abortDialog.show();
            }
        }

        // The loading indicator is hidden whether or not a dialog was shown.
        if (this.activity != null) {
            ((VisibilityListener)this.activity).hideLoading();
        }
    }

    @Override
    public void onTransactionGuid(String guid, boolean isNewTransaction) {
        if (isNewTransaction) {
            PrefsUtils.saveString(getContext(), "m_transaction_guid", guid);
        }

        this.transactionService.loadIndoorStatus(this.matchCode);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void stopPolling() {
        // Timer.cancel may be called more than once, so the many callers need no state check. The
        // reference is kept, and startPolling replaces it.
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so fields such as matchCode and
        // retryCount persist while the view is rebuilt.
        setRetainInstance(true);

        // This cached activity is used throughout for navigation, dialogs and the loading
        // indicator.
        this.activity = getActivity();

        // Used as the Timer period in milliseconds. Because the field is static, every instance
        // uses the most recently loaded value.
        pollingTime = getResources().getInteger(R.integer.polling_time);

        this.statusRequest = new CardAuthorizer(this, getContext());
    }

    @Override
    public void onCardAssertFinished(SimpleResponse result, JsonResponse requestStack) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poll loop and drops the service, so a new view starts with a new one.
        stopPolling();

        this.transactionService = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        hideNoInternetDialogIfAttached();
        hideCancelDialog();
        // While paused is true, the status handler holds back navigation and the receipt fetch.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays work that was held back while paused: first a deferred receipt fetch, then the
        // authorization step if the last mobile-authorization status set shouldRetry without an
        // error.
        paused = false;
        if (receiptPending) {
            receiptPending = false;
            fetchReceipt();
        }

        if (shouldRetry && !hasError && !requestMileage && PrefsUtils.getBoolean(getContext(), "ignore_pin_flag")) {
            // Direct authorization uses the same retryCount check as the status handler, so it is
            // sent at most once until the counter is reset.
            if (this.retryCount == 0) { this.statusRequest.authorizeCard("", -1, true, ""); this.retryCount++; }
        } else if (shouldRetry && !hasError) {
            final Bundle bundle = new Bundle();
            bundle.putString("transaction_match_code", matchCode);
            bundle.putString("environment_in_use", "indoor");
            bundle.putSerializable("selected_station", selectedStation);
            // The Handler is created on the main thread here, so the navigation runs on it 500 ms
            // later, after the loading indicator is hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((VisibilityListener)getActivity()).hideLoading();
                    }

                    Fragment fragment;
                    String fragmentName;

                    if (!requestMileage) {
                        fragment = new PinCodeFragment();
                        fragmentName = "PIN_CODE_FRAGMENT";
                    } else {
                        fragment = new MileageFragment();
                        fragmentName = "MILEAGE_FRAGMENT";
                    }

                    fragment.setArguments(bundle);

                    ((FragmentNavigator) activity).showFragment(fragment, fragmentName);
                }
            }, 500);
        }

        if (hasNetwork()) {
            hideNoInternetDialogIfAttached();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // paused is set here as well; onResume is the only place that clears it.
        paused = true;
    }
}
