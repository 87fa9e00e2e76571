/*
 * Shows the pumps or charging points of one station and leads the user from a choice to a started
 * fueling or charging session. The station comes from the fragment arguments or, failing that,
 * from JSON in the preferences. Stations with protocol OICP or OCHP load their charging points
 * through ChargingApi into a vertical list. All other stations show their pumps in a grid. A pump
 * click leads, sometimes after LNG dialogs, to a PumpReservation request whose callbacks open the
 * PIN, mileage, vehicle or payment screens. A charging point click starts a remote session whose
 * callbacks open RefuellingFragment. The static flags and the preference keys selected_station,
 * selected_pump and m_transaction_guid carry a postponed step across a pause, so actionAfterResume
 * can finish it.
 */
package com.zenvoto.mobile_terminal.activities.selectpump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.PreAuthAmountActivity;
import com.zenvoto.mobile_terminal.activities.SaferPayActivity;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsCallback;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsFragment;
import com.zenvoto.mobile_terminal.activities.fragments.select_vehicle.lng_instructions.InstructionsActivity;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeCallback;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeFragment;
import com.zenvoto.mobile_terminal.activities.fragments.mileage.MileageFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationActionListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;
import com.zenvoto.mobile_terminal.activities.screens.vehicle.VehicleSelectFragment;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingFragment;

import app.api.request.CardAuthorizer;
import app.api.request.CardPaymentApi;
import app.api.request.ChargingApi;
import app.api.request.PumpReservation;
import app.model.CardsForUserResponse;
import app.model.ChargingPoint;
import app.model.ChargingStation;
import app.model.JsonResponse;
import app.model.Pump;
import app.model.PaymentCard;
import app.model.PaymentCardDto;
import app.model.RedirectResponse;
import app.model.SimpleResponse;
import app.model.VehicleItem;
import app.ui.adapter.ChargingPumpAdapter;
import app.ui.adapter.PumpAdapter;
import app.util.AlertDialogs;
import app.util.ErrorMessages;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.common.core.viewmodels.StationSelectionViewModel;
import app.common.core.decorations.GridSpacingDecoration;
import app.common.core.decorations.PumpItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows user to select connector.
 */
public class SelectPumpFragment extends Fragment implements PaymentResultListener, PinCodeCallback,
        PumpAdapter.PumpClickListener, FleetCardsCallback,
        StationActionListener, ChargingPumpAdapter.OnPumpClickListener {

    /**
     * Host activity, cached in onCreate. It is cast to VisibilityListener, FragmentNavigator and
     * ScreenView throughout, so the host must implement all three or the casts throw
     * ClassCastException.
     */
    private FragmentActivity activity;
    /**
     * Pre-authorization amount sent with each reservation. It starts as the station's value and is
     * replaced by the amount that PreAuthAmountActivity returns under request code 2001.
     */
    int preAuthAmount;
    /**
     * Static, so every instance shares them and they outlive a recreated fragment. onCreateView
     * resets the first two, and the reservation and payment callbacks set them. actionAfterResume
     * reads them to replay a navigation that could not run while isPaused was true.
     */
    private static boolean pendingNavigation, transactionPending, isPaused;
    /**
     * Public and static. Together with transactionPending it picks which branch actionAfterResume
     * takes, and each RefuellingFragment navigation clears it again.
     */
    public static boolean transactionFinished;
    /**
     * Dialogs are kept in fields so the click lambdas built in the same statement can dismiss
     * them. Each is reassigned whenever its situation comes up again.
     */
    private AlertDialog startChargingErrorDialog, confirmDialog, reservationErrorDialog, stationsErrorDialog,
            transactionErrorDialog, lngSecurityDialog, stationNotConfiguredDialog, cardDialog;
    /**
     * ignorePin mirrors the ignore_pin_flag preference, which onCardsLoaded rewrites from the
     * default fleet card. isPaymentOther records whether the stored payment type is OTHER_PAYMENT.
     */
    private boolean ignorePin, isCarEWallet, isPaymentOther;
    /**
     * Pumps of a fuel station. For OICP and OCHP stations the loaded charging points are appended
     * here as well.
     */
    private ArrayList<Pump> pumpList;
    /**
     * The list object handed to ChargingPumpAdapter in onCreateView. onChargingPointsLoaded
     * appends the loaded points to it.
     */
    private ArrayList<ChargingPoint> stationList;
    private PumpReservation reservationPresenter;
    /**
     * fleetCardId and defaultCardPlate are filled from the default fleet card in onCardsLoaded.
     * directId is the id passed to onEvseSelected, and it is forwarded to RefuellingFragment.
     */
    private String fleetCardId, defaultCardPlate, directId;
    private PumpAdapter pumpsAdapter;
    private ChargingPumpAdapter chargingPointAdapter;
    private ImageButton favoriteButton;
    private ChargingStation selectedStation;
    /**
     * The last clicked pump. For charging stations it holds a ChargingPoint, which the start
     * callbacks cast back to read its EVSE id.
     */
    private Pump selectedPump;
    private TextView preAuthInfoView, infoTextView;
    private CardAuthorizer preAuthPresenter;
    private ChargingApi startPresenter;

    /**
     * Elapsed-realtime stamp of the last call reservePump accepted, used to drop repeated clicks.
     */
    private long lastClickTime = 0;

    /**
     * Hide progress dialog and load the user's cards.
     */
    private void dismissProgress() {
        // Shows the loading indicator and requests the user's cards with this fragment as the
        // receiver. onCardsLoaded hides the indicator again and decides which card dialog to show.
        if (activity != null) {
            ((VisibilityListener) activity).showLoading();
        }

        CardPaymentApi.getCards(getContext(), this);
    }

    /**
     * Check if the selected station or the pump has changed and if so replace
     * all data in UI
     */
    private void observeStation() {

        // The provider is scoped to the activity, so any fragment that uses the same activity as
        // owner gets the same StationSelectionViewModel instance.
        ViewModelProvider viewModelStoreOwner = new ViewModelProvider(Objects.requireNonNull(activity));
        StationSelectionViewModel stationsViewModel = viewModelStoreOwner.get(StationSelectionViewModel.class);

        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed. LiveData also delivers its current value as soon as the observer is
        // registered.
        stationsViewModel.getSelectedStation().observe(
                getViewLifecycleOwner(),
                station -> {
                    // When the view model holds no station, the protocol check falls back to the
                    // station already shown. selectedStation must therefore be set before this
                    // observer can fire, and onCreateView assigns it before calling
                    // observeStation.
                    boolean isHubject = (station != null ? station : selectedStation).getProtocol().equals("OICP");

                    if (station != null) {
                        // Fuel stations (neither OICP nor OCHP) feed the pump grid, and charging
                        // stations feed the charging point list. This assumes the incoming station
                        // needs the same kind of adapter that onCreateView created for the first
                        // station.
                        if (!isHubject && !station.getProtocol().equals("OCHP")) {
                            selectedStation = station;
                            updateFavoriteIcon();
                            pumpsAdapter.setPumps(station.getPumps());
                        } else {
                            selectedStation = station;
                            updateFavoriteIcon();
                            chargingPointAdapter.setItems(station.getChargingPoints());
                        }
                        favoriteButton.setClickable(true);
                    } else {
                        // With no station the current list is emptied and the favorite button
                        // stays disabled until a station arrives.
                        if (!isHubject && !selectedStation.getProtocol().equals("OCHP")) {
                            pumpsAdapter.setPumps(null);
                        } else {
                            chargingPointAdapter.setItems(null);
                        }
                        favoriteButton.setClickable(false);
                    }
                });
    }

    /**
     * Reuses one CardAuthorizer, created lazily because onDestroyView clears it, with this
     * fragment passed as its listener.
     */
    private void startPreAuthRequest() {
        if (preAuthPresenter == null) {
            preAuthPresenter = new CardAuthorizer(this, (getContext()));
        }
        preAuthPresenter.authorizeCard("", -1, false, "");
    }

    /**
     * The icon always follows selectedStation's favorite flag, so callers change the flag before
     * calling this.
     */
    private void updateFavoriteIcon() {
        if (selectedStation.isFavorite()) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_filled));
        } else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
        }
    }

    /**
     * Called only for the OTHER_PAYMENT type when the station amount is not 0. It reveals the
     * pre-auth layout and formats the station's amount and currency into the pre_auth_amount_info
     * string.
     */
    private void showPreAuthInfo(View view) {

        view.findViewById(R.id.pre_auth_layout).setVisibility(View.VISIBLE);

        String msg = String.format(getResources().getString(R.string.pre_auth_amount_info), selectedStation.getPreAuthAmount(), selectedStation.getCurrency());

        preAuthInfoView.setText(msg);

        // The change button opens PreAuthAmountActivity seeded with the station's amount and
        // currency, not with a previously changed preAuthAmount. Its answer comes back to
        // onActivityResult under request code 2001.
        view.findViewById(R.id.change_pre_auth_btn).setOnClickListener(view1 -> {

            Intent intent = new Intent(activity, PreAuthAmountActivity.class);
            intent.putExtra("pre_auth_amount", selectedStation.getPreAuthAmount());
            intent.putExtra("pre_auth_currency", selectedStation.getCurrency());

            startActivityForResult(intent, 2001);
        });
    }

    /**
     * Builds the screen only when onCreate found an activity. It resets the shared flags, resolves
     * the station, wires the favorite button and the list, then registers the station observer.
     * Cards are loaded at the end unless the payment type is OTHER_PAYMENT.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_select_pump, container, false);

        if (activity != null) {

            // Flags left from an earlier visit are cleared, so actionAfterResume does not replay a
            // stale navigation when this new view resumes.
            pendingNavigation = false;
            transactionPending = false;
            transactionFinished = false;
            ignorePin = PrefsUtils.getBoolean(getContext(), "ignore_pin_flag");
            isCarEWallet = PrefsUtils.getBoolean(getContext(), "is_car_e_wallet_user");
            // isPaymentOther decides, at the end of this method, whether the user's cards are
            // loaded.
            isPaymentOther = PrefsUtils.getString(getContext(), "payment_type_value").equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());

            infoTextView = root.findViewById(R.id.select_pump_info_tv);

            Bundle args = getArguments();
            ChargingStation station = null;
            stationList = new ArrayList<>();
            pumpList = new ArrayList<>();

            if (args != null) {
                // A station in the arguments takes precedence over the one stored in the
                // preferences.
                station = (ChargingStation) args.getSerializable("selected_station");
            }

            if (station != null) {

                // Charging stations have no pump list up front. Their charging points are fetched
                // by guid and arrive in onChargingPointsLoaded or onChargingPointsFailed, and the
                // loading indicator stays up meanwhile. Only fuel stations are written to
                // selected_station by this method.
                if (station.getProtocol().equals("OICP") || station.getProtocol().equals("OCHP")) {

                    if (startPresenter == null) {
                        startPresenter = new ChargingApi(this, activity);
                    }
                    startPresenter.getChargingPoints(station.getGuid());
                    infoTextView.setText(getResources().getString(R.string.select_charging_point_info));
                    ((VisibilityListener) activity).showLoading();

                } else {
                    pumpList = station.getPumps();

                    // Saved as JSON under selected_station so that onTransactionGuid and
                    // actionAfterResume can rebuild the station from the preferences.
                    String stationStr = new com.google.gson.Gson().toJson(station);
                    PrefsUtils.saveString(getContext(), "selected_station", stationStr);
                }

            } else { // The selected station is stored as a String in the preferences.
                // This path requires a station saved earlier under selected_station, because its
                // pumps are read straight from the restored object.
                station = new com.google.gson.Gson().fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);
                pumpList = station.getPumps();
            }

            selectedStation = station;
            // The favorite button belongs to the activity's layout, not this fragment's, which is
            // why onDestroyView hides it again.
            favoriteButton = activity.findViewById(R.id.add_to_favorites_button);

            if (favoriteButton != null) {

                favoriteButton.setVisibility(View.VISIBLE);
                updateFavoriteIcon();
                favoriteButton.setClickable(true);
                // The toggle is optimistic: the flag and the icon flip at once, and the stations
                // kept in the preferences are cleared. The button stays disabled until
                // onFavoriteStatusChanged sets the icon from the answer, or until onDismissed
                // re-enables it.
                favoriteButton.setOnClickListener(view -> {
                    if (reservationPresenter == null) {
                        reservationPresenter = new PumpReservation(this, getContext());
                    }
                    reservationPresenter.changeFavoriteStatus(selectedStation.getGuid());
                    favoriteButton.setClickable(false);
                    selectedStation.setFavorite(!selectedStation.isFavorite());
                    updateFavoriteIcon();
                    PrefsUtils.clearStations(getContext());
                });
            }

            RecyclerView gridRv = root.findViewById(R.id.pumps_grid_rv);

            if (gridRv != null) {

                // The layout follows the protocol decided above. Charging points get a vertical
                // list over stationList; all other stations get a grid whose column count comes
                // from the pumps_columns resource.
                if (station.getProtocol().equals("OICP") || station.getProtocol().equals("OCHP")) {
                    gridRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    gridRv.setHasFixedSize(true);
                    chargingPointAdapter = new ChargingPumpAdapter(getContext(), SelectPumpFragment.this, stationList);
                    gridRv.setAdapter(chargingPointAdapter);

                } else {

                    gridRv.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.pumps_columns)));
                    gridRv.setHasFixedSize(true);

                    // A single column uses PumpItemDecoration. More columns get a
                    // GridSpacingDecoration built from the spacing_in_pixels dimension, converted
                    // to pixels.
                    if (getResources().getInteger(R.integer.pumps_columns) == 1) {
                        gridRv.addItemDecoration(new PumpItemDecoration(getContext()));
                    } else {
                        int spanCount = getResources().getDimensionPixelSize(R.dimen.spacing_in_pixels);
                        gridRv.addItemDecoration(new GridSpacingDecoration(spanCount));
                    }

                    pumpsAdapter = new PumpAdapter(this, pumpList);
                    gridRv.setAdapter(pumpsAdapter);
                }
            }

            // Registered only after both the station and the adapter exist, because the observer
            // reads selectedStation and writes to an adapter.
            observeStation();

            preAuthInfoView = root.findViewById(R.id.pre_auth_amount_info);
            // The pre-auth text is shown only for OTHER_PAYMENT. For example, a station amount of
            // 0 keeps the pre-auth layout hidden even for that payment type.
            preAuthAmount = selectedStation.getPreAuthAmount();

            if (PrefsUtils.getString((getContext()), "payment_type_value")
                    .equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name())) {

                if (preAuthAmount != 0)
                    showPreAuthInfo(root);
            }
        }

        // This local lookup shadows the field of the same name. For an e-wallet user it replaces
        // whatever text was set above, including the charging point hint.
        TextView infoTextView = root.findViewById(R.id.select_pump_info_tv);

        if (isCarEWallet) {
            infoTextView.setText(R.string.is_car_e_wallet_info);
        }

        // Cards are loaded only when the payment type is not OTHER_PAYMENT.
        if (!isPaymentOther)
            dismissProgress();

        return root;
    }

    /**
     * This screen takes no action for these card callbacks of the implemented interfaces.
     */
    @Override
    public void onAliasInserted(RedirectResponse redirectResponse, JsonResponse jsonResponse) {

    }

    @Override
    public void onCardAssertResult(SimpleResponse simpleResponse, JsonResponse jsonResponse) {

    }

    @Override
    public void onCardAssertFinished(SimpleResponse simpleResponse, JsonResponse jsonResponse) {

    }

    /**
     * Handles three request codes: 8602 from SaferPayActivity, 2001 from PreAuthAmountActivity and
     * 2002 from InstructionsActivity. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 8602) {

            // The payment screen has returned, so the pending navigation set in onPaymentStarted
            // is cleared before anything else.
            pendingNavigation = false;

            // The payment_status extra is read only when the result code is RESULT_CANCELED and
            // data is present. Any other combination, or a missing status, returns without further
            // action.
            if (resultCode != Activity.RESULT_CANCELED || data == null) {
                return;
            } else {
                String result = data.getStringExtra("payment_status");
                if (result == null) {
                    return;
                }

                // A success status marks the transaction finished. It then sends a second card
                // authorization with null and -999, and shows the loading indicator while it runs.
                if (result.equals("success")) {
                    transactionPending = false;
                    transactionFinished = true;

                    if (activity != null) {
                        ((VisibilityListener) activity).showLoading();
                    }
                    if (preAuthPresenter == null) {
                        preAuthPresenter = new CardAuthorizer(this, getContext());
                    }
                    preAuthPresenter.authorizeCard(null, -999, false, "");

                } else if (result.equals("cancel")) {

                    // A cancel status removes whatever fragment sits in detail_fragment_container.
                    // commitAllowingStateLoss lets the commit go through even if the activity has
                    // already saved its state, which can be the case while a result is being
                    // delivered.
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        Fragment f = fm.findFragmentById(R.id.detail_fragment_container);

                        if (f != null) {
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(f);
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }
        } else if (requestCode == 2001) {
            // The same result-code gate applies here. The new amount, 0 when the extra is missing,
            // replaces preAuthAmount and the shown text, and later reservations use it.
            if (resultCode != Activity.RESULT_CANCELED || data == null) {
                return;
            } else {
                preAuthAmount = data.getIntExtra("new_amount", 0);
                String updatedMsg = String.format(getResources().getString(R.string.pre_auth_amount_info), preAuthAmount, selectedStation.getCurrency());
                preAuthInfoView.setText(updatedMsg);
            }
        } else if (requestCode == 2002) {

            // The instructions screen returns here whatever its result code. The flow continues to
            // vehicle selection with the station, the pump and the current pre-auth amount.
            Bundle b = new Bundle();
            b.putSerializable("selected_station", selectedStation);
            b.putSerializable("selected_pump", selectedPump);
            b.putInt("pre_amount_selected", preAuthAmount);

            Fragment vehicleSelectFragment = new VehicleSelectFragment();
            vehicleSelectFragment.setArguments(b);
            ((FragmentNavigator) activity).showFragment(vehicleSelectFragment, "SELECT_VEHICLE_FRAGMENT");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDefaultCardSet(SimpleResponse response, JsonResponse result) {

    }

    /**
     * Takes the first fleet card flagged as default. Its PIN and mileage requirements are written
     * to the preferences, where onPumpSelected and actionAfterResume read them later.
     */
    @Override
    public void onCardsLoaded(CardsForUserResponse cardsForUserResponse, JsonResponse result) {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        defaultCardPlate = null;
        fleetCardId = null;

        if (cardsForUserResponse != null) {
            for (PaymentCardDto fleetCard : cardsForUserResponse.getFleetCards()) {

                if (fleetCard.isDefault()) {
                    defaultCardPlate = fleetCard.getVehicleLicensePlate();
                    fleetCardId = fleetCard.getNumber();
                    // ignorePin is the inverse of the card's request-PIN flag. For example, a card
                    // that requests a PIN gives ignorePin false, which leads to the PIN screen.
                    ignorePin = !fleetCard.getRequestPin();
                    boolean requestMileage = fleetCard.getRequestMileage();

                    PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", ignorePin);
                    PrefsUtils.saveBoolean(getContext(), "request_mileage", requestMileage);

                    break;
                }
            }
        }

        // With exactly one fleet card no dialog appears. Otherwise the dialog depends on the
        // default card: its plate if it has one, a prompt to choose a card if there is none, or
        // its number if it has no plate. For example, a null response or zero cards leave
        // fleetCardId null and give the choose-a-card dialog.
        if (cardsForUserResponse != null && cardsForUserResponse.getFleetCards().size() == 1) {
            return;
        } else if (defaultCardPlate != null) {
            // Confirm only closes the dialog. Switch opens FleetCardsFragment in set-default mode
            // and checks menu item 3. Cancel goes back to the station tabs.
            cardDialog = AlertDialogs.createThreeButtonDialog(activity, getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.default_fuel_card_body), defaultCardPlate,
                    getResources().getString(R.string.confirm_text), view -> cardDialog.dismiss(),
                    getString(R.string.default_fuel_card_dialog_switch),
                    view -> {

                        Fragment cardsFragment = new FleetCardsFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("set_default_fleet_card", true);
                        b.putBoolean("enable_back_button", true);
                        // Only this variant tells FleetCardsFragment which screen it came from.
                        b.putString("fragment_name", "SELECT_PUMP_FRAGMENT");

                        cardsFragment.setArguments(b);
                        ((FragmentNavigator) activity).showFragment(cardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView) activity).setMenuItemChecked(3, true);
                        cardDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    view -> {

                        Fragment stationsListFragment = new StationTabsFragment();
                        ((FragmentNavigator) activity).showFragment(stationsListFragment, "STATIONS_VIEW_TABS_FRAGMENT");
                        cardDialog.dismiss();
                    }
            );

        } else if (fleetCardId == null) {
            // The choose-card button opens FleetCardsFragment in set-default mode, and cancel goes
            // back to the station tabs.
            cardDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.no_default_card_dialog_body), getString(R.string.no_default_card_dialog_select_card),
                    view -> {

                        Fragment cardsFragment = new FleetCardsFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("set_default_fleet_card", true);
                        b.putBoolean("enable_back_button", true);

                        cardsFragment.setArguments(b);
                        ((FragmentNavigator) activity).showFragment(cardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView) activity).setMenuItemChecked(3, true);
                        cardDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    view -> {

                        Fragment stationsListFragment = new StationTabsFragment();
                        ((FragmentNavigator) activity).showFragment(stationsListFragment, "STATIONS_VIEW_TABS_FRAGMENT");
                        cardDialog.dismiss();
                    }
            );

        } else {

            // Same three buttons as the plate variant, but the card number is shown and no
            // fragment_name is passed.
            cardDialog = AlertDialogs.createThreeButtonDialog(activity, getResources().getString(R.string.fleet_card_type_text),
                    getString(R.string.default_fuel_card_body), fleetCardId,
                    getResources().getString(R.string.confirm_text), view -> cardDialog.dismiss(),
                    getString(R.string.default_fuel_card_dialog_switch),
                    view -> {

                        Fragment cardsFragment = new FleetCardsFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("set_default_fleet_card", true);
                        b.putBoolean("enable_back_button", true);

                        cardsFragment.setArguments(b);
                        ((FragmentNavigator) activity).showFragment(cardsFragment, "CARDS_FRAGMENT");
                        ((ScreenView) activity).setMenuItemChecked(3, true);
                        cardDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    view -> {

                        Fragment stationsListFragment = new StationTabsFragment();
                        ((FragmentNavigator) activity).showFragment(stationsListFragment, "STATIONS_VIEW_TABS_FRAGMENT");
                        cardDialog.dismiss();
                    }
            );
        }

        // Every branch that reaches this line has assigned cardDialog, so one dialog is shown per
        // cards response.
        cardDialog.show();
    }

    @Override
    public void onCardDeleted(JsonResponse result) {

    }

    /**
     * Stores the point as selectedPump for the start callbacks, then asks for confirmation. For
     * OICP or Hubject stations, Yes starts a remote session by station guid and EVSE id; this
     * class handles that path in onRemoteStartSucceeded and onRemoteStartFailed. For OCHP
     * stations, Yes first selects the EVSE, handled in onEvseSelected and onEvseSelectFailed. Any
     * other protocol shows nothing.
     */
    @Override
    public void onPumpClick(ChargingPoint chargingPoint) {

        selectedPump = chargingPoint;

        if (selectedStation.getProtocol().equals("OICP") || selectedStation.getProtocol().equals("Hubject")) {
            confirmDialog = AlertDialogs.createTwoButtonDialog(activity, activity.getResources().getString(R.string.confirm_text),
                    activity.getResources().getString(R.string.confirm_charging_point_selection_body),
                    activity.getResources().getString(R.string.yes_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                            // The loading indicator shown next stays up until one of the start
                            // callbacks hides it.
                            startPresenter.authorizeRemoteStart(selectedStation.getGuid(), chargingPoint.getEvseId());

                            if (activity != null) {
                                ((VisibilityListener) activity).showLoading();
                            }
                        }
                    },
                    activity.getResources().getString(R.string.no_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                        }
                    });
            confirmDialog.show();

        } else if (selectedStation.getProtocol().equals("OCHP")) {
            confirmDialog = AlertDialogs.createTwoButtonDialog(activity, activity.getResources().getString(R.string.confirm_text),
                    activity.getResources().getString(R.string.confirm_charging_point_selection_body),
                    activity.getResources().getString(R.string.yes_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                            startPresenter.selectEvse(chargingPoint.getEvseId());


                            if (activity != null) {
                                ((VisibilityListener) activity).showLoading();
                            }
                        }
                    },
                    activity.getResources().getString(R.string.no_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                        }
                    });
            confirmDialog.show();
        }
    }

    /**
     * Branches on the pump identifier. OICP confirms and then starts remotely. Any identifier
     * other than LNG reserves at once. LNG must pass a configuration check and a safety dialog
     * first.
     */
    @Override
    public void onPumpClick(final Pump pump) {
        selectedPump = pump;
        if (pump.getPumpIdentifier().equals("OICP")) {

            confirmDialog = AlertDialogs.createTwoButtonDialog(activity, activity.getResources().getString(R.string.confirm_text),
                    activity.getResources().getString(R.string.confirm_charging_point_selection_body),
                    activity.getResources().getString(R.string.yes_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                            // The cast requires that a pump with identifier OICP is in fact a
                            // ChargingPoint.
                            startPresenter.authorizeRemoteStart(selectedStation.getGuid(), ((ChargingPoint) pump).getEvseId());


                            if (activity != null) {
                                ((VisibilityListener) activity).showLoading();
                            }
                        }
                    },
                    activity.getResources().getString(R.string.no_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            confirmDialog.dismiss();
                        }
                    });
            confirmDialog.show();

        } else if (!pump.getPumpIdentifier().equals("LNG")) { // Any pump other than LNG

            // For non-LNG pumps the is_instructed_for_lng flag is set to true before the
            // reservation, with no dialog.
            PrefsUtils.saveBoolean(activity, "is_instructed_for_lng", true);

            reservePump(pump);

            return;

        } else { // For LNG
            // Only the first product and its first vehicle mapping are checked, and
            // openInstructions later passes on that same mapping. For example, a null or empty
            // mapping list, or an empty product id, stops here with the not-configured dialog.
            if (pump.getProducts().get(0).getVehicleProductMappings() == null
                    || pump.getProducts().get(0).getVehicleProductMappings().isEmpty()
                    || pump.getProducts().get(0).getVehicleProductMappings().get(0).getProductId().isEmpty()) {

                // The station has no vehicle product configured for this pump.
                stationNotConfiguredDialog = AlertDialogs.createTwoButtonDialog(activity, getString(R.string.station_not_configured), getString(R.string.station_not_configured_body),
                        activity.getResources().getString(R.string.ok_text),
                        view -> stationNotConfiguredDialog.dismiss(),
                        null,
                        null);
                stationNotConfiguredDialog.show();

                return;
            }
            // Give security notice and ask user to watch instructions if they have not.
            lngSecurityDialog = AlertDialogs.createTwoButtonDialog(activity, getString(R.string.lng_security_title), getString(R.string.lng_security_message),
                    activity.getResources().getString(R.string.yes_text),
                    view -> {
                        // Yes stores the instructed flag as true and reserves the pump.
                        lngSecurityDialog.dismiss();
                        PrefsUtils.saveBoolean(activity, "is_instructed_for_lng", true);
                        reservePump(pump);
                    },
                    activity.getResources().getString(R.string.no_text),
                    view -> {
                        // No stores the flag as false and opens the instructions. Their result
                        // under request code 2002 leads to vehicle selection without any
                        // reservation from this screen.
                        lngSecurityDialog.dismiss();
                        PrefsUtils.saveBoolean(activity, "is_instructed_for_lng", false);
                        openInstructions(pump);
                    });
            lngSecurityDialog.show();
        }
    }

    /**
     * Passes the station, the vehicle product mapping checked in onPumpClick and the GENERAL video
     * type. The application context is used only to build the intent.
     */
    public void openInstructions(Pump pump) {

        Intent intent = new Intent(activity.getApplicationContext(), InstructionsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("selected_station", selectedStation);
        // First vehicle product mapping of the pump's first product
        b.putSerializable("vehicle_product", (Serializable) pump.getProducts().get(0).getVehicleProductMappings().get(0));
        b.putSerializable("video_type", VehicleItem.VideoType.GENERAL);

        intent.putExtras(b);
        // Started for a result, so onActivityResult can continue under request code 2002.
        startActivityForResult(intent, 2002);
    }

    /**
     * Sets pendingNavigation together with transactionFinished true, and neither branch of
     * actionAfterResume acts on that pairing. onActivityResult clears pendingNavigation once the
     * payment screen returns.
     */
    @Override
    public void onPaymentStarted(final ChargingStation station, final Pump pump, final String saferPayToken, final String redirectUrl) {

        pendingNavigation = true;
        transactionPending = false;
        transactionFinished = true;

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();


            Bundle b = new Bundle();
            b.putSerializable("selected_station", station);
            b.putSerializable("selected_pump", pump);
            b.putSerializable("saferpay_token", saferPayToken);
            b.putSerializable("redirect_url", redirectUrl);

            // The pump is saved as JSON under selected_pump, so later steps can rebuild it from
            // the preferences.
            String pumpStr = new com.google.gson.Gson().toJson(pump);

            PrefsUtils.saveString(getContext(), "selected_pump", pumpStr);
            Fragment f;

            // LNG pumps go to vehicle selection with the payment token and redirect URL in the
            // arguments. All other pumps open SaferPayActivity for request code 8602, which slides
            // in from below.
            if (pump.getPumpIdentifier().equals("LNG")) {
                f = new VehicleSelectFragment();
                f.setArguments(b);
                ((FragmentNavigator) activity).showFragment(f, "SELECT_VEHICLE_FRAGMENT");
            } else {

                Intent intent = new Intent(activity, SaferPayActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 8602);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            }
        }
    }

    /**
     * Chooses between the no-PIN path and the PIN or mileage screens. isNoPin is true when the PIN
     * is ignored and no mileage is asked, or for an e-wallet user. For example, ignorePin true
     * with requestMileage true still leads to MileageFragment for a non-LNG pump.
     */
    @Override
    public void onPumpSelected(final ChargingStation station, final Pump pump, boolean requestMileage) {

        transactionPending = false;
        transactionFinished = false;
        ignorePin = PrefsUtils.getBoolean(getContext(), "ignore_pin_flag");
        boolean isNoPin = (ignorePin && !requestMileage) || isCarEWallet;

        // The no-PIN path only starts a pre-authorization and leaves pendingNavigation as it was.
        // The block below then navigates only if the flag was already set.
        if (isNoPin)
            startPreAuthRequest();
        else
            pendingNavigation = true;

        // While the fragment is paused nothing is shown, and pendingNavigation stays true.
        // actionAfterResume then replays the step with the station and pump read from the
        // preferences.
        if (pendingNavigation && !isPaused) {

            if (activity != null) {
                ((VisibilityListener) activity).hideLoading();
                Bundle b = new Bundle();
                b.putSerializable("selected_station", station);
                b.putSerializable("selected_pump", pump);
                b.putSerializable("request_mileage", requestMileage);

                String pumpStr = new com.google.gson.Gson().toJson(pump);
                PrefsUtils.saveString(getContext(), "selected_pump", pumpStr);

                Fragment f;
                // LNG pumps need a vehicle first. Other pumps go to the PIN screen, or to the
                // mileage screen when the card asks for mileage.
                if (pump.getPumpIdentifier().equals("LNG")) {
                    f = new VehicleSelectFragment();
                    f.setArguments(b);
                    ((FragmentNavigator) activity).showFragment(f, "SELECT_VEHICLE_FRAGMENT");
                } else {

                    if (!requestMileage) {
                        f = new PinCodeFragment();
                        f.setArguments(b);
                        ((FragmentNavigator) activity).showFragment(f, "PIN_CODE_FRAGMENT");
                    } else {
                        f = new MileageFragment();
                        f.setArguments(b);
                        ((FragmentNavigator) activity).showFragment(f, "MILEAGE_FRAGMENT");
                    }
                }
            }
        }
    }

    /**
     * Makes a reservation request for the given pump at the selected station.
     * Clicks within one second of the previous one are ignored.
     *
     * @param pump the pump to reserve
     */
    public void reservePump(final Pump pump) {

        // elapsedRealtime is monotonic, so wall-clock changes cannot open or close the window. For
        // example, after an accepted call at 5000 ms, a call at 5600 ms is dropped and one at 6100
        // ms goes through. Dropped calls do not move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (activity != null) {
            ((VisibilityListener) activity).showLoading();
        }

        // Saves selectedPump rather than the argument. Every click handler that calls this method
        // sets selectedPump to the same pump first.
        String pumpStr = new com.google.gson.Gson().toJson(selectedPump);
        PrefsUtils.saveString(getContext(), "selected_pump", pumpStr);

        if (reservationPresenter == null) {
            reservationPresenter = new PumpReservation(this, getContext());
        }

        // The reservation carries the current preAuthAmount, including an amount changed under
        // request code 2001.
        reservationPresenter.reservePump(selectedStation, preAuthAmount, pump);
    }


    /**
     * The answer overrides the optimistic toggle. Only FAVORITE_STATION_ADDED counts as a
     * favorite, any other message means not a favorite, and the button is enabled again either
     * way.
     */
    @Override
    public void onFavoriteStatusChanged(String message) {

        if ("FAVORITE_STATION_ADDED".equals(message)) {
            if (favoriteButton != null) {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_filled));
                favoriteButton.setClickable(true);
            }
            selectedStation.setFavorite(true);

        } else {
            if (favoriteButton != null) {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                favoriteButton.setClickable(true);
            }
            selectedStation.setFavorite(false);
        }
    }

    /**
     * For non-reserve errors the message is JSON whose Code selects a localized text, and
     * unparseable JSON gives code -999. Codes 1017 and 117 switch the title to the
     * card-authorization title, so a message with Code 117 gets that title. Reserve errors keep
     * their message as given. The loading indicator is hidden even when the fragment is no longer
     * added.
     */
    @Override
    public void showTransactionError(String message, Boolean isReserveError) {

        if (activity != null && isAdded()) {
            String title = getResources().getString(R.string.transaction_aborted_title);
            if (!isReserveError) {
                int code;

                try {
                    JSONObject jsonError = new JSONObject(message);
                    code = jsonError.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -999;
                }

                if (code == 1017 || code == 117) {
                    title = getResources().getString(R.string.message_title_fail_authorize_card);
                }
                message = ErrorMessages.getErrorMessage(code, getContext());
            }

            final String title2 = title;
            final String message2 = message;

            if (activity != null) {
                transactionErrorDialog = AlertDialogs.createTwoButtonDialog(activity, title2, message2,
                        activity.getResources().getString(R.string.ok_text),
                        view -> transactionErrorDialog.dismiss(),
                        null,
                        null);
                transactionErrorDialog.show();
            }
        }

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }
    }

    @Override
    public void onRemoteStopFailed(String dialogMessage) {

    }

    /**
     * Hides the loading indicator shown when the start was confirmed, and reports the message
     * under a fixed English title.
     */
    @Override
    public void onEvseChargingStartFailed(String message) {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if (activity != null) {
            startChargingErrorDialog = AlertDialogs.createTwoButtonDialog(activity, "Start Charging Failure", message,
                    activity.getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            startChargingErrorDialog.dismiss();
                        }
                    },
                    null,
                    null);
            startChargingErrorDialog.show();
        }
    }

    /**
     * Handled the same way as onEvseChargingStartFailed, reusing the same dialog field.
     */
    @Override
    public void onRemoteStartFailed(String message) {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if (activity != null) {
            startChargingErrorDialog = AlertDialogs.createTwoButtonDialog(activity, "Start Charging Failure", message,
                    activity.getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            startChargingErrorDialog.dismiss();
                        }
                    },
                    null,
                    null);
            startChargingErrorDialog.show();
        }
    }

    /**
     * Reports a failed EVSE selection under its own fixed title. It shares the dialog field with
     * the start failures.
     */
    @Override
    public void onEvseSelectFailed(String message) {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if (activity != null) {
            startChargingErrorDialog = AlertDialogs.createTwoButtonDialog(activity, "Select Evse Failure", message,
                    activity.getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            startChargingErrorDialog.dismiss();
                        }
                    },
                    null,
                    null);
            startChargingErrorDialog.show();
        }
    }

    /**
     * Second step of the OCHP path. A non-empty direct id is kept for RefuellingFragment, and
     * charging is started with it. A null or empty id starts nothing.
     */
    @Override
    public void onEvseSelected(String directId) {

        if (directId != null && !directId.equals("")) {
            this.directId = directId;

            startPresenter.startEvseCharging(directId);
        }
    }

    /**
     * Replaces the content container with RefuellingFragment, marked as a charging point and given
     * the EVSE id and transaction guid. The step is added to the back stack. The cast needs
     * selectedPump to be the ChargingPoint stored by the click handler.
     */
    @Override
    public void onRemoteStartSucceeded(String transactionGuid) {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        Bundle b = new Bundle();
        b.putSerializable("selected_station", selectedStation);
        b.putSerializable("selected_pump", selectedPump);
        b.putString("evseId", ((ChargingPoint) selectedPump).getEvseId());
        b.putBoolean("is_charging_point", true);
        b.putString("transactionGuid", transactionGuid);

        Fragment refuellingFragment = new RefuellingFragment();
        refuellingFragment.setArguments(b);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
        transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
        // Clearing both flags after the navigation keeps actionAfterResume's second branch from
        // opening RefuellingFragment again.
        transactionFinished = false;
        transactionPending = false;
    }

    /**
     * A failure is handled as a load with no points, which shows the server error dialog.
     */
    @Override
    public void onChargingPointsFailed(String message) {
        onChargingPointsLoaded(null);
    }

    /**
     * Same navigation as onRemoteStartSucceeded, except RefuellingFragment gets the direct id from
     * onEvseSelected in place of a transaction guid.
     */
    @Override
    public void onEvseChargingStarted() {

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        Bundle b = new Bundle();
        b.putSerializable("selected_station", selectedStation);
        b.putSerializable("selected_pump", selectedPump);
        b.putString("evseId", ((ChargingPoint) selectedPump).getEvseId());
        b.putString("directId", directId);
        b.putBoolean("is_charging_point", true);

        Fragment refuellingFragment = new RefuellingFragment();
        refuellingFragment.setArguments(b);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
        transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
        transactionFinished = false;
        transactionPending = false;
    }

    @Override
    public void onEvseChargingStopped() {


    }

    @Override
    public void onEvseChargingStopFailed(String message) {


    }

    /**
     * The loading indicator is hidden before the null and isAdded checks, so this needs a non-null
     * activity. Loaded points are appended to both lists and set on the station, then
     * observeStation is called again. Null points show a server error dialog instead.
     */
    @Override
    public void onChargingPointsLoaded(ArrayList<ChargingPoint> chargingPoints) {

        ((VisibilityListener) activity).hideLoading();

        if (activity != null && isAdded()) {
            if (chargingPoints != null) {
                // stationList is the list object given to ChargingPumpAdapter in onCreateView.
                stationList.addAll(chargingPoints);
                pumpList.addAll(chargingPoints);
                selectedStation.setPumps(pumpList);
                selectedStation.setChargingPoints(stationList);
                observeStation();
            } else {

                stationsErrorDialog = AlertDialogs.createTwoButtonDialog(activity, activity.getResources().getString(R.string.server_error_title),
                        activity.getResources().getString(R.string.server_error_stations_retrieving),
                        activity.getResources().getString(R.string.ok_text),
                        view -> stationsErrorDialog.dismiss(),
                        null,
                        null);
                stationsErrorDialog.show();
            }
        }

    }

    @Override
    public void onRemoteStopSucceeded() {


    }

    /**
     * Caches the host activity before onCreateView, which does nothing when it is null. It also
     * creates the reservation presenter; onDestroyView drops it, and the click paths create it
     * again when needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = getActivity();
        reservationPresenter = new PumpReservation(this, getContext());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Both flags are set first. If the fragment is paused, actionAfterResume's second branch can
     * then open RefuellingFragment with the stored guid; when it is visible, it navigates now and
     * clears them. Null fields fall back to the JSON under selected_station and selected_pump.
     * actionAfterResume passes save as false because it replays this method with the guid it just
     * read from the preferences.
     */
    @Override
    public void onTransactionGuid(String transactionGuid, boolean save) {
        ChargingStation station = selectedStation;
        Pump pump = selectedPump;
        transactionPending = true;
        transactionFinished = true;

        if (station == null) {
            station = new com.google.gson.Gson().fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);
        }

        if (pump == null) {
            pump = new com.google.gson.Gson().fromJson(PrefsUtils.getString(getContext(), "selected_pump"), Pump.class);
        }

        if (save) {
            PrefsUtils.saveString(getContext(), "m_transaction_guid", transactionGuid);
        }


        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if (!isPaused) {
            Bundle b = new Bundle();
            b.putSerializable("selected_station", station);
            b.putSerializable("selected_pump", pump);
            b.putString("transactionGuid", transactionGuid);

            Fragment refuellingFragment = new RefuellingFragment();
            refuellingFragment.setArguments(b);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
            transaction.addToBackStack(null);
            transaction.commit();
            transactionFinished = false;
            transactionPending = false;
        }
    }

    /**
     * Clears the pending flags so a resume does not continue a failed selection. For non-reserve
     * errors the message is JSON whose Code picks a localized text, -999 when it cannot be parsed.
     * Code 1020 switches the title to the transaction-aborted title.
     */
    @Override
    public void onReserveFailed(String message, Boolean isReserveError) {

        if (activity != null & isAdded()) {
            pendingNavigation = false;
            transactionPending = false;
            String title = activity.getResources().getText(R.string.message_title_fail_reserve_pump).toString();

            if (!isReserveError) {
                int code;

                try {
                    JSONObject jsonError = new JSONObject(message);
                    code = jsonError.getInt("Code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -999;
                }

                if (code == 1020) {
                    title = getResources().getString(R.string.transaction_aborted_title);
                }
                message = ErrorMessages.getErrorMessage(code, getContext());
            }

            final String title2 = title;
            final String message2 = message;

            if (activity != null) {
                reservationErrorDialog = AlertDialogs.createTwoButtonDialog(activity, title2, message2,
                        activity.getResources().getString(R.string.ok_text),
                        view -> reservationErrorDialog.dismiss(),
                        null,
                        null);
                reservationErrorDialog.show();
            }
        }

        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }
    }

    @Override
    public void onCardListUpdated(ArrayList<PaymentCard> cardArrayList, JsonResponse jsonResponse) {

    }

    /**
     * Both report whether the fragment is currently added to an activity.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public boolean isActive2() {
        return isAdded();
    }

    /**
     * isPaused is static. It is set here and in onStop, and cleared in onStart and
     * actionAfterResume. While it is true, onPumpSelected and onTransactionGuid postpone their
     * navigation.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        actionAfterResume();
    }

    /**
     * Finishes a step postponed while paused. The first branch (navigation pending, transaction
     * not finished) waits 500 ms, then replays onTransactionGuid with the stored guid when the PIN
     * is ignored and no mileage is asked, and onPumpSelected otherwise. The second branch
     * (transaction pending and finished) opens RefuellingFragment directly with the stored guid.
     */
    private void actionAfterResume() {

        isPaused = false;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String stationStr = PrefsUtils.getString(getContext(), "selected_station");
        String pumpStr = PrefsUtils.getString(getContext(), "selected_pump");


        if (pendingNavigation && !transactionFinished) {

            boolean requestMileage = PrefsUtils.getBoolean(getContext(), "request_mileage");
            // These locals, rebuilt from the preferences, shadow the fields of the same names.
            ChargingStation selectedStation = gson.fromJson(stationStr, ChargingStation.class);
            Pump selectedPump = gson.fromJson(pumpStr, Pump.class);
            final boolean requestMileageFinal = requestMileage;

            // new Handler() binds to the looper of the calling thread, here the main thread
            // running onResume, so the replay runs on the UI thread.
            new Handler().postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {

                            // ignorePin is read from the field when the runnable runs, while
                            // requestMileage was read from the preferences before posting.
                            if (ignorePin && !requestMileageFinal) {
                                String m_guid = PrefsUtils.getString(getContext(), "m_transaction_guid");
                                onTransactionGuid(m_guid, false);
                            } else {
                                onPumpSelected(selectedStation, selectedPump, requestMileageFinal);
                            }
                        }
                    }, 500);

            // Cleared right after posting and before the runnable runs, so another resume within
            // the delay does not post the replay a second time.
            pendingNavigation = false;

        } else if (transactionPending && transactionFinished) {

            // The second branch rebuilds the station and pump the same way and passes the guid
            // stored by onTransactionGuid.
            ChargingStation selectedStation = gson.fromJson(stationStr, ChargingStation.class);
            Pump selectedPump = gson.fromJson(pumpStr, Pump.class);

            Bundle b = new Bundle();
            b.putSerializable("selected_station", selectedStation);
            b.putSerializable("selected_pump", selectedPump);
            b.putString("transactionGuid", PrefsUtils.getString(getContext(), "m_transaction_guid"));

            Fragment refuellingFragment = new RefuellingFragment();
            refuellingFragment.setArguments(b);

            if (activity != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transaction.replace(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Sets up the activity's toolbar: back button shown, station name as the message, buttons
     * disabled. selectedStation was assigned in onCreateView, which the fragment lifecycle runs
     * before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;

        if (activity != null) {
            ChargingStation st;
            st = new com.google.gson.Gson().fromJson(PrefsUtils.getString(getContext(), "selected_station"), ChargingStation.class);


            ((ScreenView) activity).setBackButtonVisibility(View.VISIBLE);
            ((ScreenView) activity).showMessage(selectedStation.getName());
            ((ScreenView) activity).setButtonsEnabled(false, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Presenters are dropped with the view and created again lazily. The favorite button is hidden
     * because it lives in the activity layout and would otherwise stay visible after this screen.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        reservationPresenter = null;
        preAuthPresenter = null;

        if (favoriteButton != null) {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables the favorite button that the favorite click disabled.
     */
    @Override
    public void onDismissed() {

        if (favoriteButton != null) {
            favoriteButton.setClickable(true);
        }
    }


}
