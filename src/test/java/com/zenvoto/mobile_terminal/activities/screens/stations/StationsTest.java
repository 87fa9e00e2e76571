/*
 * Drives the stations screen end to end against the served backend, using simulated GPS fixes.
 * login walks from the splash screen through the login form and its dialogs into MainActivity, and
 * keeps that activity's controller in the main field, which close tears down after each test.
 * Fixes injected by at make the app locate the user. Most tests then answer a dialog before
 * reading the station list or the map. find and dialogTexts read shown texts from the latest
 * dialog and view trees, while tapStation and tap drive list rows and map markers.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.zenvoto.mobile_terminal.activities.FilterActivity;
import com.zenvoto.mobile_terminal.activities.station.map.StationMapFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.adapter.StationAdapter;
import app.model.ChargingStation;

import app.util.PrefsUtils;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Set by login and used by close and by tests that pause, restart or destroy the activity. It
     * stays null when a test never logs in.
     */
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        // Tears down the activity of a test that logged in, so it does not outlive the test.
        if (main != null) main.pause().stop().destroy();
    }

    /** T1: a logged-in user lands on the stations screen with its map and list tabs. */
    @Test
    public void stationsScreenHasMapAndListTabs() {
        MainActivity activity = login("driver@example.com", "Drive123!");
        // The tab container is looked up by its fragment tag, and the map and list tab titles must
        // appear among its texts.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("STATIONS_VIEW_TABS_FRAGMENT");
        assertNotNull(tabs);
        List<String> texts = AppDriver.texts(tabs.getView());
        assertTrue(texts.toString(), texts.contains("Map") && texts.contains("List"));
        ViewPager pager = tabs.getView().findViewById(R.id.terminals_pumps_vp);
        // getItem creates the page fragment for a position: position 0 is the map and position 1
        // the station list.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0) instanceof StationMapFragment);
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof SelectStationFragment);
    }

    /** T2: the located user is told the station he stands at. */
    @Test
    public void locatedUserIsToldTheStationHeIsAt() {
        login("driver@example.com", "Drive123!");
        // A fix with the default 10 m accuracy at the Ring Station coordinates, the same point the
        // marker test taps and the geo URI checks.
        at(48.203, 16.369);
        // String.valueOf turns a null, meaning no showing dialog, into text that never contains
        // the message, so the check stays false until a dialog shows.
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("You are at Ring Station."), 10000));
    }

    /** T2: without a location fix all stations are listed; located between two stations, the user is asked to choose. */
    @Test
    public void noFixListsAllStationsAndTwoNearStationsAskForAChoice() throws Exception {
        login("fleet@example.com", "Fleet123!");
        for (int i = 0; i < 6; i++) { // too inaccurate, one a second
            // Each fix reports 500 m accuracy, and one second of looper time passes after it, so
            // six seconds of such fixes go by before the no-signal dialog is expected.
            at(48.203, 16.369, 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("No location signal"), 10000));
        clickInDialog("OK");
        // getInstance gives the list fragment that the pager created, and its view is kept for the
        // later list checks.
        View list = SelectStationFragment.getInstance().getView();
        assertTrue(AppDriver.await(() -> listed(list).contains("Graz Station"), 10000));
        // The pull asks for a new fix. The next fix lies between the two Graz stations and brings
        // the choice dialog, and after Cancel the list must contain Graz Annenhof.
        pullToRefresh(list);
        at(47.072, 15.43);
        String several = AppDriver.str(R.string.more_stations_located);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains(several), 10000));
        clickInDialog("Cancel");
        assertTrue(AppDriver.await(() -> listed(list).contains("Graz Annenhof"), 10000));
    }

    /** T3: away from stations the list loads by product, radius and mandators; the search box filters it; pull to refresh locates again. */
    @Test
    public void listLoadsFiltersAndRefreshes() throws Exception {
        login("driver@example.com", "Drive123!");
        View list = loadList(48.21, 16.37);
        // The order is the adapter's own, with section headers dropped by listed.
        assertEquals(Arrays.asList("Ring Station", "Shop Station", "Pace Station", "LNG Hub"), listed(list));
        SearchView search = list.findViewById(R.id.filter_stations_list_sv);
        // setQuery without submitting filters as typing would, and the 300 ms pause lets the
        // filter apply.
        search.setQuery("Shop", false);
        AppDriver.await(() -> false, 300);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("Shop Station") && !texts.contains("Ring Station"));
        search.setQuery("xyz", false);
        // A query that matches nothing replaces the rows with a message quoting the query.
        assertTrue(AppDriver.await(() -> AppDriver.texts(list).contains("No stations match \"xyz\"."), 3000));
        // Pulling asks for a new fix, and the fix at Ring Station then brings back the arrival
        // dialog.
        pullToRefresh(list);
        at(48.203, 16.369);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("You are at Ring Station."), 10000));
    }

    /** T3: no station within the radius: the empty-result dialog and text. */
    @Test
    public void emptyResultShowsNoStationsFound() {
        login("driver@example.com", "Drive123!");
        // This fix lies far from every served station. After the no-station dialog is confirmed, a
        // second dialog reports that the radius holds none.
        at(40.0, -3.0);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("There is no station near your location."), 10000));
        clickInDialog("OK");
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("No station lies within the chosen radius."), 10000));
    }

    /** T4: the map shows the list's stations in clusters, a cluster tap zooms in; a marker tap loads the station's details and charging points into the sheet and its price panels; navigate opens a maps app. */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // wide enough that the cluster tap's zoom splits the cluster
    public void markerTapShowsStationAndNavigates() throws Exception {
        MainActivity activity = login("driver@example.com", "Drive123!");
        // Charging stations are switched on in preferences before the list loads, so charge points
        // such as Charge Park can appear on the map.
        PrefsUtils.saveBoolean(AppDriver.app(), "charging_stations_active", true);
        loadList(48.21, 16.37);
        StationMapFragment map = StationMapFragment.getInstance();
        // googleMap is private in StationMapFragment. Reflection gives the test the map, which it
        // needs to project coordinates to screen points and read the camera zoom.
        Field field = StationMapFragment.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        GoogleMap googleMap = (GoogleMap) field.get(map);
        MapView mapView = map.getView().findViewById(R.id.map_view);
        // A 1.5 s pause lets the map draw its clusters before the first tap.
        AppDriver.await(() -> false, 1500);
        LatLng ring = new LatLng(48.203, 16.369);
        // This is the zoom before the cluster tap, and the tap must raise it.
        float zoom = googleMap.getCameraPosition().zoom;
        tap(mapView, googleMap, ring); // the cluster: zoom in
        assertTrue(googleMap.getCameraPosition().zoom > zoom);
        // After zooming in, this position hits the charge point's own marker, which fills the
        // sheet with its name and charging products.
        tap(mapView, googleMap, new LatLng(48.202, 16.39));
        assertTrue(AppDriver.texts(map.getView()).contains("Charge Park"));
        assertTrue(((RecyclerView) map.getView().findViewById(R.id.charging_products_rv)).getAdapter().getItemCount() > 0);
        map.getView().findViewById(R.id.charging_down_arrow).performClick(); // all charging points
        // One second of looper time lets the expanded list of charging points render.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppDriver.texts(map.getView()).toString(), AppDriver.texts(map.getView()).contains("06:00-22:00")); // Charger 2's hours
        // Tapping Ring Station must replace the charge point's details with the station's fuel and
        // price, so Charge Park must be gone.
        tap(mapView, googleMap, ring);
        List<String> texts = AppDriver.texts(map.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ring Station", "Diesel", "1.599")) && !texts.contains("Charge Park"));
        map.getView().findViewById(R.id.navigate_button).performClick();
        // Navigate starts an activity whose data is a geo URI beginning with the station's
        // coordinates.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:48.203,16.369"));
    }

    /**
     * Projects a map position to screen pixels and sends the map view a single ACTION_UP there,
     * with down time and event time 0. It then pauses for 1.5 s and idles the looper for a second
     * before the caller reads the view.
     */
    private static void tap(MapView mapView, GoogleMap googleMap, LatLng position) {
        android.graphics.Point point = googleMap.getProjection().toScreenLocation(position);
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
        AppDriver.await(() -> false, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // markers redrawn, bottom sheet expanded
    }

    /** T5: the filters screen loads the products; saving a fuel type reloads the list with it. */
    @Test
    public void savedFiltersReloadTheList() {
        MainActivity activity = login("driver@example.com", "Drive123!");
        View list = loadList(48.21, 16.37);
        StationMapFragment.getInstance().getView().findViewById(R.id.filter_search_rl).performClick();
        // The filter button starts FilterActivity for a result. That intent is reused to build the
        // filters activity directly.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), open.getComponent().getClassName());
        // The main activity is paused and stopped while the filters screen runs, and it is
        // restarted only after the result is delivered.
        main.pause().stop();
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        Spinner fuel = filters.findViewById(R.id.fuel_type_spinner);
        // The spinner is filled asynchronously, and more than one entry means choices beyond the
        // first have arrived.
        assertTrue(AppDriver.await(() -> fuel.getAdapter().getCount() > 1, 10000));
        // Entry 1 is chosen, and saving must finish the filters screen with a result.
        fuel.setSelection(1);
        filters.findViewById(R.id.save_filters_tv).performClick();
        assertTrue(filters.isFinishing());
        // The result code and intent are handed to the main activity through the shadow, paired
        // with the intent that started the filters.
        shadowOf(activity).receiveResult(open, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        main.restart().start().resume();
        // With the saved fuel type, LNG Hub must drop out of the list while Ring Station stays.
        assertTrue(AppDriver.await(() -> !AppDriver.texts(list).contains("LNG Hub")
                && AppDriver.texts(list).contains("Ring Station"), 10000));
    }

    /** T5: products the server refuses for the session end the filters screen as an expired session, with no dialog. */
    @Test
    public void refusedProductsEndTheFiltersAsAnExpiredSession() {
        AppDriver.serve();
        // No login happens here. The stored access token is the literal "expired", which the
        // served backend refuses for the products request.
        PrefsUtils.saveString(AppDriver.app(), "access_token", "expired");
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertTrue(AppDriver.await(filters::isFinishing, 10000));
        // The result intent carries filter_status session_expired, and dialogTexts must be null
        // because no dialog is showing.
        assertEquals("session_expired", shadowOf(filters).getResultIntent().getStringExtra("filter_status"));
        assertEquals(null, dialogTexts());
    }

    @Test
    public void unmatchedPpoiOffersNavigation() {
        // For this account, tapping Ring Station must open a dialog offering Navigate. Choosing it
        // must start a VIEW intent whose geo URI starts at the station's coordinates.
        MainActivity activity = login("online@example.com", "Online123!");
        tapStation(loadList(48.21, 16.37), "Ring Station");
        assertTrue(AppDriver.await(() -> dialogTexts() != null && dialogTexts().contains("Navigate"), 10000));
        clickInDialog("Navigate");
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:48.203,16.369"));
    }

    /** T6: an indoor station with a fuel card is reserved and leads to the QR screen. */
    @Test
    public void indoorStationLeadsToQrCode() {
        MainActivity activity = login("shop@example.com", "Shop123!");
        // tapStation idles a second of looper time before the tap, which the indoor tap guard
        // needs, and then the QR fragment must appear.
        tapStation(loadList(48.21, 16.37), "Shop Station");
        assertTrue(AppDriver.await(() -> activity.getSupportFragmentManager().findFragmentByTag("QRCODE_FRAGMENT") != null, 10000));
    }

    /** T6: the located PACE station, confirmed, opens the PACE screen (the list shows a PACE station as a separator row). */
    @Test
    public void paceStationOpensPaceScreen() {
        MainActivity activity = login("driver@example.com", "Drive123!");
        // A fix at the Pace Station coordinates brings the arrival dialog, and Confirm must open
        // the PACE fragment.
        at(48.196, 16.34);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("You are at Pace Station."), 10000));
        clickInDialog("Confirm");
        assertTrue(AppDriver.await(() -> activity.getSupportFragmentManager().findFragmentByTag("PACE_STATION_FRAGMENT") != null, 10000));
        View pace = activity.getSupportFragmentManager().findFragmentByTag("PACE_STATION_FRAGMENT").getView();
        // The wait passes only once pace_container holds exactly one child, and it allows up to 15
        // s.
        assertTrue("the web app's button", AppDriver.await(() -> ((ViewGroup) pace.findViewById(R.id.pace_container)).getChildCount() == 1, 15000));
    }

    /** T7: two cards without a default send the user to the cards screen, also after a user with a default card logged out. */
    @Test
    public void twoCardsWithoutDefaultOpenTheCards() {
        MainActivity first = login("driver@example.com", "Drive123!");
        loadList(48.21, 16.37);
        // Loading the list is enough for this account to get its default card flag set, and that
        // flag is awaited before the logout.
        assertTrue(AppDriver.await(() -> PrefsUtils.getBoolean(AppDriver.app(), "default_fleet_card_set"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map's markers drawn before the logout
        ((NavigationView) first.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.logout_item, 0);
        // Logging out from the drawer must start the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The first activity is torn down here because the login below overwrites main, so close
        // would only reach the second.
        main.pause().stop().destroy();
        // A second splash-to-main login, this time for the two-card account. At a fix away from
        // stations, answering OK to the no-station dialog must lead to the cards fragment.
        MainActivity activity = login("twocards@example.com", "Cards123!");
        at(48.21, 16.37);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("There is no station near your location."), 10000));
        clickInDialog("OK");
        assertTrue(AppDriver.await(() -> activity.getSupportFragmentManager().findFragmentByTag("CARDS_FRAGMENT") != null, 10000));
    }

    @Test
    public void singleCardIsMadeDefault() {
        login("onecard@example.com", "Card123!");
        loadList(48.21, 16.37);
        // After the list loads for the one-card account, the request_mileage preference must
        // become true within ten seconds.
        assertTrue(AppDriver.await(() -> PrefsUtils.getBoolean(AppDriver.app(), "request_mileage"), 10000));
    }

    /**
     * Places the user at a fix with no station at hand, confirms the dialog that follows and waits
     * until the list shows Ring Station. It returns the list fragment's root view, and every
     * caller in this class passes the same point.
     */
    private View loadList(double lat, double lng) {
        at(lat, lng);
        assertTrue(AppDriver.await(() -> String.valueOf(dialogTexts()).contains("There is no station near your location."), 10000));
        clickInDialog("OK");
        View list = SelectStationFragment.getInstance().getView();
        assertTrue(AppDriver.await(() -> AppDriver.texts(list).contains("Ring Station"), 10000));
        return list;
    }

    private static void pullToRefresh(View list) throws ReflectiveOperationException {
        // The same reflective pull as in the receipt tests, here on the stations list's refresh
        // layout.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.findViewById(R.id.stations_container_str))).onRefresh();
    }

    // The names of the stations in the list, without its section headers.
    private static List<String> listed(View list) {
        List<String> names = new ArrayList<>();
        // getStations returns the adapter's rows, including the section header entries that
        // isSectionHeader marks.
        for (ChargingStation station : ((StationAdapter) ((RecyclerView) list.findViewById(R.id.opts_list_rv)).getAdapter()).getStations()) {
            if (!station.isSectionHeader()) names.add(station.getName());
        }
        return names;
    }

    /**
     * Scrolls to every row whose name matches, so the last match ends up bound. After a short
     * pause and a second of looper time, it climbs from the matching TextView to the row's root,
     * the direct child of the RecyclerView, and clicks that root so the row's own click listener
     * runs.
     */
    private void tapStation(View list, String name) {
        RecyclerView rows = list.findViewById(R.id.opts_list_rv);
        List<ChargingStation> stations = ((StationAdapter) rows.getAdapter()).getStations();
        for (int i = 0; i < stations.size(); i++) {
            if (name.equals(stations.get(i).getName())) rows.scrollToPosition(i);
        }
        AppDriver.await(() -> false, 200);
        // The clock of the test starts near 0; the indoor tap guard wants a second since the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = find(list, name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    private MainActivity login(String user, String password) {
        AppDriver.serve();
        // Location permissions are granted before any activity starts, so the app can request
        // fixes.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // AppDriver.next waits up to 20 s for the activity the splash screen starts, which is
        // taken as the login screen.
        LoginActivity login = AppDriver.next(20000);
        ((EditText) login.findViewById(R.id.username_text_field)).setText(user);
        ((EditText) login.findViewById(R.id.password_text_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // After the login tap, the app either shows a dialog or starts the next activity, so the
        // wait accepts either.
        assertTrue(AppDriver.await(() -> dialogTexts() != null
                || shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 20000));
        if (dialogTexts() != null) clickInDialog("No"); // the biometric offer, until once declined
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept in main so that close and the tests can drive its lifecycle.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // A dialog may or may not appear within three seconds. The wait's result is ignored, and
        // only a prompt mentioning notifications is declined.
        AppDriver.await(() -> dialogTexts() != null, 3000);
        if (String.valueOf(dialogTexts()).contains("notifications")) clickInDialog("Deny");
        return main.get();
    }

    private void at(double lat, double lng) {
        // Uses a default accuracy of 10 m, fine enough for the location checks, unlike the 500 m
        // fixes of the no-signal test.
        at(lat, lng, 10);
    }

    /**
     * Builds a GPS fix with both the wall-clock time and the current elapsed-realtime nanos filled
     * in. It then hands the fix to the shadow LocationManager, which delivers it to the app's
     * registered listeners.
     */
    private void at(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Clicks the shown view in the latest dialog whose text equals text, then pauses 100 ms. If no
     * such view exists, it fails with the text as the message.
     */
    private static void clickInDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        AppDriver.await(() -> false, 100);
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, such as a styled label, and isShown
        // skips hidden views. The search is depth-first, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was ever shown or the latest one is no longer showing.
        // Callers either check for null or wrap the result in String.valueOf.
        return dialog == null || !dialog.isShowing() ? null : AppDriver.texts(dialog.getWindow().getDecorView());
    }
}
