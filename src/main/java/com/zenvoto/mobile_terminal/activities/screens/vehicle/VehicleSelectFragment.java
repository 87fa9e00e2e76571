/*
 * Shows the vehicle products available on the selected pump in a grid and drives the next step
 * after one is tapped. The arguments supply the station, the pump, a mileage flag and a preset
 * amount; for the other-payment type they also supply a payment token and redirect URL. A tap
 * opens LNG instruction videos until a stored preference marks them done; after that it opens the
 * external payment activity or the PIN-code or mileage screen. Activity results come back through
 * onActivityResult, which continues with card authorization, pump reservation or more
 * instructions. Presenter callbacks end in error dialogs or in the refuelling screen.
 */
package com.zenvoto.mobile_terminal.activities.screens.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.SaferPayActivity;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.fragments.select_vehicle.lng_instructions.InstructionsActivity;
import com.zenvoto.mobile_terminal.activities.fragments.mileage.MileageFragment;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeCallback;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeFragment;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingFragment;
import com.zenvoto.mobile_terminal.activities.selectpump.PaymentResultListener;

import app.ui.adapter.VehicleAdapter;
import app.api.request.CardAuthorizer;
import app.api.request.PumpReservation;
import app.common.core.decorations.GridSpacingDecoration;
import app.common.core.decorations.PumpItemDecoration;
import app.model.ChargingStation;
import app.model.FuelProduct;
import app.model.Pump;
import app.model.VehicleItem;
import app.util.AlertDialogs;
import app.util.ErrorMessages;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSelectFragment extends androidx.fragment.app.Fragment implements PaymentResultListener,
        PinCodeCallback, VehicleAdapter.VehicleClickListener {

    private FragmentActivity hostActivity;

    /**
     * Read from the arguments in onCreateView; station and pump are also placed into the bundles
     * for every following screen.
     */
    private ChargingStation selectedStation;
    private Pump selectedPump;
    /**
     * Set only when the payment type is other payment, and forwarded unchanged to SaferPayActivity
     * by openSaferPay.
     */
    private String saferPayToken;
    private String redirectUrl;

    /**
     * The vehicle tapped last. It is kept across recreation through onSaveInstanceState, because
     * activity results that arrive later still need its vehicle id.
     */
    private VehicleItem selectedProduct;

    /**
     * elapsedRealtime timestamp of the last accepted onPumpChosen call, used to ignore repeat
     * calls within 1000 ms.
     */
    private long lastClickTime = 0;

    private AlertDialog lngPressureDialog;
    private AlertDialog reserveDialog;
    private AlertDialog errorDialog;
    /**
     * Both presenters are handed this fragment as their callback target; each is recreated on
     * demand where it is used, if null.
     */
    private CardAuthorizer reservePresenter;
    private PumpReservation transactionPresenter;
    private VehicleAdapter vehicleAdapter;

    private boolean requestMileage = false;
    /**
     * From the request_mileage argument; chooses MileageFragment instead of PinCodeFragment in
     * openVehicleStep.
     */
    private boolean mileageRequired = false;
    /**
     * Read from preferences; when true, onPumpSelected starts card authorization instead of
     * navigating.
     */
    private boolean isCarEWalletUser = false;
    /**
     * Preset amount from the pre_amount_selected argument (0 if absent), passed to the pump
     * reservation.
     */
    int preAmount;
    private boolean isOtherPayment;

    /**
     * These flags are static, so all instances share them and they keep their values after this
     * fragment is gone; isNavigating is only read in this class.
     */
    private static boolean paymentStarted;
    private static boolean awaitingPayment;
    private static boolean isNavigating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_select_vehicle, container, false);

        // The stored payment type is compared with OTHER_PAYMENT by enum name; the result decides
        // whether a tap goes to the external payment activity.
        isOtherPayment = PrefsUtils.getString(getContext(), "payment_type_value").equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());

        isCarEWalletUser = PrefsUtils.getBoolean(getContext(), "is_car_e_wallet_user");

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys leave the object fields null and the boolean and int at false and 0.
            selectedStation = (ChargingStation) bundle.getSerializable("selected_station");
            selectedPump = (Pump) bundle.getSerializable("selected_pump");
            mileageRequired = bundle.getBoolean("request_mileage");
            preAmount = bundle.getInt("pre_amount_selected");

            if (isOtherPayment) {
                saferPayToken = (String) bundle.getSerializable("saferpay_token");
                redirectUrl = (String) bundle.getSerializable("redirect_url");
            }
        }

        // Collects the vehicle mappings of every product on the pump into one list. Products
        // without mappings are skipped, and a vehicle mapped by two products appears twice.
        // Without a pump the grid is empty.
        ArrayList<VehicleItem> vehicles = new ArrayList<>();

        if (selectedPump != null) {
            for (FuelProduct fuel : selectedPump.getProducts()) {
                if (fuel.getVehicleProductMappings() != null) {
                    vehicles.addAll(fuel.getVehicleProductMappings());
                }
            }
        }

        RecyclerView vehiclesRecycler = v.findViewById(R.id.vehicles_grid_rv);
        if (vehiclesRecycler != null) {

            // The column count comes from an integer resource. One column gets the pump list
            // decoration; more columns get uniform grid spacing taken from a dimension resource.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), this.getResources().getInteger(R.integer.pumps_columns));
            vehiclesRecycler.setLayoutManager(gridLayoutManager);
            vehiclesRecycler.setHasFixedSize(true);

            if (this.getResources().getInteger(R.integer.pumps_columns) == 1) {
                vehiclesRecycler.addItemDecoration(new PumpItemDecoration(this.getContext()));
            }
            else {
                int singleElementSpacing = this.getResources().getDimensionPixelSize(R.dimen.spacing_in_pixels);
                vehiclesRecycler.addItemDecoration(new GridSpacingDecoration(singleElementSpacing));
            }

            // The adapter reports taps back through onVehicleClick.
            vehicleAdapter = new VehicleAdapter(this, vehicles);
            vehiclesRecycler.setAdapter(vehicleAdapter);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Created before the view exists so that authorization callbacks reach this fragment.
        reservePresenter = new CardAuthorizer(this, this.getContext());
        if (savedInstanceState != null) {
            // Restores the tapped vehicle so the payment and instruction results can still use it
            // after recreation.
            selectedProduct = (VehicleItem) savedInstanceState.getSerializable("vehicle_product");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("vehicle_product", selectedProduct);
    }

    @Override
    public void onVehicleClick(VehicleItem vehicle) {

        // Stored first, because every branch below eventually needs it, including results that
        // arrive in onActivityResult.
        selectedProduct = vehicle;

        // Instructions count as done only after the 2003 result sets this preference; until then
        // each tap starts the CHECK video, whose result returns as request 2002.
        if ( PrefsUtils.getBoolean(hostActivity, "is_instructed_for_lng")) {
            if (isOtherPayment) {
                openSaferPay(vehicle);
            } else {
                openVehicleStep(vehicle);
            }
        } else {
            openInstructions(vehicle, VehicleItem.VideoType.CHECK);
        }

    }

    /**
     * Starts payment first only when requestMileage is set and mileage is not required; otherwise
     * it sets awaitingPayment and navigates to the next input screen.
     */
    private void openVehicleStep(VehicleItem vehicle) {

        if ((requestMileage && !mileageRequired)) {
            startPayment(vehicle.getVehicleId());

        } else {
            awaitingPayment = true;
        }

        // awaitingPayment is static, so a value left by another instance also allows navigation
        // here.
        if ( awaitingPayment ) {
            if (!isNavigating) {
                // Navigation is skipped while the static isNavigating is set or when no host
                // exists; the host must also implement VisibilityListener and FragmentNavigator.
                if (hostActivity != null) {
                    ((VisibilityListener) hostActivity).hideLoading();
                    Fragment fragment;
                    FragmentNavigator navigator;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selected_station", selectedStation);
                    bundle.putSerializable("selected_pump", selectedPump);
                    bundle.putSerializable("vehicle_product", vehicle);

                    String tag;

                    // Without required mileage the PIN code screen follows; otherwise the mileage
                    // screen does. Both receive the station, the pump and the tapped vehicle.
                    if (!mileageRequired) {
                        fragment = new PinCodeFragment();
                        tag = "PIN_CODE_FRAGMENT";
                        fragment.setArguments(bundle);
                        navigator = (FragmentNavigator) hostActivity;
                    } else {
                        fragment = new MileageFragment();
                        tag = "MILEAGE_FRAGMENT";
                        fragment.setArguments(bundle);
                        navigator = (FragmentNavigator) hostActivity;
                    }

                    navigator.showFragment(fragment, tag);
                }
            }
        }
    }

    /**
     * Launches SaferPayActivity with the token and redirect URL from the arguments; its result
     * returns as request 8602. awaitingPayment is set even when there is no host.
     */
    private void openSaferPay(VehicleItem vehicle) {

        awaitingPayment = true;

        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();

            Bundle mArgs = new Bundle();
            mArgs.putSerializable("selected_station", selectedStation);
            mArgs.putSerializable("selected_pump", selectedPump);
            mArgs.putSerializable("saferpay_token", saferPayToken);
            mArgs.putSerializable("redirect_url", redirectUrl);

            Intent saferPayIntent = new Intent(hostActivity, SaferPayActivity.class);
            saferPayIntent.putExtras(mArgs);
            startActivityForResult(saferPayIntent, 8602);
            // Slides the payment screen up while this screen stays in place.
            hostActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

        } // end if
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For the payment activity result, only RESULT_CANCELED with a payment_status extra is
        // acted on; any other outcome only clears awaitingPayment.
        if (requestCode == 8602) { // Saferpay Result

            awaitingPayment = false;

            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {

                    String paymentState = data.getStringExtra("payment_status");

                    if (paymentState != null) {

                        // On success, loading is shown and the card is authorized for the stored
                        // vehicle. selectedProduct must be non-null here, which onVehicleClick or
                        // restored state guarantees.
                        if (paymentState.equals("success")) {
                            if (hostActivity != null) {
                                ((VisibilityListener) hostActivity).showLoading();
                            }
                            if (reservePresenter == null) {
                                reservePresenter = new CardAuthorizer(this, getContext());
                            }
                            reservePresenter.authorizeCard(null, -999, false, selectedProduct.getVehicleId());

                        } else if (paymentState.equals("cancel")) {

                            // On cancel, the fragment in the detail container is removed.
                            // commitAllowingStateLoss lets the removal go through even if state
                            // was already saved, instead of throwing.
                            FragmentManager fm = getFragmentManager();
                            if (fm != null) {
                                // Remove Fragment - detail_fragment
                                Fragment detailedFragment = fm.findFragmentById(R.id.detail_fragment_container);

                                if (detailedFragment != null) {
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    transaction.remove(detailedFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (requestCode == 2002) { // Instruction Activity Result pressure bigger or smaller dialog

            // The CHECK video returned (any result code). The image dialog asks whether the
            // pressure is bigger or smaller, and each button opens the matching video, whose
            // result returns as 2003.
            lngPressureDialog = AlertDialogs.createImageButtonDialog(
                    hostActivity,
                    getString(R.string.lng_pressure_dialog_title),
                    getString(R.string.lng_pressure_dialog_body),
                    R.drawable.pressure_bigger,
                    view -> {
                        lngPressureDialog.dismiss();
                        openInstructions(selectedProduct, VehicleItem.VideoType.BIGGER);
                    },
                    R.drawable.pressure_smaller,
                    view -> {
                        lngPressureDialog.dismiss();
                        openInstructions(selectedProduct, VehicleItem.VideoType.SMALLER);
                    });

            lngPressureDialog.show();

        } else if (requestCode == 2003) { // Instruction Activity Result

            // A BIGGER or SMALLER video finished. Instruction is marked done so later taps skip
            // the videos, then the pump is reserved.
            PrefsUtils.saveBoolean(hostActivity, "is_instructed_for_lng", true);
            onPumpChosen(selectedPump);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts card authorization for the given vehicle; the outcome arrives through this fragment's
     * callbacks, such as onPaymentStarted or onReserveFailed.
     */
    private void startPayment(String vehicleId) {
        if (reservePresenter == null) {
            reservePresenter = new CardAuthorizer(this, this.getContext());
        }
        reservePresenter.authorizeCard("", -1, false, vehicleId);
    }

    @Override
    public void onFavoriteStatusChanged(String message) {

    }

    /**
     * Called when authorization needs the external payment step. The pump is stored as JSON under
     * selected_pump, which onTransactionGuid reads back when its field is null, and then
     * SaferPayActivity is launched as request 8602.
     */
    @Override
    public void onPaymentStarted(ChargingStation selectedStation, Pump selectedPump, String saferpayToken, String redirectUrl) {

        paymentStarted = true;

        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();

            Bundle mArgs = new Bundle();
            mArgs.putSerializable("selected_station", selectedStation);
            mArgs.putSerializable("selected_pump", selectedPump);
            mArgs.putSerializable("saferpay_token", saferpayToken);
            mArgs.putSerializable("redirect_url", redirectUrl);

            String selectedPumpString = new Gson().toJson(selectedPump);
            PrefsUtils.saveString(this.getContext(), "selected_pump", selectedPumpString);

            Intent saferPayIntent = new Intent(hostActivity, SaferPayActivity.class);
            saferPayIntent.putExtras(mArgs);
            startActivityForResult(saferPayIntent, 8602);
            hostActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

        } // end if
    }

    @Override
    public void onPumpSelected(ChargingStation selectedStation, Pump selectedPump, boolean requestMileage) {

        // Authorization runs first when the mileage flag was set but is not requested for this
        // pump, or for car e-wallet users. paymentStarted then stays false, so no navigation
        // happens below.
        if ((this.requestMileage && !requestMileage) || isCarEWalletUser) {
            paymentStarted = false;
            startPayment("");

        } else {
            paymentStarted = true;
        }

        if (paymentStarted) {

            if (!isNavigating) {
                if (hostActivity != null) {
                    ((VisibilityListener) hostActivity).hideLoading();
                    Fragment fragment;
                    FragmentNavigator navigator;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selected_station", selectedStation);
                    bundle.putSerializable("selected_pump", selectedPump);
                    // The flag is boxed into a serializable Boolean under request_mileage for the
                    // next screen.
                    bundle.putSerializable("request_mileage", requestMileage);

                    // Persisted so that later steps can rebuild the pump when their own copy is
                    // missing.
                    String selectedPumpString = new Gson().toJson(selectedPump);
                    PrefsUtils.saveString(this.getContext(), "selected_pump", selectedPumpString);

                    String tag;

                    // No mileage request goes straight to PIN entry; otherwise the mileage screen
                    // comes first.
                    if (!requestMileage) {
                        fragment = new PinCodeFragment();
                        tag = "PIN_CODE_FRAGMENT";
                        fragment.setArguments(bundle);
                        navigator = (FragmentNavigator) hostActivity;
                    } else {
                        fragment = new MileageFragment();
                        tag = "MILEAGE_FRAGMENT";
                        fragment.setArguments(bundle);
                        navigator = (FragmentNavigator) hostActivity;
                    }

                    navigator.showFragment(fragment, tag);
                }
            }
        }
    }

    @Override
    public void onDismissed() {
        // Nothing to do here
    }

    /**
     * The video type picks the request code: CHECK returns as 2002, and BIGGER or SMALLER as 2003,
     * which routes the result in onActivityResult. Requires a non-null host activity.
     */
    private void openInstructions(VehicleItem vehicle, VehicleItem.VideoType videoType) {
        Intent aIntent = new Intent(hostActivity.getApplicationContext(), InstructionsActivity.class);
        Bundle videoBundle = new Bundle();
        videoBundle.putSerializable("selected_station", selectedStation);
        videoBundle.putSerializable("vehicle_product", vehicle);
        videoBundle.putSerializable("video_type", videoType);
        aIntent.putExtras(videoBundle);
        startActivityForResult(aIntent, videoType.equals(VehicleItem.VideoType.CHECK) ? 2002 : 2003);
    }

    private void onPumpChosen(Pump selectedPump) {

        // Debounce: with a previous call at 4500 ms, a call at 5200 ms has a difference of 700 and
        // returns without doing anything.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).showLoading();
        }

        Gson gson = new Gson();
        // Serializes the field, not the parameter; the only caller passes the field, so both refer
        // to the same pump.
        String pumpString = gson.toJson(this.selectedPump);

        PrefsUtils.saveString(this.getContext(), "selected_pump", pumpString);

        if (transactionPresenter == null) {
            transactionPresenter = new PumpReservation(this, this.getContext());
        }
        // Reserves the pump at the station using the preset amount from the arguments.
        transactionPresenter.reservePump(selectedStation, preAmount, selectedPump);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is added to its activity.
        return this.isAdded();
    }

    @Override
    public void showTransactionError(String error, Boolean isPlainText) {

        // The dialog is shown only while attached, but loading is hidden whenever a host exists.
        if ((hostActivity != null) && this.isAdded()) {

            String transactionAbortedTitle = this.getResources().getString(R.string.transaction_aborted_title);
            String errorMessage = error;

            // Structured errors are JSON with an integer Code, and unparsable JSON falls back to
            // -999. For example, {"Code":1017} or Code 117 switches the title to the
            // card-authorization failure title; the message text comes from ErrorMessages for that
            // code.
            if (!isPlainText) {
                int errorCode;

                try {
                    JSONObject json = new JSONObject(error);
                    errorCode = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = -999;
                }

                if (errorCode == 1017 || errorCode == 117) {
                    transactionAbortedTitle = this.getResources().getString(R.string.message_title_fail_authorize_card);
                }

                errorMessage = ErrorMessages.getErrorMessage(errorCode, getContext());
            }

            if (hostActivity != null) {
                errorDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        transactionAbortedTitle,
                        errorMessage,
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> errorDialog.dismiss(),
                        null,
                        null);
                errorDialog.show();
            }

        }
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
    }

    @Override
    public void onReserveFailed(String error, Boolean isPlainText) {

        // Both conditions are always evaluated here; the dialog appears only when a host exists
        // and the fragment is attached.
        if ((hostActivity != null) & (this.isAdded())) {

            // Cleared so that a later pump selection does not see a started payment.
            paymentStarted = false;

            String reservePumpFailed = hostActivity.getResources().getText(R.string.message_title_fail_reserve_pump).toString();
            String errorMessage = error;

            if (!isPlainText) {
                int errorCode;

                try {
                    JSONObject json = new JSONObject(error);
                    errorCode = json.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = -999;
                }

                // Code 1020 replaces the reservation failure title with the transaction aborted
                // title; any other code keeps it.
                if (errorCode == 1020) {
                    reservePumpFailed = this.getResources().getString(R.string.transaction_aborted_title);
                }

                errorMessage = ErrorMessages.getErrorMessage(errorCode, getContext());

            }

            if (hostActivity != null) {
                reserveDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        reservePumpFailed,
                        errorMessage,
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> reserveDialog.dismiss(),
                        null,
                        null);
                reserveDialog.show();
            }
        }
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }
    }

    /**
     * Prefers the in-memory station and pump and falls back to the JSON stored in preferences when
     * a field is null, as after recreation without arguments.
     */
    @Override
    public void onTransactionGuid(String transactionGuid, boolean saveTransaction) {

        ChargingStation selectedStationBeforeTransaction = this.selectedStation;
        Pump selectedPumpBeforeTransaction = this.selectedPump;

        if (selectedStationBeforeTransaction == null) {
            Gson gson = new Gson();
            selectedStationBeforeTransaction = gson.fromJson(PrefsUtils.getString(this.getContext(), "selected_station"), ChargingStation.class);
        }
        if (selectedPumpBeforeTransaction == null) {
            Gson gson = new Gson();
            selectedPumpBeforeTransaction = gson.fromJson(PrefsUtils.getString(this.getContext(), "selected_pump"), Pump.class);
        }

        // The transaction id is persisted only when the caller asks for it.
        if (saveTransaction) {
            PrefsUtils.saveString(this.getContext(), "m_transaction_guid", transactionGuid);
        }

        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).hideLoading();
        }

        // Replaces the main content with the refuelling screen unless the static isNavigating is
        // set; the back-stack entry lets Back return here.
        if (!isNavigating) {

            Bundle mArgs = new Bundle();
            mArgs.putSerializable("selected_station", selectedStationBeforeTransaction);
            mArgs.putSerializable("selected_pump", selectedPumpBeforeTransaction);
            mArgs.putString("transactionGuid", transactionGuid);

            RefuellingFragment refuellingFragment = new RefuellingFragment();
            refuellingFragment.setArguments(mArgs);

            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
            // The four animations cover entering, exiting, and the reverse pair used when popping
            // back.
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
            transaction.addToBackStack(null); // Add to BackStack
            transaction.commit();
        }

    }

}
