/*
 * Collects an odometer reading, sends it for authorization and moves the user on according to the
 * reply and the environment. onCreateView reads the arguments, including the indoor flag, match
 * code and vehicle product. It wires the next button to a card authorization when the PIN is
 * skipped, and to a mileage authorization otherwise. Replies come back through callbacks.
 * onMileageEntered opens PIN entry, and onTransactionGuid either opens refuelling or, indoors,
 * starts a timer poll whose onStatusReceived fetches the last receipt. Callbacks that arrive while
 * the fragment is paused set isPaused-guarded pending flags, and onResume replays them.
 */
package com.zenvoto.mobile_terminal.activities.fragments.mileage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeCallback;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeFragment;
import com.zenvoto.mobile_terminal.activities.qrpayment.QrPaymentView;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import com.google.gson.Gson;
import app.util.ActivityUtils;
import app.util.AlertDialogs;
import app.util.ErrorMessages;
import app.util.NetworkUtils;
import app.util.PrefsUtils;
import app.model.ChargingStation;
import app.model.Pump;
import app.model.ReceiptDto;
import app.model.VehicleItem;
import app.receipts.ReceiptsRepository;
import app.ocr.TextRecognizer;
import app.api.request.CardAuthorizer;
import app.api.request.FillingRequests;
import app.api.request.IndoorFillingRequests;
import app.api.request.MileageAuthorizer;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MileageFragment extends Fragment implements MileageView,
        QrPaymentView, PinCodeCallback, ReceiptListener {
    /**
     * Dialogs are kept in fields so their own button lambdas can dismiss them.
     */
    private AlertDialog errorDialog, cancelTransactionDialog, authorizeDialog, serverErrorDialog;
    private AlertDialog noInternetDialog;
    /**
     * Replaced on every pollForReceipt call and cancelled by stopPolling; a cancelled Timer cannot
     * be rescheduled, so a new one is always created.
     */
    private Timer pollTimer;
    private FillingRequests cancelRequest;
    private MileageAuthorizer mileageRequest;
    /**
     * Created in onCreateView for indoor use, or lazily by the poll task.
     */
    private IndoorFillingRequests receiptPoller;
    /**
     * Set for each error in the Boolean showTransactionError and read when its OK button is
     * clicked; false keeps the user on this screen.
     */
    private boolean shouldKeepOnDismiss;
    /**
     * Match code from the arguments, sent with each indoor status poll.
     */
    private String matchCode;
    private EditText mileageEdit = null;
    private Bundle arguments= null;
    private TextRecognizer receiptScanner;
    /**
     * True between onPause/onStop and onStart/onResume; while true, navigation is deferred through
     * the pending flags below.
     */
    private boolean isPaused = false;
    /**
     * Tells onResume to replay either the PIN step or the transaction start that arrived while
     * paused.
     */
    private boolean hasPendingMileage = false;
    /**
     * Set when the receipt arrived while paused, so onResume fetches it instead.
     */
    private boolean hasPendingReceipt = false;
    /**
     * Mileage kept for the onResume replay of onMileageEntered.
     */
    private int pendingMileage = 0;
    private boolean isFocusRequested = false;
    /**
     * Captured in onCreate; it is cast to VisibilityListener, ScreenView and FragmentNavigator, so
     * the host must implement all three.
     */
    private Activity hostActivity;

    /**Indicates whether request to fill somewhere that don't require pin code*/
    private boolean ignorePin = false;
    /**
     * True only when the argument environment_in_use equals exactly "indoor".
     */
    private boolean isIndoor = false;
    /**
     * Stays empty unless a vehicle_product argument carries a product; it is sent with card
     * authorization.
     */
    private String vehicleProductCode = "";
    /**
     * Created lazily the first time mileage is submitted with ignorePin set.
     */
    private CardAuthorizer lngMileageRequest;

    /**
     * Handles transaction start either by launching fragment or by request to poll receipt text if indoor one
     * @param transactionGuid - guid to handle proper request for refuel
     */
    private void handleTransactionStart(String transactionGuid){
        // Indoors the guid is not used; the flow waits for a receipt through polling instead of
        // opening refuelling.
        if (isIndoor) {
            pollForReceipt();
        }else{
            // A fragment transaction while paused is deferred. onResume later replays from the
            // guid saved in preferences when ignorePin is set, and from pendingMileage otherwise.
            if (!isPaused) {
                openRefuellingFragment(transactionGuid);
            }else{
                hasPendingMileage = true;
            }
        }
    }

    /**
     * updates mileage number text field with values
     * @param text - input to edit text
     */
    private void setMileageText(String text){
        mileageEdit.setText(text);
        // Puts the cursor after the new text so further typing appends.
        mileageEdit.setSelection(mileageEdit.getText().length());
    }

    /**
     * Called when transaction start was successful. Creates refueling fragment to continue transaction
     * @param transactionGuid - sets guid to get information for further processing
     */
    private void openRefuellingFragment(String transactionGuid) {
        dismissNoInternetDialog();
        // Station and pump come from the arguments first, then fall back to JSON stored in
        // preferences under the same keys.
        Bundle args = arguments;
        ChargingStation selectedStation= null;
        Pump selectedPump= null;
        if (args != null) {
            selectedStation = (ChargingStation) args.getSerializable("selected_station");
            selectedPump = (Pump) args.getSerializable("selected_pump");
        }
        if (selectedStation == null) {
            String station = PrefsUtils.getString(getContext(), "selected_station");
            selectedStation = new Gson().fromJson(station, ChargingStation.class);
        }

        if (selectedPump == null) {
            String pump = PrefsUtils.getString(getContext(), "selected_pump");
            selectedPump = new Gson().fromJson(pump, Pump.class);
        }
        Bundle bundle;
        Fragment fragment;
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        bundle = new Bundle();
        bundle.putSerializable("selected_station", selectedStation);
        bundle.putSerializable("selected_pump", selectedPump);
        bundle.putString("transactionGuid", transactionGuid);
        fragment = new RefuellingFragment();
        fragment.setArguments(bundle);

        // Throws if the fragment is no longer attached to an activity.
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        // Enter and exit animations first, then the pair used when the back stack pops.
        transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left,
                R.anim.pull_in_left, R.anim.push_out_right);
        transaction.replace(R.id.content, fragment, "REFUELLING_FRAGMENT");
        // Adding to the back stack lets back navigation return to this screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**Performs polling for receipt with {@link IndoorFillingRequests}*/
    private void pollForReceipt(){
        if(hostActivity==null) {
            return;
        }
        // The dialog is only built here; the timer task shows it when the network check fails.
        Intent openSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
        noInternetDialog = AlertDialogs.createTwoButtonDialog(hostActivity, getResources().getString(R.string.no_internet_connection_title),
                getResources().getString(R.string.no_internet_connection_alert_message),
                hostActivity.getResources().getString(R.string.settings_text),
                view -> {
                    noInternetDialog.dismiss();
                    hostActivity.startActivity(openSettingsIntent);
                },
                getResources().getString(R.string.cancel_text),
                view -> noInternetDialog.dismiss());
        // Runs on the Timer's background thread, which is why showNoInternetDialog posts to the UI
        // thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
               if(hostActivity==null){
                   return;
               }
                    if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                        dismissNoInternetDialogIfShown();
                        if (receiptPoller == null) {
                            receiptPoller = new IndoorFillingRequests(MileageFragment.this, getContext());
                        }
                        // Each tick requests the status for matchCode; the reply arrives in
                        // onStatusReceived, which stops polling on a receipt or an error.
                        receiptPoller.loadIndoorStatus(matchCode);
                    } else {
                        showNoInternetDialog();
                    }
                }
        };

        // Cancels any earlier timer so only one poll loop from this fragment runs at a time.
        stopPolling();
        pollTimer = new Timer();
        // The first tick runs immediately, then repeats at the period from the polling_time
        // resource.
        pollTimer.schedule(timerTask, 0, getResources().getInteger(R.integer.polling_time));
    }

    /** Creates the cancel {@link AlertDialog}. Cancels transaction and opens the station tabs if user selects yes*/
    private void showCancelDialog() {
        // Built once in onCreateView and shown only through showCancelDialogNow.
        cancelTransactionDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                getResources().getString(R.string.ask_cancel_transaction_title),
                getResources().getString(R.string.ask_cancel_transaction_message),
                getResources().getString(R.string.yes_text), view -> {
                    cancelTransactionDialog.dismiss();
                    if (cancelRequest == null) {
                        // The request is made with a null view.
                        cancelRequest = new FillingRequests(null, getContext());
                    }
                    cancelRequest.abortTransaction();
                    // Navigation is issued right after abortTransaction returns.
                    showStationsTabs();
                }, getResources().getString(R.string.no_text),
                view -> cancelTransactionDialog.dismiss());
    }


    /**Hides the {@link AlertDialog} if it is shown*/
    private void dismissNoInternetDialog() {
        // Skips touching dialogs whose activity is gone.
        if (hostActivity == null || hostActivity.isDestroyed()) {
            return;
        }
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    /**Dismisses {@link AlertDialog} if it is shown*/
    private void dismissNoInternetDialogIfShown() {
        if (hostActivity == null || hostActivity.isDestroyed()) {
            return;
        }
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    /**Requests the last receipt. Called when the receipt status is received*/
    private void launchScanner() {
        // The repository reports back through this fragment as its ReceiptListener.
        new ReceiptsRepository().getLastReceipt(hostActivity,this);
    }

    /**Opens {@link StationTabsFragment}*/
    private void showStationsTabs() {
        if (hostActivity != null) {
            ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
        }
    }

    /**Shows {@link AlertDialog} that internet connection is lost*/
    private void showNoInternetDialog(){
        if(hostActivity!=null) {
            // May be called from the timer thread, so showing is posted to the UI thread.
            hostActivity.runOnUiThread(() -> {
                // Null before pollForReceipt has built the dialog; the isShowing check stops each
                // tick from showing it again.
                if (noInternetDialog == null || noInternetDialog.isShowing()) {
                    return;
                }
                noInternetDialog.show();
            });
        }
    }

    /**
     * Shows {@link AlertDialog} with error text and error code
     * @param errorCode - code of the error got from server
     */
    private void showServerError(int errorCode) {
        // getResources needs the fragment attached, so nothing is shown once it is detached.
        if (hostActivity == null || !isAdded()) {
            return;
        }
        String title = getResources().getString(R.string.transaction_aborted_title);
        // For example, code 5 gives the server_error_title text followed by "[5]".
        String errorMessage = getResources().getString(R.string.server_error_title) + "[" + errorCode + "]";
        if (hostActivity != null) {
            // Single OK button, with null for the second button; OK returns to the station tabs.
            serverErrorDialog = AlertDialogs.createTwoButtonDialog(hostActivity, title, errorMessage, hostActivity.getResources().getString(R.string.ok_text),
                    view -> {
                        serverErrorDialog.dismiss();
                        ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
                    }, null, null);
            serverErrorDialog.show();
        }
    }

    public void showCancelDialogNow() {
        // The dialog exists only after onCreateView has run showCancelDialog.
        cancelTransactionDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean waitingForReceipt = false;
        View rootView = inflater.inflate(R.layout.fragment_mileage, container, false);
        if(hostActivity!=null) {
            ((ScreenView) hostActivity).setButtonsEnabled(false, false);
        }

        mileageEdit = rootView.findViewById(R.id.enter_mileage_edit_text);
        if (mileageEdit != null) {
            // Numeric keyboard; the text is still parsed with Integer.parseInt on submit.
            mileageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // When set, submitting goes to card authorization and the guid is later read back from
        // preferences.
        ignorePin = PrefsUtils.getBoolean(getContext(),"ignore_pin_flag");

        //Scanner code
        receiptScanner = TextRecognizer.getInstance(hostActivity.getApplicationContext());
        ImageView scanButton = rootView.findViewById(R.id.mileage_scan_button);
        // The scan button is hidden and given zero width so it takes no layout space; the
        // recognizer is still used in onActivityResult.
        scanButton.setVisibility(View.INVISIBLE);
        scanButton.getLayoutParams().width = 0;

        //Scanner code ends here
        arguments = getArguments();
        if (arguments != null) {
            String environment = arguments.getString("environment_in_use");
            matchCode = arguments.getString("transaction_match_code");
            // Any other or missing environment leaves the fragment in the outdoor flow.
            isIndoor = environment!=null && environment.equals("indoor");
            waitingForReceipt = arguments.getBoolean("waiting_for_receipt");
            if(arguments.containsKey("vehicle_product")){
               VehicleItem item = (VehicleItem) arguments.getSerializable("vehicle_product");
               if(item!=null) {
                   vehicleProductCode = item.getProductCode();
               }
            }
        }
        // Indoors the poller is ready before any polling starts.
        if(isIndoor) {
            receiptPoller = new IndoorFillingRequests(this, getContext());
        }
        // An indoor transaction that is already waiting for its receipt skips mileage entry and
        // polls at once, behind the loading indicator.
        if(isIndoor&&waitingForReceipt){
            if(hostActivity!=null) {
                ((VisibilityListener) hostActivity).showLoading();
                ActivityUtils.hideKeyboard(hostActivity);
            }
            pollForReceipt();
        }

        Button nextToPinButton = rootView.findViewById(R.id.next_to_pin_button);
        if(nextToPinButton!=null) {
            nextToPinButton.setOnClickListener(v -> {
                if (mileageEdit != null) {
                    // Empty, non-numeric or too-large input, for example "" or "99999999999",
                    // throws NumberFormatException. It is only printed, so no loading appears and
                    // no request is sent.
                    String mileageString = mileageEdit.getText().toString();
                    try {
                        int mileageNumber = Integer.parseInt(mileageString);
                        if (hostActivity != null) {
                            ((VisibilityListener) hostActivity).showLoading();
                            ActivityUtils.hideKeyboard(hostActivity);
                        }
                        // Card authorization gets an empty first argument, the mileage, the indoor
                        // flag and the product code; the other branch sends the mileage alone.
                        if (ignorePin) {
                            if (lngMileageRequest == null) {
                                lngMileageRequest = new CardAuthorizer(this, getContext());
                            }
                            lngMileageRequest.authorizeCard("", mileageNumber, isIndoor,vehicleProductCode);
                        } else {
                            if (mileageRequest == null) {
                                mileageRequest = new MileageAuthorizer(MileageFragment.this, getContext());
                            }
                            mileageRequest.authorizeMileage(mileageNumber);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        arguments = getArguments();

        // Built here so showCancelDialogNow has a dialog to show.
        showCancelDialog();
        return rootView;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (hostActivity != null) {
                ((VisibilityListener)hostActivity).showLoading();
                ActivityUtils.hideKeyboard(hostActivity);
            }
            // Expects the "Bitmap" extra to hold encoded image bytes; the recognized text replaces
            // the field's content.
            byte[] jpegByteArray = data.getByteArrayExtra("Bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);
            receiptScanner.recognizeText(bitmap, s -> {
                if (hostActivity != null) {
                    ((VisibilityListener) hostActivity).hideLoading();
                }
                setMileageText(s);
            }, getContext());

        } else if (resultCode == 204) {
            Toast.makeText(hostActivity, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onReceiptSelected(ReceiptDto item) {
        Fragment receiptFragment;
        Bundle bundle = new Bundle();
        bundle.putString("transactionGuid", item.getGuid());
        bundle.putString("transactionFlag", item.getStatus());
        bundle.putString("receiptStartDate", item.getStartDateTime());
        bundle.putString("receiptEndDate", item.getEndDateTime());
        bundle.putString("receipt", item.getReceipt());
        bundle.putBoolean("comesFromRefuel", true);
        receiptFragment = new ReceiptFragment();
        receiptFragment.setArguments(bundle);
        ((VisibilityListener) hostActivity).hideLoading();
        if (hostActivity != null) {
            ((FragmentNavigator) hostActivity).showFragment(receiptFragment, "RECEIPT_FRAGMENT");
        }
    }
    @Override
    public void onStatusReceived(String status) {
        JSONObject json;
        try {
            json = new JSONObject(status);
            String flag = json.get("Status").toString();
            int code = json.getInt("Code");
            if (code == 0) {
                if("RECEIPT_RECEIVED".equals(flag)) {
                    stopPolling();
                    dismissNoInternetDialog();
                    // Remembers a receipt that arrived while paused; onResume then calls
                    // launchScanner.
                    hasPendingReceipt = isPaused;
                    if(!isPaused) {
                        launchScanner();
                    }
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

    @Override
    public void showTransactionError(String error, boolean isText) {
        // Clears the entered mileage so a new value must be typed.
        mileageEdit.setText("");
        if (hostActivity != null && isAdded()) {
            String title = getResources().getString(R.string.transaction_aborted_title);
            if (!isText) {
                JSONObject json;
                int code;
                try {
                    json = new JSONObject(error);
                    code = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -999;
                }
                error = ErrorMessages.getErrorMessage(code, getContext());

            }
            if (hostActivity != null) {
                // OK returns to the station tabs.
                errorDialog = AlertDialogs.createTwoButtonDialog(hostActivity, title, error, hostActivity.getResources().getString(R.string.ok_text),
                        view -> {
                            errorDialog.dismiss();
                            showStationsTabs();
                        }, null, null);
                errorDialog.show();
            }
        }
        // Loading is hidden even when the fragment is detached, so the host is not left blocked.
        if(hostActivity!=null){
            ((VisibilityListener) hostActivity).hideLoading();
        }
    }

    @Override
    public void onMileageEntered(int mileage) {
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
        // The pending values are stored first and cleared only when not paused; while paused,
        // onResume replays this call after 500 ms.
        hasPendingMileage = true;
        pendingMileage = mileage;
        if(!isPaused) {
            hasPendingMileage = false;
            ChargingStation selectedStation = null;
            Pump selectedPump = null;
            VehicleItem vehicleItem = null;
            String environment = "";
            // Local copy shadows the field and is read again from the arguments.
            String matchCode = "";
            if (arguments != null) {
                selectedStation = (ChargingStation) arguments.getSerializable("selected_station");
                selectedPump = (Pump) arguments.getSerializable("selected_pump");
                environment = arguments.getString("environment_in_use");
                matchCode = arguments.getString("transaction_match_code");
                // The vehicle product is forwarded only for stations whose type is "LNGStation".
                if (selectedStation != null && selectedStation.getType().equals("LNGStation")) {
                    vehicleItem = (VehicleItem) arguments.getSerializable("vehicle_product");
                }
            }
            if (selectedStation == null) {
                String station = PrefsUtils.getString(getContext(), "selected_station");
                selectedStation = new Gson().fromJson(station, ChargingStation.class);
            }
            if (selectedPump == null) {
                String pump = PrefsUtils.getString(getContext(), "selected_pump");
                selectedPump = new Gson().fromJson(pump, Pump.class);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_station", selectedStation);
            bundle.putSerializable("selected_pump", selectedPump);
            if (selectedStation.getType().equals("LNGStation")) {
                bundle.putSerializable("vehicle_product", vehicleItem);
            }
            bundle.putInt("mileage_number", mileage);
            // The match code and environment go to the PIN screen only when an environment was
            // given, so outdoor flows omit both.
            if (!TextUtils.isEmpty(environment)) {
                bundle.putString("transaction_match_code", matchCode);
                bundle.putString("environment_in_use", environment);
            }
            Fragment pinFragment = new PinCodeFragment();
            pinFragment.setArguments(bundle);
            ((FragmentNavigator) hostActivity).showFragment(pinFragment, "PIN_CODE_FRAGMENT");
        }
    }

    @Override
    public void showTransactionError(String error, Boolean isText) {
        if (hostActivity != null && isAdded()) {
            String title = getResources().getString(R.string.transaction_aborted_title);
            shouldKeepOnDismiss = true;
            if (!isText) {
                JSONObject json;
                int code;
                try {
                    json = new JSONObject(error);
                    code = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -999;
                }
                if (code == 1017 || code == 117) {
                    title = getResources().getString(R.string.message_title_fail_authorize_card);
                    shouldKeepOnDismiss = false;
                }
                error = ErrorMessages.getErrorMessage(code, getContext());
            }
            if (hostActivity != null) {
                authorizeDialog = AlertDialogs.createTwoButtonDialog(hostActivity, title, error,
                        hostActivity.getResources().getString(R.string.ok_text), view -> {
                            authorizeDialog.dismiss();
                            if (shouldKeepOnDismiss) {
                                showStationsTabs();
                            }
                            // Reset so the next dialog defaults to returning to the station tabs.
                            shouldKeepOnDismiss = true;
                        }, null, null);
                authorizeDialog.show();
            }
        }
        if(hostActivity!=null){
            ((VisibilityListener) hostActivity).hideLoading();
        }
    }

    @Override
    public void onTransactionGuid(String guid, boolean isIgnorePin) {
        if(isIgnorePin) {
            // Saved so a start deferred while paused can be replayed from preferences in onResume.
            PrefsUtils.saveString(getContext(), "m_transaction_guid", guid);
        }
        handleTransactionStart(guid);
    }

    @Override
    public boolean isActive() {
        // Active means currently added to an activity.
        return isAdded();
    }

    @Override
    public void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and also lazily on submit, because onDestroyView clears it.
        mileageRequest = new MileageAuthorizer(this, getContext());
        // Set once here; every later host call goes through this reference.
        hostActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll timer so it does not keep firing after the fragment is destroyed.
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the lazy checks build fresh requests when the view is created again.
        mileageRequest = null;
        cancelRequest = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (hasPendingReceipt) {
            hasPendingReceipt = false;
            // Fetches the receipt that arrived while paused, now that navigation is allowed.
            launchScanner();
        }
        if (hasPendingMileage) {
            // pendingMileage is converted to a string and parsed back into mileageNumber for the
            // replay.
            String mileageString = String.valueOf(pendingMileage);
            try {
                int mileageNumber = Integer.parseInt(mileageString);
                // Replays after 500 ms on the main looper, in the same ignorePin split as the
                // original flow.
                new Handler().postDelayed(() -> {
                    if(ignorePin){
                        // Passes false so the guid read from preferences is not saved again.
                        onTransactionGuid(PrefsUtils.getString(getContext(),"m_transaction_guid"),false);
                    } else {
                        onMileageEntered(mileageNumber);
                    }
                }, 500);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            hasPendingMileage = false;
        }else {
            if(!isFocusRequested) {
                // With nothing to replay, focuses the field after 100 ms and asks for the soft
                // keyboard.
                mileageEdit.postDelayed(() -> {
                    mileageEdit.requestFocus();
                    if (hostActivity != null) {
                        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(mileageEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }

                }, 100);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
        // The field is cleared every time the fragment becomes visible.
        mileageEdit.setText("");
        if(hostActivity!=null) {
            ((ScreenView) hostActivity).setBackButtonVisibility(View.VISIBLE);
            ((ScreenView) hostActivity).showMessage(getString(R.string.mileage_fragment_title));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    public void onReceiptText(String text) {
        errorDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                getResources().getString(R.string.receipt_not_received_title),
                getResources().getString(R.string.receipt_not_received_message),
                getResources().getString(R.string.stations_header),
                view -> { errorDialog.dismiss(); ((FragmentNavigator) hostActivity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT"); },
                getResources().getString(R.string.share_receipts_subject),
                view -> { errorDialog.dismiss(); ((FragmentNavigator) hostActivity).showFragment(new ReceiptListFragment(), "RECEIPT_HISTORY_FRAGMENT"); });
        errorDialog.show();

    }
}
