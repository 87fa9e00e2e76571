/*
 * Shows a searchable list of stations near the device and passes a chosen one on to the next
 * payment screen. onCreate builds a Google Play services location client and onCreateView connects
 * it. onConnected then checks network, GPS and permission, requestLocationUpdates waits for a
 * precise fix, and searchNearbyStations either reuses cached stations or asks StationRequests,
 * whose callbacks feed handleStationsAction and onStationsLoaded. A tap runs through
 * onStationClick and onStationDetailsLoaded into selectStation, which opens a pump, pace or QR
 * screen or starts an indoor reservation. Static flags, MainActivity.isSelectingPump,
 * activity-scoped view models and preferences carry state between these steps.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.genol.genolgcard.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsCallback;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsFragment;
import com.zenvoto.mobile_terminal.activities.pace_station.PaceStationFragment;
import com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragment;
import com.zenvoto.mobile_terminal.activities.qrpayment.QrCodeFragment;
import com.zenvoto.mobile_terminal.activities.station.map.StationMapFragment;

import app.ui.adapter.StationAdapter;
import app.api.request.CardPaymentApi;
import app.api.request.IndoorReservation;
import app.api.request.StationRequests;
import app.model.CardsForUserResponse;
import app.model.ChargingPoint;
import app.model.ChargingStation;
import app.model.JsonResponse;
import app.model.PaymentCard;
import app.model.PaymentCardDto;
import app.model.RedirectResponse;
import app.model.SimpleResponse;
import app.util.ActivityUtils;
import app.util.AlertDialogs;
import app.util.DistanceUtils;
import app.util.ErrorMessages;
import app.util.NetworkUtils;
import app.util.PaymentConstants;
import app.util.PrefsUtils;
import app.util.StationParser;
import app.common.core.viewmodel.StationsViewModel;
import app.common.core.viewmodels.StationSelectionViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements the listener interfaces of the location client, the search view, the station adapter
 * and the request helpers. Asynchronous results therefore arrive as calls to methods of this one
 * fragment and act directly on its fields.
 */
public class SelectStationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        StationRequestsCallback, PumpActionListener, StationAdapter.StationListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        StationListCallback, FleetCardsCallback, StationActionListener {

    /**
     * Collects the items delivered by onChargingPointsLoaded. It starts empty in onCreate and is
     * only appended to in this class.
     */
    private ArrayList<ChargingPoint> fleetCards;
    /**
     * Working station list behind the adapter. It may contain section-header entries, which is why
     * several methods take index 1 when index 0 is a header. onCreate recreates it empty.
     */
    private ArrayList<ChargingStation> stations;
    /**
     * Shared object handed out by getInstance. Because that same object can be attached again,
     * onCreate resets the lists and several flags each time it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static SelectStationFragment instance;
    /**
     * Created in onCreate, created again on demand in searchNearbyStations, and set to null in
     * onDestroy.
     */
    private StationRequests nearbyStationsFetcher;
    /**
     * Created lazily in selectStation for indoor reservations and released in onDestroy.
     */
    private IndoorReservation reservationHandler;
    private TextView noStationsTextView;
    private SwipeRefreshLayout refreshLayout;
    private StationAdapter stationsAdapter;
    private FloatingActionButton locationOffButton;
    private FrameLayout searchViewContainer;
    private SearchView searchView;
    private FragmentActivity hostActivity;
    /**
     * Both view models come from the host activity's ViewModelProvider, so they outlive this
     * fragment's view. stationViewModel holds the chosen station and stationsViewModel holds the
     * loaded list.
     */
    private StationSelectionViewModel stationViewModel;
    private StationsViewModel stationsViewModel;
    /**
     * Computed in onCreateView from the stored payment type. When it is true, onStationsLoaded
     * skips the card request at its end.
     */
    private boolean isOtherPaymentType;
    /**
     * Recomputed on every onCardsLoaded call. It becomes true as soon as a card flagged as default
     * is found.
     */
    private boolean hasDefaultFleetCard;
    private AlertDialog gpsSettingsDialog;
    private AlertDialog internetSettingsDialog;
    private AlertDialog locationPermissionDialog;
    private AlertDialog noGpsSignalDialog;
    private AlertDialog locationFailedDialog;
    private AlertDialog moreStationsDialog;
    private AlertDialog noNearStationDialog;
    private AlertDialog serverErrorDialog;
    private AlertDialog locationSettingsDialog;
    private AlertDialog locationDetectedDialog;
    private AlertDialog noStationsFoundDialog;
    private AlertDialog ppoiMatchingDialog;
    private AlertDialog aliasFailureDialog;
    /**
     * Dialogs added here are dismissed by onPause when no station action is pending. Entries are
     * not removed from the list in this class.
     */
    private List<AlertDialog>dialogs = new ArrayList<>();
    /**
     * Set when the view is created without saved state, and set again in onPause. onConnected,
     * onConnectionSuspended and onConnectionFailed consume it to start the location flow once,
     * then clear it.
     */
    private boolean needsInitialLoad = false;
    /**
     * Built in onCreate only when an activity is attached. Later lifecycle and location methods
     * call it directly, so they depend on onCreate having built it.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Static and package-visible. It is true from the moment selectStation starts an indoor
     * reservation until onPumpAction opens the QR screen or onPumpError reports a failure. While
     * it is set, onPause keeps dialogs open and onResume skips the periodic refresh.
     */
    static boolean stationActionPending;
    /**
     * Set only by onConnected when it starts a location search. requestLocationUpdates subscribes
     * to updates only while this is true and shows the failure dialog otherwise.
     * onConnectionSuspended and onConnectionFailed clear it.
     */
    private static boolean locationSearchPending;
    /**
     * Limits the "location denied" toast to once between onCreate calls, which reset this flag.
     */
    private static boolean permissionDeniedShown;
    /**
     * Set by onPumpAction when a reservation answer arrives. Together with stationActionPending,
     * it tells onResume to open the QR screen that could not be opened while the fragment was
     * paused.
     */
    private static boolean awaitingPumpSelection;
    /**
     * Static pause marker. onPumpAction checks it so that it does not swap fragments while this
     * fragment is paused.
     */
    private static boolean isPaused;
    /**
     * Keeps onResume from stacking a second permission dialog while one is already open. Either
     * button of that dialog resets the flag.
     */
    private boolean permissionDialogShowing = false;
    /**
     * Set by onStationClick when the tapped station carries a CeWpPoiId. Combined with the
     * e-wallet preference, it routes selection through checkMatchingPpoi instead of opening the
     * pump screen directly.
     */
    private boolean distanceCheckDone = false;
    /**
     * Match code received in onPumpAction and forwarded to QrCodeFragment.
     */
    private String transactionMatchCode = "";
    /**
     * Counts the fixes delivered to onLocationChanged since the last reset. It is static, so all
     * instances share it.
     */
    private static int locationUpdateCount;
    /**
     * Elapsed-realtime stamp of the last accepted indoor selection, used by the one-second
     * double-tap guard in selectStation.
     */
    private long lastSelectionTime = 0;
    /**
     * Request codes for activity results from the app-details screen and the location-source
     * screen. The permission request uses the literal 131, but permission answers arrive in
     * onRequestPermissionsResult, a separate channel, so the equal value does not mix with
     * onActivityResult.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 131;
    private static final int REQUEST_GPS_SETTINGS = 133;

    /**
     * Lazily creates the shared instance. Later calls return that same object, even after it has
     * been detached.
     */
    public static SelectStationFragment getInstance(){
        if(instance == null){
            instance = new SelectStationFragment();
        }
        return instance;
    }

    @Override
    public boolean onQueryTextSubmit(String searchString) {

        // Submitting filters with the full text at any length. Returning false lets the SearchView
        // continue with its default handling.
        stationsAdapter.filter(searchString);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchString) {

        // Filtering happens only once a list is loaded, and only from three characters on. Typing
        // "ab" passes an empty query, so the adapter shows everything; typing "abc" narrows the
        // list.
        if(stations.size()>0){
            if(searchString.length() >= 3){
                stationsAdapter.filter(searchString);

            }else{

                stationsAdapter.filter("");
            }
        }
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search view resets the adapter with an empty query. Returning false keeps
        // the SearchView's own close behaviour.
        stationsAdapter.filter("");
        return false;
    }

    @Override
    public void onChargingPointsFailed(String noticeMessage) {
    }

    @Override
    public void onEvseSelectFailed(String infoMessage) {
    }

    @Override
    public void onRemoteStartFailed(String warningMessage) {
    }

    @Override
    public void onEvseSelected(String title) {
    }

    @Override
    public void onEvseChargingStopFailed(String errorMessage) {

    }

    @Override
    public void onEvseChargingStartFailed(String retryMessage) {

    }

    @Override
    public void onRemoteStopSucceeded() {

    }

    @Override
    public void onRemoteStartSucceeded(String message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Wires the view to the host screen and the search field, then decides whether to show
        // saved stations or start a fresh search. The host activity is cast to ScreenView here and
        // to VisibilityListener and FragmentNavigator elsewhere, so it must implement all three.
        View view = inflater.inflate(R.layout.fragment_select_station, container, false);
        // Read once per view creation and compared with the name of the OTHER_PAYMENT enum
        // constant stored in preferences.
        isOtherPaymentType = PrefsUtils.getString(getContext(), "payment_type_value")
                .equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());
        RecyclerView stationsList;
        if(hostActivity!=null) {

            ((ScreenView) hostActivity).setBackButtonVisibility(View.GONE);
            ((ScreenView) hostActivity).showMessage(getString(R.string.select_opt_activity_title));
            ((ScreenView) hostActivity).setButtonsEnabled(true, true);
            ((ScreenView) hostActivity).setMenuItemChecked(0,true);

            SearchManager searchManager = (SearchManager) hostActivity.getSystemService(Context.SEARCH_SERVICE);
            searchView = view.findViewById(R.id.filter_stations_list_sv);
            searchViewContainer = view.findViewById(R.id.search_view_cont);
            // Search setup runs only when a SearchManager is available. setFocusable(false) and
            // clearFocus make the field start without focus.
            if (null != searchManager) {

                searchView.setSearchableInfo(searchManager.getSearchableInfo(hostActivity.getComponentName()));
                searchView.setIconifiedByDefault(false);
                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);
                searchView.setFocusable(false);
                searchView.clearFocus();
            }
        }
        // The button belongs to the activity layout, not to this fragment's view. A tap offers the
        // location-source settings when GPS is off. When GPS is on, the client is connected and
        // fine location is not granted, it offers the app-details settings. In the remaining cases
        // the tap does nothing.
        locationOffButton = hostActivity.findViewById(R.id.location_off_button);
        locationOffButton.setOnClickListener(view1 -> {
            if (!isGpsEnabled()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (hostActivity != null && isAdded()) {
                    locationPermissionDialog = AlertDialogs.createLocationDialog(hostActivity, getResources().getString(R.string.location_requirements_title),
                            getResources().getString(R.string.device_location_on_text),
                            getResources().getString(R.string.app_location_permissions_text),
                            getResources().getString(R.string.settings_text), view2 -> {
                                        locationPermissionDialog.dismiss();
                                        // Comes back to onActivityResult as REQUEST_GPS_SETTINGS,
                                        // which checks GPS and permission again.
                                        startActivityForResult(intent, REQUEST_GPS_SETTINGS);
                            }, getResources().getString(R.string.cancel_text), view22 -> {
                                // Cancelling disables the filter row and keeps the location button
                                // visible, so the user can start the check again from it.
                                hostActivity.findViewById(R.id.filter_search_rl).setEnabled(false);
                                if (locationOffButton != null) {
                                    locationOffButton.setVisibility(View.VISIBLE);
                                }
                                locationPermissionDialog.dismiss();
                            });
                    locationPermissionDialog.show();
                    dialogs.add(locationPermissionDialog);
                }
            }else if (googleApiClient.isConnected()
                    && ContextCompat.checkSelfPermission(hostActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationPermissionDialog = AlertDialogs.createLocationDialog(hostActivity,
                        getResources().getString(R.string.location_requirements_title),
                        getResources().getString(R.string.device_location_on_text),
                        getResources().getString(R.string.app_location_permissions_text),
                        getResources().getString(R.string.settings_text), view2 -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
                            intent.setData(uri);
                            // The result comes back to onActivityResult as
                            // REQUEST_LOCATION_SETTINGS.
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                        }, getResources().getString(R.string.cancel_text), view22 -> {
                            hostActivity.findViewById(R.id.filter_search_rl).setEnabled(false);
                            if (locationOffButton != null) {
                                locationOffButton.setVisibility(View.VISIBLE);
                            }
                            locationPermissionDialog.dismiss();
                        });
                locationPermissionDialog.show();
                dialogs.add(locationPermissionDialog);
            }
        });

        refreshLayout = view.findViewById(R.id.stations_container_str);
        if (refreshLayout != null) {
            // Pull-to-refresh discards the current list and restarts the whole location check.
            refreshLayout.setOnRefreshListener(() -> resetLocationState());
        }
        noStationsTextView  = view.findViewById(R.id.no_stations_found_tv);
        stationsList = view.findViewById(R.id.opts_list_rv);
        // Runs before the adapter exists, so it only reorders whatever list this reused instance
        // still holds from an earlier view.
        sortStations();
        if(stationsList!=null) {

            stationsList.setLayoutManager(new LinearLayoutManager(getContext()
                    , LinearLayoutManager.VERTICAL, false));
            stationsList.setHasFixedSize(true);
            stationsAdapter = new StationAdapter(getContext(), this);
            stationsList.setAdapter(stationsAdapter);
        }

        // A fresh creation tells onConnected to start the location flow. A restore from saved
        // state does not.
        if(savedInstanceState==null) {
            needsInitialLoad = true;
        }

        // clearStations connects the location client, and its onConnected callback arrives later.
        // The isSelectingPump value set just below therefore decides whether that callback starts
        // a new search.
        this.clearStations();
        // When saved stations exist, they are restored and isSelectingPump is set to false. The
        // next onConnected or onConnectionFailed then only sets it back to true instead of
        // searching. Without saved stations, isSelectingPump is set to true so the search can
        // start.
        if(stationsViewModel.hasSavedStations() && stationsViewModel.getSavedStations()!=null) {
            stations.addAll(stationsViewModel.getSavedStations());
            handleStationsAction("back");
            MainActivity.isSelectingPump = false;
        }else{
            MainActivity.isSelectingPump = true;
        }

        return view;
    }

    @Override
    public void onConnectionSuspended(int cause) {


        // Reconnects only during the initial load of a visible fragment. locationSearchPending is
        // cleared first, so requestLocationUpdates will not subscribe until a later onConnected
        // sets it again.
        if (needsInitialLoad && isVisible()) {

            locationSearchPending = false;
            googleApiClient.connect();
            needsInitialLoad = false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the return from the settings screens that this fragment starts for a result.
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager manager = (LocationManager) hostActivity.getSystemService(Context.LOCATION_SERVICE);
        switch (requestCode) {
            case REQUEST_LOCATION_SETTINGS:
                // Back from the app-details screen with fine location granted: the filter row is
                // enabled, the location button hidden, a fix requested, and default filtering
                // turned on.
                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (locationOffButton != null) {
                        hostActivity.findViewById(R.id.filter_search_rl).setEnabled(true);
                        if (locationOffButton.getVisibility() == View.VISIBLE) {
                            locationOffButton.setVisibility(View.GONE);
                        }
                    }
                    requestLocationUpdates();
                    PrefsUtils.saveBoolean(hostActivity, "is_default_filtering", true);
                }
                // falls through to the GPS check
            case REQUEST_GPS_SETTINGS:
                    // Reached from the GPS settings and, through the fall-through, from the
                    // app-details settings. If GPS is still off, nothing happens and the current
                    // list stays. If GPS is on, checkLocationPermission runs, and on the granted
                    // path it calls requestLocationUpdates again after the call above.
                    if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        checkLocationPermission();
                    }
                    break;
        }
    }

    private void checkLocationPermission() {

        // When fine location is missing, it asks for fine and coarse location, answered in
        // onRequestPermissionsResult. Otherwise it re-enables the filter row, hides the location
        // button and goes straight to requestLocationUpdates.
        if (hostActivity != null) {

            if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.
                    ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        131
                );
            } else {

                hostActivity.findViewById(R.id.filter_search_rl).setEnabled(true);
                if (locationOffButton != null) {
                    if (locationOffButton.getVisibility() == View.VISIBLE) {
                        locationOffButton.setVisibility(View.GONE);
                    }
                }
                requestLocationUpdates();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Handles the answer to the 131 request made in checkLocationPermission. isSelectingPump
        // is cleared first, and requestLocationUpdates sets it back to true on the granted path.
        if (requestCode == 131) {
            MainActivity.isSelectingPump = false;
            // An empty grantResults array, as delivered when the request is interrupted, takes the
            // denial branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                hostActivity.findViewById(R.id.filter_search_rl).setEnabled(true);
                if (locationOffButton != null && locationOffButton.getVisibility() == View.VISIBLE) {
                    locationOffButton.setVisibility(View.GONE);
                }
                requestLocationUpdates();
                PrefsUtils.saveBoolean(hostActivity, "is_default_filtering", true);

            } else {

                // Permission Denied
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // shouldShowRequestPermissionRationale is false when the user chose not to be
                    // asked again, so only the app-details screen can grant the permission now.
                    // When it is true, the permission is requested again at once through
                    // checkLocationPermission.
                    locationSettingsDialog = AlertDialogs.createTwoButtonDialog(
                            hostActivity,
                            getString(R.string.no_gps_connection_title),
                            getString(R.string.location_on_required_body),
                            getString(R.string.settings_text),
                            view2 -> {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);

                            },
                            getResources().getString(R.string.cancel_label),
                            view2 -> {
                                locationSettingsDialog.dismiss();
                                hostActivity.findViewById(R.id.filter_search_rl).setEnabled(false);
                                if (locationOffButton != null) {
                                    locationOffButton.setVisibility(View.VISIBLE);
                                }
                            });
                    locationSettingsDialog.show();
                    dialogs.add(locationSettingsDialog);

                } else {
                    checkLocationPermission();
                }
                // The denial toast appears once per onCreate, however many times the request is
                // repeated.
                if (!permissionDeniedShown) {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.location_denied_title),
                            Toast.LENGTH_LONG).show();
                    permissionDeniedShown = true;
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Even without a client connection, the initial load of a visible fragment still runs
        // checkLocationEnabled, but with locationSearchPending cleared. requestLocationUpdates
        // then ends in the failure dialog, whose OK loads stations using the stored coordinates.
        if(MainActivity.isSelectingPump) {
            if (needsInitialLoad && isVisible()) {

                locationSearchPending = false;
                checkLocationEnabled();
                needsInitialLoad = false;
            }
        }else{
            // A false isSelectingPump is the one-time skip set by onCreateView or
            // onRequestPermissionsResult. Here it is consumed and set back to true.
            MainActivity.isSelectingPump = true;
        }
    }

    private void checkLocationEnabled() {

        // First step of every location check: without a network the internet dialog appears;
        // otherwise GPS and then permission are checked in turn.
        if (hostActivity != null) {

            if(!NetworkUtils.isNetworkAvailable(hostActivity)){
                showInternetSettingsDialog();
            }else{
                showGpsSettingsDialog();
            }
        }
    }
    private void showGpsSettingsDialog() {
        LocationManager manager = (LocationManager)
                hostActivity.getSystemService(Context.LOCATION_SERVICE);

        Settings.Secure.getString(hostActivity.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Only the GPS provider counts. When it is off, the user is offered the location-source
        // settings, which report back as REQUEST_GPS_SETTINGS. When it is on, the flow moves to
        // the permission check.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (hostActivity != null && isAdded()) {
                gpsSettingsDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        hostActivity.getResources().getString(R.string.no_gps_connection_title),
                        hostActivity.getResources().getString(R.string.no_GPS_connection_alert_message),
                        hostActivity.getResources().getString(R.string.settings_text),
                        view -> {
                            gpsSettingsDialog.dismiss();
                            startActivityForResult(intent, REQUEST_GPS_SETTINGS);
                        },
                        getResources().getString(R.string.cancel_text), view -> {
                            hostActivity.findViewById(R.id.filter_search_rl).setEnabled(false);
                            if (locationOffButton != null) {
                                locationOffButton.setVisibility(View.VISIBLE);
                            }
                            gpsSettingsDialog.dismiss();
                        });
                gpsSettingsDialog.show();
                dialogs.add(gpsSettingsDialog);
            }
        } else {
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkLocationPermission();
            }
        }
    }

    private void showInternetSettingsDialog(){

        // The settings screen is opened with startActivity, not for a result, so no
        // onActivityResult follows. Cancel tests connectivity again: if the network is back,
        // resetLocationState restarts the check; otherwise both loading indicators are stopped.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        if(hostActivity!=null && isAdded()) {
            internetSettingsDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    hostActivity.getResources().getString(R.string.no_internet_connection_title),
                    hostActivity.getResources().getString(R.string.no_internet_connection_alert_message),
                    hostActivity.getResources().getString(R.string.settings_text),
                    view -> {
                        internetSettingsDialog.dismiss();
                        hostActivity.startActivity(intent);
                    },
                    getResources().getString(R.string.cancel_text),
                    view -> {
                        internetSettingsDialog.dismiss();
                        if(NetworkUtils.isNetworkAvailable(hostActivity)){
                            resetLocationState();
                        }else{
                            stopRefreshing();
                            if (hostActivity != null) {
                                ((VisibilityListener)hostActivity).hideLoading();
                            }
                        }
                    });
            internetSettingsDialog.show();
            dialogs.add(internetSettingsDialog);
        }
    }

    private void openStationSearch(){

        // Shows the loading overlay and requests the user's cards through the FleetCardsCallback
        // methods of this fragment, where onCardsLoaded hides the overlay again.
        if (hostActivity != null) {
            ((VisibilityListener) hostActivity).showLoading();
        }

        CardPaymentApi.getCards(getContext(), this);
    }

    private void hideKeyboard(){

        // Hides the soft keyboard for whichever view holds focus in the activity. It does nothing
        // when no view is focused.
        if(hostActivity!=null) {
            View view = hostActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    private void clearStations() {

        // Empties the list, the adapter and the shared view model only while isSelectingPump is
        // true. It connects the location client in every case, and that connection is what later
        // triggers onConnected.
        if (MainActivity.isSelectingPump) {
            stations.clear();
            stationsAdapter.setStations(null, true);
            stationsViewModel.setStations((ArrayList<ChargingStation>) null);
        }
        googleApiClient.connect();
    }

    /**
     * Turns the HTML-formatted dialog text into plain text. It uses the mode-aware overload from
     * API 24 on and the single-argument overload before that.
     */
    private static String toPlainText(String html) {
        String text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            text = Html.fromHtml(html).toString();
        }
        return text;
    }
    private boolean saveFilterPreferences() {

        // When the stored search method is location-based but either stored coordinate is empty,
        // it switches to searching all stations. The method always returns true.
        if("user_loc_stations_search"
                .equals(PrefsUtils.getString(getContext(), "filter_search_method"))){
            if(TextUtils.isEmpty(PrefsUtils.getString(getContext(), "user_latitude"))
                    || TextUtils.isEmpty(PrefsUtils.getString(getContext(), "user_longitude"))){
                PrefsUtils.saveString(getContext(), "filter_search_method", "all_stations_search");
            }
        }

        if(!PrefsUtils.getString(getContext(), "fuel_type_search_value").isEmpty()){
            PrefsUtils.getString(getContext(), "fuel_type_search_value").equals("no_selection");
        }

        PrefsUtils.getBoolean(getContext(), "charging_stations_active");
        PrefsUtils.getBoolean(getContext(), "pace_stations");
        return true;
    }

    private boolean isGpsEnabled() {

        // Only the GPS provider is checked, so location from the network provider alone counts as
        // off.
        LocationManager manager = (LocationManager) hostActivity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void sortStations(){

        // Headers are removed before sorting and rebuilt afterwards, so they match the new order.
        // Favourites come first, because Boolean.compare with its arguments swapped puts true
        // before false. Then comes town, then first street line, both by String.compareTo.
        // Example: a favourite in town B precedes non-favourites in town A, and within town A a
        // street starting with E precedes one starting with M.
        if(this.stations!=null && !this.stations.isEmpty()) {

            StationParser.removeHeaders(this.stations);
            Collections.sort(this.stations, (e1, e2) -> {

                if (e1.isFavorite() == e2.isFavorite()) {

                    if (e1.getTown().equals(e2.getTown())) {

                        return e1.getStreet1().compareTo(e2.getStreet1());
                    } else {
                        return e1.getTown().compareTo(e2.getTown());
                    }
                } else {
                    return Boolean.compare(e2.isFavorite(), e1.isFavorite());
                }
            });
            StationParser.addSectionHeaders(getContext(), this.stations);
        }
    }

    private void resetLocationState(){

        // Clears and collapses the search view, empties the list, adapter and view model, and
        // restarts checkLocationEnabled. It also sets FLAG_NOT_TOUCHABLE on the host window, so
        // the window stops accepting touches.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        stations.clear();
        stationsAdapter.setStations(null, true);
        stationsViewModel.setStations((ArrayList<ChargingStation>) null);
        checkLocationEnabled();
        if(hostActivity!=null) {
            hostActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void requestLocationUpdates() {

        // On API 23 and up without fine location, it skips location entirely and loads stations
        // with the stored filters. Otherwise it asks the fused provider for high-accuracy fixes
        // every 3000 ms, at most one per 1000 ms, and onLocationChanged decides when to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && hostActivity != null
            && ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            handleStationsAction("continue");
            return;
        }

        MainActivity.isSelectingPump = true;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(1000L);
        // Subscribes only when onConnected marked a search as pending and the client is still
        // connected. In any other case the failure dialog is shown at once.
        if (locationSearchPending && googleApiClient.isConnected()) {
            PendingResult<Status> activationResult = LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, this);
            // The status arrives asynchronously. On failure the listener is removed, the dialog is
            // shown, and its OK continues with the stored filters. On success the pull-to-refresh
            // spinner gives way to the loading overlay.
            activationResult.setResultCallback(status -> {
                status.getStatusCode();
                if (!status.isSuccess()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, SelectStationFragment.this);
                    if (hostActivity != null && isAdded()) {
                        locationFailedDialog = AlertDialogs.createTwoButtonDialog(
                                hostActivity,
                                hostActivity.getResources().getString(R.string.location_failed_title),
                                hostActivity.getResources().getString(R.string.location_failed_body),
                                hostActivity.getResources().getString(R.string.ok_text),
                                view -> {
                                    locationFailedDialog.dismiss();
                                    handleStationsAction("continue");
                                }, null, null);
                        locationFailedDialog.show();
                        dialogs.add(locationFailedDialog);
                    }
                }else{
                    stopRefreshing();
                    if(hostActivity!=null) {
                        ((VisibilityListener)hostActivity).showLoading();
                    }
                }
            });
        }else{
            if(hostActivity!=null && isAdded()) {
                locationFailedDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        hostActivity.getResources().getString(R.string.location_failed_title),
                        hostActivity.getResources().getString(R.string.location_failed_body),
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> {
                            locationFailedDialog.dismiss();
                            handleStationsAction("continue");
                        }, null, null);
                locationFailedDialog.show();
                dialogs.add(locationFailedDialog);
            }
        }
    }

    private void stopRefreshing(){
        if (refreshLayout != null){
            // Only a layout that is currently refreshing is told to stop.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void updateSelectedStationView(){

        ChargingStation station;
        // Publishes the first real station of the adapter's current list as the selected one,
        // skipping a leading header. Example: [header, A, B] selects A. An empty or null list
        // selects null.
        List<ChargingStation> stations = stationsAdapter.getStations();
        if(stations!=null && !stations.isEmpty()){

            if(stations.get(0).isSectionHeader()){
                station = stations.get(1);
            }else{
                station = stations.get(0);
            }
            stationViewModel.setSelectedStation(station);
        }else{

            stationViewModel.setSelectedStation(null);
        }
    }

    private void searchNearbyStations(double mLoadingLat, double mLoadingLng ){

        stopRefreshing();
        boolean stationsLoaded = false;
        // Stations cached in preferences are reused when DistanceUtils.filterNearby finds at least
        // one of them near the fix. The whole cached list is then added, not just the nearby
        // subset. Otherwise the cache is cleared and a fresh getMixedStations request is sent.
        ArrayList<ChargingStation> stations = PrefsUtils.loadStations(getContext());
        if(stations != null && stations.size() > 0) {

            if(DistanceUtils.filterNearby(mLoadingLat, mLoadingLng, stations).size() > 0) {

                this.stations.addAll(stations);
                stationsLoaded = true;
                handleStationsAction("continue");
            }else{
                PrefsUtils.clearStations(getContext());
            }
        }
        if(!stationsLoaded){

            if (hostActivity != null) {

                ((VisibilityListener) hostActivity).showLoading();

                if (nearbyStationsFetcher == null) {
                    nearbyStationsFetcher = new StationRequests(this, this, hostActivity);
                }

                nearbyStationsFetcher.getMixedStations(mLoadingLat, mLoadingLng);
                // This timestamp feeds the age check in onResume.
                PrefsUtils.saveLong(getContext(), "last_stations_update", Calendar.getInstance().getTimeInMillis());
            }
        }
    }

    private void handleStationsAction(String action){

        // Dispatches the three action strings used in this class: "back", "continue" and
        // "stations_found_in_area". When the view model holds no saved stations and the action is
        // not "continue", the current list is shown directly. Otherwise "stations_found_in_area"
        // offers the detected dialog, and any other action, while isSelectingPump is true,
        // re-requests stations by product using the stored coordinates, fuel type, mandator list,
        // radius and charging flag.
        saveFilterPreferences();
        if(!stationsViewModel.hasSavedStations() && !action.equals("continue")){

            stationsAdapter.setStations(stations, true);
            stationsViewModel.setStations(stations);
            if(action.equals("stations_found_in_area")){
                this.showLocationDetectedDialog(stations);
            }
            if (hostActivity != null) {
                ((VisibilityListener) hostActivity).hideLoading();
            }
            ActivityUtils.setViewGroupEnabled(true, searchViewContainer);
        } else {
            // Coming "back" restores a list without showing the loading overlay.
            if(!action.equals("back")){
                if (hostActivity != null) {
                    ((VisibilityListener) hostActivity).showLoading();
                }
            }

            if (action.equals("stations_found_in_area")){
                this.showLocationDetectedDialog(stations);
            }else if (MainActivity.isSelectingPump) {
                if (hostActivity != null) {
                    ((VisibilityListener) hostActivity).showLoading();
                }
                // The mandator list is stored as a JSON array of strings and parsed with a Gson
                // TypeToken.
                String products = PrefsUtils.getString(hostActivity, "mandator_guid_array_list_key");
                ArrayList<String> mandators = (ArrayList<String>) new Gson().fromJson(products,
                        new TypeToken<List<String>>() {
                        }.getType());
                // The action string is passed along with the request. onStationsLoaded receives an
                // action argument and shows the detected dialog when it equals
                // "stations_found_in_area".
                nearbyStationsFetcher.getStationsByProduct(
                        PrefsUtils.getString(hostActivity, "user_latitude"),
                        PrefsUtils.getString(hostActivity, "user_longitude"),
                        PrefsUtils.getString(hostActivity, "fuel_type_search_value"),
                        mandators, action,
                        PrefsUtils.getInt(hostActivity, "radius_search_value"),
                        PrefsUtils.getBoolean(hostActivity, "charging_stations_active"));
                PrefsUtils.saveLong(getContext(), "last_stations_update",
                        Calendar.getInstance().getTimeInMillis());
            }
        }
    }

    private void submitFleetCard(PaymentCard card) {

        // Asks the server to make this card the default. The answer arrives in onDefaultCardSet,
        // which requests the cards again on success.
        CardPaymentApi.setCardDefault(getContext(), this, card.getGuid());
    }

    private void selectStation(ChargingStation station){

        if (hostActivity != null) {

            String mPaymentType = PrefsUtils.getString(getContext(), "payment_type_value");
            // Outdoor stations, and every station when the payment type is OTHER_PAYMENT, lead
            // straight to another screen. All other stations start an indoor reservation and wait
            // for onPumpAction or onPumpError.
            if(station.getEnviromentInUse().equals("Outdoor")
                    || mPaymentType.equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name())){

                Bundle args = new Bundle();
                Fragment nextFragment;
                args.putSerializable("selected_station", station);
                PrefsUtils.saveBoolean(getContext(), "display_cards_popup", true);
                // A station of type PaceStation opens PaceStationFragment. Other stations open
                // SelectPumpFragment, unless the e-wallet preference and distanceCheckDone send
                // them through checkMatchingPpoi, whose answer comes to onPpoiChecked.
                if (station.getType().equals("PaceStation")) {
                    nextFragment = new PaceStationFragment();
                    nextFragment.setArguments(args);
                    ((FragmentNavigator) hostActivity).showFragment(nextFragment,
                            "PACE_STATION_FRAGMENT");
                }else{
                    if (PrefsUtils.getBoolean(getContext(), "is_car_e_wallet_user") && distanceCheckDone) {

                        nearbyStationsFetcher.checkMatchingPpoi(station);
                        ((VisibilityListener) hostActivity).showLoading();
                    }else{

                        nextFragment = new SelectPumpFragment();
                        nextFragment.setArguments(args);
                        ((FragmentNavigator) hostActivity).showFragment(nextFragment,
                                "SELECT_PUMP_FRAGMENT");
                    }
                }
                if(stationsAdapter!=null){
                    if(stationsAdapter.getAllStations()!=null) {

                        // Keeps a copy of the adapter's full, unfiltered list, so the fragment
                        // still holds every station after navigating away.
                        stations = new ArrayList<>(stationsAdapter.getAllStations());
                    }
                }

                stationViewModel.setSelectedStation(station);

            }else {

                // Implement double click protection
                long SELECTION_DELAY = 1000;
                // Taps within one second of the last accepted one are ignored. With the last
                // accepted tap at 5000 ms, a tap at 5600 ms returns here and a tap at 6100 ms goes
                // through.
                if (SystemClock.elapsedRealtime() - lastSelectionTime < SELECTION_DELAY) {
                    return;
                }
                lastSelectionTime = SystemClock.elapsedRealtime();

                ((VisibilityListener) hostActivity).showLoading();
                // The station is stored as JSON so that onResume can rebuild it and open the QR
                // screen if the reservation answer arrives while the fragment is paused.
                String selectedStation = new Gson().toJson(station);
                PrefsUtils.saveString(getContext(), "selected_station", selectedStation);
                if (reservationHandler == null) {
                    reservationHandler = new IndoorReservation(this, hostActivity);
                }
                reservationHandler.reserveIndoor(station);
                // Marks the reservation as in flight; awaitingPumpSelection stays false until
                // onPumpAction answers.
                stationActionPending = true;
                awaitingPumpSelection = false;
            }
        }
    }

    private void openQrCodeScreen(ChargingStation station){

        // Replaces the content container with QrCodeFragment, passing the station, the "indoor"
        // environment and the match code from onPumpAction. Adding the transaction to the back
        // stack lets Back return to this screen.
        Bundle args = new Bundle();
        args.putString("environment_in_use", "indoor");
        args.putString("transaction_match_code", transactionMatchCode);
        args.putSerializable("selected_station", station);
        Fragment selectPump = new QrCodeFragment();
        selectPump.setArguments(args);
        ((VisibilityListener)hostActivity).hideLoading();
        if (hostActivity != null) {
            FragmentTransaction transaction =
                    hostActivity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left,
                    R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.content, selectPump, "QRCODE_FRAGMENT");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void openMapsNavigation(ChargingStation station){

        // Builds a geo URI that uses the coordinates both as map centre and as query label. For
        // example, 1.5 and 2.5 give geo:1.5,2.5?q=1.5,2.5 (1.5 2.5).
        LatLng stationPosition = new LatLng(station.getGpsLat(), station.getGpsLong());
        String uri = "";
        Uri gmmIntentUri;
        Intent mapIntent;

        try {
            String query = stationPosition.latitude + " " + stationPosition.longitude;
            uri = "geo:" + stationPosition.latitude + "," + stationPosition.longitude
                    + "?q=" + stationPosition.latitude + "," + stationPosition.longitude
                    + " (" + query + ")";

            gmmIntentUri = Uri.parse(uri);
            // The first attempt starts the viewer in a new task. If no activity handles it, a
            // plain ACTION_VIEW of the same URI is tried, and if that also fails a toast is shown.
            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mapIntent);
        }catch (ActivityNotFoundException ex){
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(getContext(), "This feature requires the Maps app", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showLocationDetectedDialog(ArrayList<ChargingStation> stations){

        ChargingStation station;
        // Chooses what to offer from the list size. One entry, or a header followed by one
        // station, asks the user to confirm that station. Any other list of two or more shows a
        // "more stations" notice, and an empty list shows nothing. Examples: [A] and [header, A]
        // confirm A; [A, B] and [header, A, B] show the notice.
        if(stations.size()==1){

            station = stations.get(0);
        }else if(stations.size()==2 && stations.get(0).isSectionHeader()){

            station = stations.get(1);
        }else if(stations.size()>=2) {

            if (hostActivity == null) return;
            this.moreStationsDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    hostActivity.getResources().getString(R.string.location_detected_title),
                    hostActivity.getResources().getString(R.string.more_stations_located),
                    hostActivity.getResources().getString(R.string.ok_text),
                    view -> {
                        moreStationsDialog.dismiss();
                    },
                    getResources().getString(R.string.cancel_text),
                    view -> {
                        moreStationsDialog.dismiss();
                        handleStationsAction("continue");
                        PrefsUtils.clearStations(getContext());
                    });
            moreStationsDialog.show();
            dialogs.add(moreStationsDialog);
            return;

        }else {
            // No stations available
            return;
        }
        // Only a single-station result is cached in preferences. searchNearbyStations can reuse
        // that cache later when a new fix lies near it.
        PrefsUtils.saveStations(getContext(), stations);

        String location = stations.get(0).isSectionHeader() ? stations.get(1).toString() : stations.get(0).toString();
        // The resource is a format string that receives the station's toString. toPlainText then
        // strips any HTML markup from the result.
        String stationName = String.format(hostActivity.getResources()
                        .getString(R.string.location_detected_body),
                location);
        ChargingStation finalStation = station;
        if (hostActivity == null) return;
        locationDetectedDialog = AlertDialogs.createTwoButtonDialog(
                hostActivity,
                hostActivity.getResources().getString(R.string.location_detected_title),
                toPlainText(stationName),
                hostActivity.getResources().getString(R.string.confirm_text),
                view -> {
                    locationDetectedDialog.dismiss();
                    // Confirming follows the same route as a tap in the list, or the PPOI check
                    // for e-wallet users once distanceCheckDone is set.
                    if (PrefsUtils.getBoolean(getContext(), "is_car_e_wallet_user") && distanceCheckDone) {
                        nearbyStationsFetcher.checkMatchingPpoi(finalStation);
                        ((VisibilityListener)hostActivity).showLoading();
                    }else{
                        onStationClick(finalStation);
                    }
                },
                getResources().getString(R.string.cancel_text),
                view -> {
                    locationDetectedDialog.dismiss();
                    handleStationsAction("continue");
                    PrefsUtils.clearStations(getContext());
                });
        locationDetectedDialog.show();
        dialogs.add(locationDetectedDialog);
    }



    @Override
    public void onCardsLoaded(CardsForUserResponse fleetCardsReceived, JsonResponse response) {
        // Looks for a card marked as default and, if one is found, stores its PIN and mileage
        // flags. Without a default card, two or more cards open FleetCardsFragment so the user can
        // pick one. Exactly one card is sent to the server as the default through submitFleetCard.
        // No cards leaves everything as it is.
        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
        int expiryYear = 0;
        String expiryMonth = "";
        hasDefaultFleetCard = false;
        if (fleetCardsReceived != null) {
            for (PaymentCardDto card : fleetCardsReceived.getFleetCards()) {
                if (card.isDefault()) {
                    hasDefaultFleetCard = true;
                    PrefsUtils.saveBoolean(getContext(), "default_fleet_card_set", true);
                    boolean ignorePinFlag = !card.getRequestPin();
                    boolean requestMileage = card.getRequestMileage();
                    PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", ignorePinFlag);
                    PrefsUtils.saveBoolean(getContext(), "request_mileage", requestMileage);
                    break;
                }
            }
        }
        if (!hasDefaultFleetCard) {
            if (fleetCardsReceived != null) {
                if (fleetCardsReceived.getFleetCards().size() >= 2) {
                    PrefsUtils.saveBoolean(getContext(), "default_fleet_card_set", false);
                    Fragment nextFragment = new FleetCardsFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("set_default_fleet_card", true);
                    args.putBoolean("enable_back_button", true);
                    args.putString("fragment_name", "SELECT_STATION_FRAGMENT");
                    nextFragment.setArguments(args);
                    ((FragmentNavigator) hostActivity).showFragment(nextFragment, "CARDS_FRAGMENT");
                    ((ScreenView) hostActivity).setMenuItemChecked(3, true);
                } else if (fleetCardsReceived.getFleetCards().size() == 1) {
                    PaymentCardDto card = fleetCardsReceived.getFleetCards().get(0);
                    if (card.getExpiryDate() != null) {
                        // The expiry string is read by position: characters 0 to 3 as the year and
                        // 5 to 6 as the month. It must therefore be at least seven characters long
                        // with a numeric four-digit start. A shorter string throws
                        // StringIndexOutOfBoundsException, and a non-numeric year throws
                        // NumberFormatException.
                        expiryYear = Integer.parseInt(card.getExpiryDate().substring(0, 4));
                        expiryMonth = card.getExpiryDate().substring(5, 7);
                    }
                    boolean isDefault = card.isDefault();
                    if (isDefault) {
                        boolean ignorePinFlag = !card.getRequestPin();
                        boolean requestMileage = card.getRequestMileage();
                        PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", ignorePinFlag);
                        PrefsUtils.saveBoolean(getContext(), "request_mileage", requestMileage);
                    }
                    String mileage = card.getVehicleLicensePlate();
                    submitFleetCard(new PaymentCard(card.getGuid(), null, null, "FLEETCARD",
                            card.getNumber(), mileage, null, expiryYear, expiryMonth,
                            null, null, null, isDefault));
                }
            }
        }
    }

    @Override
    public void onCardDeleted(JsonResponse response) {

    }

    @Override
    public void onPpoiChecked(ChargingStation station, String vehicleClass,
                                  String eWalletProvider) {

        ((VisibilityListener) hostActivity).hideLoading();
        Fragment nextFragment;
        Bundle args = new Bundle();
        // The two returned values are stored on the station before it is bundled. When both are
        // present, the pump screen opens. Otherwise a dialog offers navigation to the station
        // through openMapsNavigation.
        station.setCeWProviderId(eWalletProvider);
        station.setCeWpPoiId(vehicleClass);
        args.putSerializable("selected_station", station);
        if (vehicleClass != null && eWalletProvider != null) {

            nextFragment = new SelectPumpFragment();
            nextFragment.setArguments(args);
            ((FragmentNavigator) hostActivity).showFragment(nextFragment,
                    "SELECT_PUMP_FRAGMENT");

        }else{

            ppoiMatchingDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    getString(R.string.ppoi_matching_dialog_title),
                    getString(R.string.ppoi_matching_dialog_text),
                    getString(R.string.bottom_sheet_navigate_button_text),
                    view -> {
                        ppoiMatchingDialog.dismiss();
                        openMapsNavigation(station);
                    },
                    getResources().getString(R.string.ok_text),
                    view -> {
                        ppoiMatchingDialog.dismiss();
                    });
            ppoiMatchingDialog.show();
            dialogs.add(ppoiMatchingDialog);
        }
    }

    @Override
    public void onPumpAction(ChargingStation station, String success, boolean pumpIsFree) {

        if (hostActivity != null) {
            // Arrives after reserveIndoor. The match code and awaitingPumpSelection are kept even
            // while the fragment is paused, so onResume can finish the navigation. Only an
            // immediate opening clears stationActionPending.
            transactionMatchCode = success;
            awaitingPumpSelection = true;
            if(!isPaused) {
                openQrCodeScreen(station);
                stationActionPending = false;
            }
        }
    }

    @Override
    public void onAliasInserted(RedirectResponse response, JsonResponse jsonResponse) {

    }

    @Override
    public void onDefaultCardSet(SimpleResponse response, JsonResponse jsonResponse) {

        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
        // On a "success" answer, the default flag is saved and the cards are requested again, so
        // onCardsLoaded now finds a default card. Any other answer, including null, shows the
        // failure dialog. That dialog is not added to dialogs, so onPause does not dismiss it.
        if (response != null && Objects.equals(response.getSuccess(), "success")) {
            PrefsUtils.saveBoolean(getContext(), "default_fleet_card_set", true);
            if(Objects.equals(response.getSuccess(), "success")){
                openStationSearch();
            }
        }else if (hostActivity != null && isAdded()) {
            aliasFailureDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    getResources().getString(R.string.fail_alias_assert_insert_header),
                    getResources().getString(R.string.fail_alias_assert_insert_body),
                    hostActivity.getResources().getString(R.string.ok_text),
                    view -> {
                        aliasFailureDialog.dismiss();
                    }, null, null);
            aliasFailureDialog.show();
        }
    }


    @Override
    public void onPumpError(String errorMessage, Boolean getFragment) {


        // Ends the pending reservation state and shows why it failed.
        stationActionPending = false;
        awaitingPumpSelection = false;
        if(hostActivity!=null & isAdded()) {
            String errorDescription = errorMessage;
            // A numeric message is treated as a code and replaced by the text that
            // ErrorMessages.getErrorMessage returns for it; for example "42" becomes that method's
            // text for 42. Non-numeric text is shown unchanged.
            if(ErrorMessages.isNumeric(errorDescription)) {
                errorDescription = ErrorMessages.getErrorMessage(Integer
                        .parseInt(errorDescription), getContext());
            }

            String title = getResources().getString(R.string.fail_to_reserve_station);
            if (hostActivity == null) {
                return;
            }

            noStationsFoundDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    title, errorDescription,
                    hostActivity.getResources().getString(R.string.ok_text),
                    view -> {
                        noStationsFoundDialog.dismiss();
                    },
                    null,
                    null);
            noStationsFoundDialog.show();
        }
        if (hostActivity != null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
    }

    @Override
    public void onCardListUpdated(ArrayList<PaymentCard> paymentCards, JsonResponse response) {
        // Only hides the loading overlay; the returned list is not used here.
        if (hostActivity != null) ((VisibilityListener)hostActivity).hideLoading();
    }

    @Override
    public void onChargingPointsLoaded(ArrayList<ChargingPoint> newFleetCards) {

        // Also serves as the shared server-error path: onStationsLoaded and onStationDetailsLoaded
        // call it with null, which shows the error dialog and stops both loading indicators.
        if(hostActivity!=null && isAdded()) {

            if (newFleetCards != null) {
                fleetCards.addAll(newFleetCards);
            } else {

                serverErrorDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        hostActivity.getResources().getString(R.string.server_error_title),
                        hostActivity.getResources().getString(R.string.server_error_stations_retrieving),
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> {
                            serverErrorDialog.dismiss();

                        }, null, null);
                serverErrorDialog.show();
                dialogs.add(serverErrorDialog);

                if (hostActivity != null) {
                    ((VisibilityListener)hostActivity).hideLoading();
                }
                stopRefreshing();
            }
        }
    }

    @Override
    public void onStationsLoaded(ArrayList<ChargingStation> stations, String action) {
        // Filters and displays a station result, then ends with a card request. A null result
        // takes the server-error path instead.
        if (stations == null) { onChargingPointsLoaded(null); return; }
        // With default filtering on, every load stores the radius value 300 and the location-based
        // search method.
        if(PrefsUtils.getBoolean(hostActivity, "is_default_filtering")){
            PrefsUtils.saveInt(hostActivity, "radius_search_value", 300);
            PrefsUtils.saveString(getContext(), "filter_search_method", "user_loc_stations_search");
        }

        // remove unsupported stations from list
        ArrayList<ChargingStation> supportedStations = new ArrayList<>();
        PrefsUtils.getString(hostActivity, "filter_search_method");
        PrefsUtils.getInt(hostActivity, "radius_search_value");
        boolean chargingActive = PrefsUtils.getBoolean(hostActivity, "charging_stations_active");
        // Headers coming from the server are dropped here and rebuilt by addSectionHeaders. When
        // charging stations are switched off in preferences, entries of type ChargingStation are
        // removed right after being added, so only the other types remain.
        for (ChargingStation station : stations) {
            if (!station.isSectionHeader()) {
                supportedStations.add(station);
                if (!chargingActive && station.getType().equals("ChargingStation")) {
                    supportedStations.remove(station);
                }
            }
        }

        stations = supportedStations;

        StationParser.addSectionHeaders(hostActivity, stations);
        // this.stations gets its own copy, while the adapter and the view model receive the
        // filtered list object itself.
        this.stations = new ArrayList<>(stations);
        stationsAdapter.setStations(stations, true);
        stationsViewModel.setStations(stations);
        if(stations.size()>0){

            if(action.equals("stations_found_in_area")){
                this.showLocationDetectedDialog(stations);
            }
            if(noStationsTextView!=null) {
                noStationsTextView.setVisibility(View.INVISIBLE);
            }
            if(refreshLayout!=null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            ActivityUtils.setViewGroupEnabled(true, searchViewContainer);
        }else{

            // An empty result keeps the refresh layout visible, so pull-to-refresh can try again.
            // It also resets the fuel type preference to "no_selection" and disables the search
            // row.
            String warning = hostActivity.getResources().getString(R.string.no_stations_by_filter);
            if(noStationsTextView!=null) {
                noStationsTextView.setText(warning);
                noStationsTextView.setVisibility(View.VISIBLE);
            }
            if(refreshLayout!=null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            noNearStationDialog = AlertDialogs.createTwoButtonDialog(
                    hostActivity,
                    hostActivity.getResources().getString(R.string.no_stations_found),
                    getString(R.string.no_station_found_for_current_radius_body),
                    hostActivity.getResources().getString(R.string.ok_text),
                    view -> {
                        noNearStationDialog.dismiss();

                    }, null, null);
            noNearStationDialog.show();
            dialogs.add(noNearStationDialog);
            PrefsUtils.saveString(hostActivity, "fuel_type_search_value", "no_selection");
            ActivityUtils.setViewGroupEnabled(false, searchViewContainer);
        }
        if(hostActivity!=null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
        PrefsUtils.getBoolean(getContext(), "multiple_cards");
        // Unless the payment type is OTHER_PAYMENT, every load ends with a card request through
        // openStationSearch, which can lead to the fleet card screen in onCardsLoaded.
        if (!isOtherPaymentType) {
                openStationSearch();
        }
    }

    @Override
    public void onFilterResult(boolean notEmpty, String searchText) {

        // When notEmpty is true and the search text has at least three characters, the "no
        // stations found" message replaces the list. In every other case the list is shown and the
        // message hidden. Either way, the selected station is then refreshed from the adapter's
        // current list.
        if(notEmpty){

            if(hostActivity!=null && searchText!=null &&
                    !searchText.equals("") && searchText.length() >= 3) {

                String warning = String.format(hostActivity.getResources()
                                .getString(R.string.no_stations_found_through_filtering_text),
                        searchText);
                if (noStationsTextView != null) {
                    noStationsTextView.setText(warning);
                    noStationsTextView.setVisibility(View.VISIBLE);
                }
                if(refreshLayout!=null) {
                    refreshLayout.setVisibility(View.INVISIBLE);
                }
            }else{

                if(noStationsTextView!=null) {
                    noStationsTextView.setVisibility(View.INVISIBLE);
                }
                if(refreshLayout!=null) {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        }else{
            if(noStationsTextView!=null) {
                noStationsTextView.setVisibility(View.INVISIBLE);
            }
            if(refreshLayout!=null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
        updateSelectedStationView();
    }

    @Override
    public boolean isActive2() {
        // Reports whether the fragment is currently added to its activity, as isActive does.
        return isAdded();
    }

    @Override
    public void onStationClick(ChargingStation station) {

        PrefsUtils.getBoolean(getContext(), "is_distance_check_on");
        // A station that already carries a CeWpPoiId sets distanceCheckDone. From then on,
        // selectStation and the detected dialog steer e-wallet users toward the PPOI check.
        if (station.getCeWpPoiId() != null) {
            distanceCheckDone = true;
        }

        // The station is wrapped in a one-element list for getStationDetails, and the loading
        // overlay stays up until a result callback hides it.
        ArrayList<ChargingStation> firstStation = new ArrayList<>();
        firstStation.add(station);
        nearbyStationsFetcher.getStationDetails(firstStation);
        ((VisibilityListener) getActivity()).showLoading();
    }

    @Override
    public void onCardAssertResult(SimpleResponse response, JsonResponse jsonResponse) {

    }

    @Override
    public void onStationDetailsLoaded(ArrayList<ChargingStation> station) {

        ChargingStation target = null;
        // A null result takes the server-error path. Otherwise the first entry that is not a
        // section header is passed to selectStation.
        if (station == null) { onChargingPointsLoaded(null); return; }
        if(station.get(0).isSectionHeader()){
            target = station.get(1);
        }else{
            target = station.get(0);
        }
        ((VisibilityListener) getActivity()).hideLoading();
        selectStation(target);
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is currently added to its activity.
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the location client with this fragment as connection and failure listener, and
        // obtains the activity-scoped view models and the station request helper. It also resets
        // the lists and flags that a reused instance would otherwise carry over. Without an
        // activity, neither the client nor the helpers are created.
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        if(hostActivity !=null) {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(hostActivity.getApplicationContext());
            builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
            builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
            builder.addApi(LocationServices.API);
            googleApiClient = builder.build();
            stationViewModel = new ViewModelProvider(hostActivity).get(StationSelectionViewModel.class);
            stationsViewModel = new ViewModelProvider(hostActivity).get(StationsViewModel.class);
            nearbyStationsFetcher = new StationRequests(this, this, hostActivity);
        }
        stations = new ArrayList<>();
        fleetCards = new ArrayList<>();
        MainActivity.isSelectingPump = true;
        permissionDeniedShown = false;

    }

    @Override
    public void onCardAssertFinished(SimpleResponse response, JsonResponse jsonResponse) {

    }

    @Override
    public void onStationsUpdated(ArrayList<ChargingStation> station) {

        // Replaces the list with a refreshed result, saves it to the view model as restorable, and
        // reloads with the stored filters. A null result shows the server error dialog and stops
        // both loading indicators.
        if(hostActivity!=null && isAdded()) {
            stations.clear();
            if(station!=null){
                stations.addAll(station);
                stationsViewModel.saveStations(station);
                stationsViewModel.setRestorable(true);
                handleStationsAction("continue");
            }else{
                serverErrorDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        hostActivity.getResources().getString(R.string.server_error_title),
                        hostActivity.getResources().getString(R.string.server_error_stations_retrieving),
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> {
                            serverErrorDialog.dismiss();

                        }, null, null);
                serverErrorDialog.show();
                dialogs.add(serverErrorDialog);
                if(hostActivity!=null) {
                    ((VisibilityListener)hostActivity).hideLoading();
                }
                stopRefreshing();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {


        // Starts the location flow on the initial load of a visible fragment, or whenever nothing
        // is listed yet. It sets locationSearchPending so that requestLocationUpdates will
        // subscribe. If isSelectingPump was cleared for a one-time skip, this call only sets it
        // back to true.
        boolean noStations = stations.isEmpty();
        if(MainActivity.isSelectingPump) {
            if ((needsInitialLoad && isVisible()) || noStations) {

                locationSearchPending = true;
                checkLocationEnabled();
                needsInitialLoad = false;
            }
        }else{
            MainActivity.isSelectingPump = true;
        }
    }

    @Override
    public void onRemoteStopFailed(String messageGuide) {
    }

    @Override
    public void onNearbyStationsLoaded(ArrayList<ChargingStation> station) {

        if(hostActivity!=null && isAdded()){

            // A real result replaces the list and goes to handleStationsAction as
            // "stations_found_in_area". A single entry whose name is the text "null" is treated as
            // nothing nearby: the cache is cleared and a dialog offers to continue with the stored
            // filters. A null or empty list gets the same dialog. If the first entry is named
            // "null" but more entries follow, no dialog is shown.
            if(station!=null && !station.isEmpty() ) {

                if(!station.get(0).getName().equals("null")) {

                    stations.clear();
                    stations.addAll(station);
                    stationsViewModel.saveStations(station);
                    handleStationsAction("stations_found_in_area");
                }else if(station.get(0).getName().equals("null")
                        && station.size() == 1) {

                    PrefsUtils.clearStations(getContext());
                    if (hostActivity == null) {
                        return;
                    }
                    noNearStationDialog = AlertDialogs.createTwoButtonDialog(hostActivity,
                            hostActivity.getResources().getString(R.string.no_near_station_title),
                            hostActivity.getResources().getString(R.string.no_near_station_body),
                            hostActivity.getResources().getString(R.string.ok_text),
                            view -> {
                                noNearStationDialog.dismiss();
                                handleStationsAction("continue");
                            }, null, null);
                    noNearStationDialog.show();
                    dialogs.add(noNearStationDialog);
                }
            }else{

                PrefsUtils.clearStations(getContext());
                if (hostActivity == null) {
                    return;
                }
                serverErrorDialog = AlertDialogs.createTwoButtonDialog(
                        hostActivity,
                        hostActivity.getResources().getString(R.string.no_near_station_title),
                        hostActivity.getResources().getString(R.string.no_near_station_body),
                        hostActivity.getResources().getString(R.string.ok_text),
                        view -> {
                            serverErrorDialog.dismiss();
                            handleStationsAction("continue");
                        }, null, null);
                serverErrorDialog.show();
                dialogs.add(serverErrorDialog);
            }
        }
        // Both loading indicators are stopped whichever branch ran.
        if(hostActivity!=null) {
            ((VisibilityListener)hostActivity).hideLoading();
        }
        stopRefreshing();
    }

    @Override
    public void onDestroy(){
        // Detaches this fragment from the client and drops the client and both helpers, so a
        // reused instance gets new ones from its next onCreate.
        super.onDestroy();
        googleApiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        googleApiClient.unregisterConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        googleApiClient = null;
        reservationHandler = null;
        nearbyStationsFetcher = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops location updates and disconnects when the view goes away. clearStations in the
        // next onCreateView connects the client again.
        if (googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, SelectStationFragment.this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onEvseChargingStopped() {
    }

    @Override
    public void onEvseChargingStarted() {
    }

    @Override
    public void onPause() {

        super.onPause();

        hideKeyboard();
        isPaused = true;
        // Setting needsInitialLoad makes the next connection callback after returning treat the
        // screen as freshly shown.
        needsInitialLoad = true;
        // While a reservation is pending, the dialogs and the refresh spinner are left as they
        // are.
        if (!stationActionPending) {
            if (hostActivity != null && !hostActivity.isDestroyed()) {
                int max = dialogs.size();
                for (int i = 0; i < max; i++) {
                    AlertDialog dialog = dialogs.get(i);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            stopRefreshing();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        isPaused = false;
        hideKeyboard();
        // On the first run, the location requirement and default filtering are turned on. With
        // default filtering on, every resume stores the radius value 300 and the location-based
        // search method.
        if(!PrefsUtils.getBoolean(hostActivity, "location_on_required")){
            PrefsUtils.saveBoolean(hostActivity, "location_on_required", true);
            PrefsUtils.saveBoolean(hostActivity, "is_default_filtering", true);
        }
        if(PrefsUtils.getBoolean(hostActivity, "is_default_filtering")){
            PrefsUtils.saveInt(hostActivity, "radius_search_value", 300);
            PrefsUtils.saveString(getContext(), "filter_search_method", "user_loc_stations_search");
        }
        // After a location search has run, a stale list is refreshed on return unless a
        // reservation is pending. For example, a last update 650000 ms ago triggers
        // resetLocationState when fine location is granted, or the app-details dialog when it is
        // not.
        if (locationSearchPending) {

            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            long lastStationsUpdateInMillis = PrefsUtils.getLong(getContext(),
                    "last_stations_update");
            long refreshedTimeDifference = currentTimeMillis - lastStationsUpdateInMillis;

            // refresh stations when the last update is older than ten minutes
            if(!stationActionPending && refreshedTimeDifference > 600000) {
                MainActivity.isSelectingPump = true;

                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.
                        ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    resetLocationState();
                }else{
                    if (!permissionDialogShowing) {
                        permissionDialogShowing = true;
                        locationSettingsDialog = AlertDialogs.createTwoButtonDialog(
                                hostActivity,
                                getString(R.string.no_gps_connection_title),
                                getString(R.string.location_on_required_body),
                                getString(R.string.settings_text),
                                view2 -> {
                                    permissionDialogShowing = false;
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                                },
                                getResources().getString(R.string.cancel_label),
                                view2 -> {
                                    permissionDialogShowing = false;
                                    hostActivity.findViewById(R.id.filter_search_rl).setEnabled(false);
                                    if (locationOffButton != null) {
                                        locationOffButton.setVisibility(View.VISIBLE);
                                    }
                                    locationSettingsDialog.dismiss();
                                });
                        locationSettingsDialog.show();
                        dialogs.add(locationSettingsDialog);
                    }
                }
            }
        }

        // Returning without filters applied from the map, a reservation answer that arrived during
        // the pause opens the QR screen. The station is rebuilt from the JSON saved in
        // selectStation. When the map did apply filters, a reload runs only if they changed, and
        // both map flags are reset.
        if(!StationMapFragment.filterApplied){

            if(stationActionPending && awaitingPumpSelection) {
                Gson gson = new Gson();
                String savedStation = PrefsUtils.getString(SelectStationFragment.this.getContext(),
                        "selected_station");
                ChargingStation station = gson.fromJson(savedStation, ChargingStation.class);
                if(!isPaused) {
                    openQrCodeScreen(station);
                    stationActionPending = false;
                    awaitingPumpSelection = false;
                }
            }
        }else{

            if(StationMapFragment.filtersChanged) {
                handleStationsAction("continue");
                StationMapFragment.filtersChanged = false;
            }
            StationMapFragment.filterApplied = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // Accepts the first fix whose reported accuracy is within the resource limit. It
            // stores the coordinates as strings in preferences and starts the station search.
            // Fixes without accuracy, or above the limit, are only counted.
            final int accuracyLimit = getResources().getInteger(R.integer.location_accuracy);
            final int failureLimit = getResources().getInteger(R.integer.max_location_updates);
            if (location.hasAccuracy() && location.getAccuracy() <= accuracyLimit) {

                locationUpdateCount = 0;
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, SelectStationFragment.this);
                PrefsUtils.saveString(getContext(), "user_latitude",
                        String.valueOf(location.getLatitude()));
                PrefsUtils.saveString(getContext(), "user_longitude",
                        String.valueOf(location.getLongitude()));
                PrefsUtils.saveBoolean(getContext(), "user_coordinates_saved",
                        true);
                searchNearbyStations(location.getLatitude(), location.getLongitude());
            }
            // The counter is also incremented after an accepted fix, so it then restarts at one
            // rather than zero.
            locationUpdateCount++;
            // Once the count exceeds the resource maximum, updates stop and a no-signal dialog
            // offers to continue with the stored filters.
            if (locationUpdateCount > failureLimit) {

                locationUpdateCount = 0;
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, SelectStationFragment.this);
                }
                if (hostActivity != null && isAdded()) {
                    noGpsSignalDialog = AlertDialogs.createTwoButtonDialog(
                            hostActivity,
                            hostActivity.getResources().getString(R.string.no_gps_signal_title),
                            hostActivity.getResources().getString(R.string.no_gps_signal_body),
                            hostActivity.getResources().getString(R.string.ok_text),
                            view -> {
                                noGpsSignalDialog.dismiss();
                                handleStationsAction("continue");

                            }, null, null);
                    noGpsSignalDialog.show();
                    dialogs.add(noGpsSignalDialog);
                }
            }
        } catch (Exception e) {
            // Any exception in this callback is logged and swallowed, so the location callback
            // never throws.
            e.printStackTrace();
            Log.e("SELECT_STATION_FRAGMENT", "Error occurred onLocationChanged", e);
        }
    }

}
