/*
 * Shows charging and fuel stations from the activity-wide StationsViewModel as clustered,
 * custom-drawn markers on a Google map, with a bottom sheet that lists the stations and shows
 * price panels. Each new station list from the view model updates the navigation target, the fuel
 * price panel, the map markers and the list adapter. A marker click asks StationRequests for
 * station details and, for OICP or OCHP stations, asks ChargingApi for charging points. Those
 * answers come back through onStationDetailsLoaded and onChargingPointsLoaded, and both fill the
 * same sheet. onCreate must run first because it sets activity and stationsViewModel, which
 * onCreateView relies on; every map-dependent setup waits for getMapAsync.
 */
package com.zenvoto.mobile_terminal.activities.station.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daasuu.bl.BubbleLayout;
import com.genol.genolgcard.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zenvoto.mobile_terminal.activities.FilterActivity;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.SelectStationFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationActionListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationListCallback;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationRequestsCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.util.AlertDialogs;
import app.util.PrefsUtils;
import app.util.UiUtils;
import app.util.ViewAnimations;
import app.model.ChargingPoint;
import app.model.ChargingStation;
import app.model.FuelProduct;
import app.model.Pump;
import app.model.StationMarker;
import app.ui.adapter.ChargingPointAdapter;
import app.ui.adapter.PriceAdapter;
import app.ui.adapter.StationAdapter;
import app.api.request.ChargingApi;
import app.api.request.StationRequests;
import app.common.core.viewmodel.StationsViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StationMapFragment extends Fragment implements StationAdapter.StationListener, StationRequestsCallback, StationListCallback, StationActionListener, OnMapsSdkInitializedCallback {

    /**
     * Whether each price panel is open. The toggle methods read these flags and flip them, and the
     * show methods reset them to false whenever new data arrives.
     */
    private boolean fuelExpanded = false;
    private boolean chargingExpanded = false;
    /**
     * Number of distinct products or charging points in each panel, used to size the open panel; 0
     * when the panel has nothing to show.
     */
    private int fuelCount = 0;
    private int chargingCount = 0;
    /**
     * Set only while the sheet shows a single station; openNavigation does nothing while it is
     * null.
     */
    private LatLng destination = null;
    /**
     * Collects every server-error dialog that onChargingPointsLoaded creates.
     */
    private List<AlertDialog> dialogs = new ArrayList<>();
    private AlertDialog errorDialog;
    private RecyclerView stationsRecycler;
    private StationAdapter stationsAdapter;
    private RecyclerView fuelProductsRecycler;
    private PriceAdapter fuelProductsAdapter;
    private RecyclerView chargingProductsRecycler;
    private ChargingPointAdapter	chargingProductsAdapter;
    private Button navigateButton;
    private ChargingStation selectedStation;
    private StationRequests stationAdapter;
    /**
     * Static flags, shared by all instances, set from the filter screen's result in
     * onActivityResult.
     */
    public static boolean filterApplied = false;
    public static boolean filtersChanged = false;
    private ChargingApi	offerAdapter;
    /**
     * Charging points for the station clicked last. A marker click empties it, and
     * onChargingPointsLoaded fills it only while it is empty, so the first answer after a click is
     * kept and later ones are dropped.
     */
    private ArrayList<ChargingPoint>	pendingOptions;
    /**
     * Taken from page 1 of the hosting ViewPager's adapter; station clicks from the list are
     * forwarded to it.
     */
    private SelectStationFragment listener;
    private MapView mapView;
    private GoogleMap googleMap;
    private ClusterManager<StationMarker>	clusterManager;
    private FragmentActivity activity;
    private StationsViewModel stationsViewModel;
    private ImageView	chargingArrow;
    private ImageView	fuelArrow;
    private ConstraintLayout fuelPriceLayout;
    private ConstraintLayout chargingPriceLayout;
    BottomSheetBehavior	sheetBehavior;
    /**
     * Camera zoom recorded on each camera-idle event; the renderer groups markers only below 15.
     * It starts at 1, so markers are grouped until the first idle event.
     */
    private float	zoomLevel	=	1;
    /**
     * Backing field for getInstance; it holds one shared fragment.
     */
    private static StationMapFragment instance;

    /**
     * When open, re-applies the fuel-type filter and shrinks the panel to its 48dp closed height;
     * when closed, sorts by that type and grows the panel to fit chargingCount rows. The flag is
     * flipped only after the animation starts.
     */
    private void toggleChargingPrices(){

        if(chargingExpanded){
            chargingProductsAdapter.filterById(getChargingFuelType());

            int heightPx = UiUtils.dpToPx(getContext(), 48);
            ViewAnimations.animateToHeight(chargingPriceLayout, heightPx);
            chargingArrow.setRotation(0);
        }else{
            chargingProductsAdapter.sortById(getChargingFuelType());

            // Each row counts as 32dp plus 16dp of padding, so 3 charging points give 3*32+16 =
            // 112dp.
            int height = (chargingCount * 32) + 16;
            int heightPx = UiUtils.dpToPx(getContext(), height);
            ViewAnimations.expandToWrapContent(chargingPriceLayout, UiUtils.dpToPx(getContext(), 48), heightPx);
            chargingArrow.setRotation(180);
        }
        chargingExpanded = !chargingExpanded;
    }

    /**
     * Same open and close logic as toggleChargingPrices, applied to the fuel panel and its
     * PriceAdapter.
     */
    private void toggleFuelPrices(){

        if(fuelExpanded){
            fuelProductsAdapter.filterByProductCode(getFuelType());

            int heightPx = UiUtils.dpToPx(getContext(), 48);
            ViewAnimations.animateToHeight(fuelPriceLayout, heightPx);
            fuelArrow.setRotation(0);
        }else{
            fuelProductsAdapter.sortByProductCode(getFuelType());

            // For example, 4 fuel products give 4*32+16 = 144dp.
            int height = (fuelCount * 32) + 16;
            int heightPx = UiUtils.dpToPx(getContext(), height);
            ViewAnimations.expandToWrapContent(fuelPriceLayout, UiUtils.dpToPx(getContext(), 48), heightPx);
            fuelArrow.setRotation(180);
        }
        fuelExpanded = !fuelExpanded;
    }

    /**
     * Returns null when the stored search value is empty or "no_selection", so the adapter gets no
     * filter; otherwise returns the stored value.
     */
    private String getChargingFuelType() {

        if (PrefsUtils.getString(getContext(), "fuel_type_search_value").isEmpty() || PrefsUtils.getString(getContext(), "fuel_type_search_value").equals("no_selection")) {
            return null;
        } else {
            return PrefsUtils.getString(getContext(), "fuel_type_search_value");
        }
    }

    /**
     * Reads the same preference key as getChargingFuelType and applies the same null rule.
     */
    private String getFuelType() {

        if (PrefsUtils.getString(getContext(), "fuel_type_search_value").isEmpty() || PrefsUtils.getString(getContext(), "fuel_type_search_value").equals("no_selection")) {
            return null;
        } else {
            return PrefsUtils.getString(getContext(), "fuel_type_search_value");
        }
    }

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static StationMapFragment getInstance() {
        if (instance == null) instance = new StationMapFragment();
        return instance;
    }

    /**
     * Opens an external map app at destination through a geo URI whose label is the coordinate
     * pair. For example, (48.1, 11.5) becomes "geo:48.1,11.5?q=48.1,11.5 (48.1 11.5)". If no app
     * accepts the intent with FLAG_ACTIVITY_NEW_TASK, the same URI is tried once more without the
     * flag, and a toast follows if that fails too.
     */
    private void openNavigation() {

        if (destination != null) {
            String nameUrl = "";
            try {
                String destinationName = destination.latitude + " " + destination.longitude;
                nameUrl = "geo:" + destination.latitude + "," + destination.longitude + "?q=" + destination.latitude + "," + destination.longitude + " (" + destinationName + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nameUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nameUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "This feature requires the Maps app", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Renders StationMarker items with bitmaps drawn by createMarkerBitmap and decides on grouping
     * from the fragment's zoomLevel, which the camera-idle listener keeps current.
     */
    private class ClusterRenderer extends DefaultClusterRenderer<StationMarker> {

        ClusterRenderer(Context context, GoogleMap map, ClusterManager<StationMarker> cluster) {
            super(context, map, cluster);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<StationMarker> cluster) {
            // Two or more stations are grouped only while zoomed out below 15; from zoom 15 onward
            // each station gets its own marker, even if markers overlap.
            return cluster.getSize() > 1 && zoomLevel < 15;
        }

        @Override
        protected int getColor(int clusterSize) {
            // Every cluster circle uses the main colour, whatever its size.
            return getResources().getColor(R.color.mainColor);
        }

        @Override
        protected void onBeforeClusterItemRendered(StationMarker item, MarkerOptions options) {
            if (!isAdded()) return; // the screen is gone, and with it the views to draw the marker with
            // The icon is the station's layout drawn into a bitmap, then passed through
            // UiUtils.scaleBitmap with 280 before it becomes the marker image.
            Bitmap station = createMarkerBitmap(item.getStation());
            options.icon(BitmapDescriptorFactory.fromBitmap(UiUtils.scaleBitmap(station, 280)));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<StationMarker> cluster, MarkerOptions options) {
            super.onBeforeClusterRendered(cluster, options);
        }
    }


    /**
     * Must run after googleMap is assigned. The idle listener stores the new zoom before it
     * re-clusters, so shouldRenderAsCluster sees the current value. Marker taps are passed to the
     * ClusterManager, which dispatches them to the item and cluster listeners set in onCreateView.
     */
    private void setupClusterManager() {
        clusterManager = new ClusterManager<>(activity, googleMap);
        clusterManager.setRenderer(new ClusterRenderer(activity, googleMap, clusterManager));
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                zoomLevel = googleMap.getCameraPosition().zoom;
                clusterManager.cluster();
            }
        });
        googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
    }

    /**
     * Loads the station's logo URL into the mandator_logo view when one is set. A failed load
     * hides the view.
     */
    private void loadLogo(ChargingStation station, View view) {

        if (station.getMandatorLogo() != null && !station.getMandatorLogo().equals("")) {
            final ImageView logo = view.findViewById(R.id.mandator_logo);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    logo.setImageBitmap(bitmap);
                    logo.setVisibility(View.VISIBLE);
                    logo.invalidate();
                    view.invalidate();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    logo.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Picasso holds Target objects only weakly, so the target is kept as the view's tag to
            // keep it alive until the load finishes.
            logo.setTag(target);
            RequestCreator image = Picasso.get().load(station.getMandatorLogo());
            image.noFade();
            // If Picasso already has the image in its memory cache, onBitmapLoaded runs inside
            // this call, before the caller draws the view.
            image.into(target);
        }
    }

    private void updateSheetForStation(boolean isFromMarkerClick, ChargingStation station) {
    }

    /**
     * Builds a marker image offscreen. It inflates map_marker_layout into a new ConstraintLayout
     * with no parent, fills in the name, bubble colour, price, favourite icon and logo, then
     * measures, lays out and draws the view into an ARGB_8888 bitmap of exactly the measured size.
     */
    private Bitmap createMarkerBitmap(ChargingStation station) {
        Bitmap returnedBitmap;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final ConstraintLayout view = new ConstraintLayout(getContext());
        inflater.inflate(R.layout.map_marker_layout, view);

        BubbleLayout mBubbleLayout = view.findViewById(R.id.marker_bubble_layout);

        TextView stationTV = view.findViewById(R.id.station_name_tv);
        if (stationTV != null) {
            stationTV.setText(station.getName());
        }

        // Pools the products of every pump whose product list is not null, so the station's price
        // is chosen across all its pumps.
        Set<FuelProduct> fuelProducts = new HashSet<>();
        for (Pump pump : station.getPumps()) {
            if (pump.getProducts() != null) {
                fuelProducts.addAll(pump.getProducts());
            }
        }

        ConstraintLayout chargingPriceCl = view.findViewById(R.id.charging_price_cl);
        // "MixtStation" gets the charging colour and shows the charging price row.
        // "ChargingStation" gets the charging colour and leaves that row as the layout inflates
        // it. Any other type hides the row and uses the main colour.
        switch (station.getType()) {
            case "MixtStation":
                mBubbleLayout.setBubbleColor(getResources().getColor(R.color.chargingColor));
                chargingPriceCl.setVisibility(View.VISIBLE);
                break;
            case "ChargingStation":
                mBubbleLayout.setBubbleColor(getResources().getColor(R.color.chargingColor));
                break;
            default:
                chargingPriceCl.setVisibility(View.GONE);
                mBubbleLayout.setBubbleColor(getResources().getColor(R.color.mainColor));
                break;
        }

        // Price choice, in order: the product whose code equals the stored fuel filter; otherwise
        // a product whose extra text is "diesel" in any letter case; otherwise the first product
        // in the set. For example, with no filter and products {Super, Diesel}, Diesel's price is
        // shown.
        if (fuelProducts.size() > 0) {
            ConstraintLayout fuelPriceCl = view.findViewById(R.id.fuel_price_cl);
            if (fuelPriceCl != null)
                fuelPriceCl.setVisibility(View.VISIBLE);
            TextView price = view.findViewById(R.id.price_tv);

            if (price != null) {
                String fuelFilter = PrefsUtils.getString(getContext(), "fuel_type_search_value");
                boolean showDefaultPrice = true;

                if (!fuelFilter.isEmpty()) {
                    for (FuelProduct fuelProduct : fuelProducts) {
                        if (fuelFilter.equals(fuelProduct.getProductCode())) {
                            price.setText(fuelProduct.getUnitPrice());
                            showDefaultPrice = false;
                            break;
                        }
                    }
                }

                if (showDefaultPrice) {
                    FuelProduct firstProduct = null;
                    boolean dieselShowed = false;

                    for (FuelProduct fuelProduct : fuelProducts) {
                        // Keeps the first product the set's iteration returns, as a fallback when
                        // no diesel product exists; HashSet does not define that order.
                        firstProduct = firstProduct == null ? fuelProduct : firstProduct;

                        if ("diesel".equals(fuelProduct.getAdditionalProductText().toLowerCase())) {
                            price.setText(fuelProduct.getUnitPrice());
                            dieselShowed = true;
                            break;
                        }
                    }
                    if (firstProduct != null && !dieselShowed) {
                        price.setText(firstProduct.getUnitPrice());
                    }
                }

                ImageView priceIcon = view.findViewById(R.id.price_icon);
            }
        }

        if (station.isFavorite()) {
            ImageView favoriteIcon = view.findViewById(R.id.favorite_icon);
            if (favoriteIcon != null) {
                favoriteIcon.setVisibility(View.VISIBLE);
            }
        }

        loadLogo(station, view);

        // Measuring with UNSPECIFIED lets the view take its wrap-content size, and layout() gives
        // the children real bounds; without both steps, drawing would produce an empty or
        // zero-sized bitmap.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        view.draw(c);

        return returnedBitmap;
    }

    /**
     * Called only when the layout exists. It records the point count for toggleChargingPrices,
     * hides the panel when the list is empty, reuses the adapter once created, applies the
     * fuel-type filter, and resets the panel to its closed 48dp state. With no layout the count is
     * set to 0.
     */
    private void showChargingPrices(ArrayList<ChargingPoint> chargingStations){

        if(chargingPriceLayout != null){
            chargingPriceLayout.setVisibility(View.VISIBLE);
            chargingCount = chargingStations.size();

            if (chargingStations.isEmpty()) {
                chargingPriceLayout.setVisibility(View.GONE);
            }

            if (chargingProductsAdapter == null) chargingProductsAdapter = new ChargingPointAdapter(getContext());
            chargingProductsRecycler.setAdapter(chargingProductsAdapter);
            chargingProductsAdapter.setItems(chargingStations);
            chargingProductsAdapter.filterById(getChargingFuelType());

            chargingExpanded = false;
            // The arrow appears as soon as there is one charging point, while the fuel arrow needs
            // more than one product.
            chargingArrow.setVisibility((chargingStations.size() < 1) ? View.GONE : View.VISIBLE);
            chargingArrow.setRotation(0);
            ViewAnimations.animateToHeight(chargingPriceLayout, UiUtils.dpToPx(getContext(), 48));
        }else{
            chargingCount = 0;
        }
    }

    /**
     * First hides the charging panel whenever it is open, has a count, or has pending points, so
     * the fuel panel is not shown next to charging data from before. The fuel panel is filled only
     * in the single-station case; any other list hides it and zeroes fuelCount.
     */
    private void showFuelPrices(ArrayList<ChargingStation> stations){

        if ((chargingExpanded || chargingCount != 0) || !pendingOptions.isEmpty()) {
            chargingPriceLayout.setVisibility(View.GONE);
        }

        if (fuelPriceLayout != null) {

            // Single-station rule, shared with updateDestination: exactly one entry, or two
            // entries where the first is a section header. The station is always the last element,
            // so [header, stationA] selects stationA.
            if (stations.size() == 1 || (stations.size() == 2 && stations.get(0).isSectionHeader())) {
                fuelPriceLayout.setVisibility(View.VISIBLE);

                selectedStation = stations.get(stations.size() - 1);
                Set<FuelProduct> fuelProducts = new HashSet<>();

                for (Pump pump : selectedStation.getPumps()) {
                    if (pump.getProducts() != null) {
                        fuelProducts.addAll(pump.getProducts());
                    }
                }
                // Distinct product count used by toggleFuelPrices to size the open panel.
                fuelCount = fuelProducts.size();

                if (fuelProducts.isEmpty()) {
                    fuelPriceLayout.setVisibility(View.GONE);
                }

                if (fuelProductsAdapter == null) fuelProductsAdapter = new PriceAdapter();
                fuelProductsRecycler.setAdapter(fuelProductsAdapter);
                fuelProductsAdapter.setItems(fuelProducts);

                fuelExpanded = false;
                // The arrow is shown only when there is more than one product, since a single
                // price fits in the closed 48dp panel.
                fuelArrow.setVisibility((fuelProducts.size() > 1) ? View.VISIBLE : View.GONE);
                fuelArrow.setRotation(0);
                ViewAnimations.animateToHeight(fuelPriceLayout, UiUtils.dpToPx(getContext(), 48));

            } else {
                fuelPriceLayout.setVisibility(View.GONE);
                fuelCount = 0;
            }
        }else{
            fuelCount = 0;
        }
    }

    /**
     * Uses the same single-station rule as showFuelPrices. One station sets destination from its
     * GPS coordinates and shows the navigate button; any other list clears destination, hides the
     * button and shows the station list.
     */
    private void updateDestination(ArrayList<ChargingStation> stations) {

        if (stations.size() == 1 || (stations.size() == 2 && stations.get(0).isSectionHeader())) {
            destination = new LatLng(stations.get(stations.size() - 1).getGpsLat(),
                    stations.get(stations.size() - 1).getGpsLong());
            navigateButton.setVisibility(View.VISIBLE);
            updateSheetForStation(true, stations.get(stations.size() - 1));
        } else {
            if (destination != null) destination = null;
            navigateButton.setVisibility(View.GONE);
            updateSheetForStation(false, null);
            stationsRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the map is ready; googleMap and clusterManager are set together in the
     * map callback. Map and cluster items are always cleared first so old markers disappear. A
     * null or empty list leaves the map empty and the camera where it was.
     */
    private void fitCameraToStations(ArrayList<ChargingStation> stations) {

        if (googleMap != null) {
            googleMap.clear();
            clusterManager.clearItems();

            if (stations != null && !stations.isEmpty()) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (ChargingStation s : stations) {
                    // Section headers are list separators, not places, so they get no marker and
                    // do not widen the bounds.
                    if (!s.isSectionHeader()) {
                        StationMarker marker = new StationMarker(s);
                        clusterManager.addItem(marker);
                        builder.include(marker.getPosition());
                    }
                }

                clusterManager.cluster();

                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // The padding is 20% of screen width; on a 1080px-wide screen that is 216px on
                // each side. The full display size is passed as the map size, so this works even
                // before the map view is laid out.
                int padding = (int) (width * 0.2);

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                googleMap.animateCamera(cu);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Created before any request can answer, because showFuelPrices and onChargingPointsLoaded
        // read it.
        pendingOptions = new ArrayList<>();
        RelativeLayout container_bs = view.findViewById(R.id.bottom_sheet_layout);
        // The sheet cannot be swiped away at first; the peek height is given in pixels.
        sheetBehavior = BottomSheetBehavior.from(container_bs);
        sheetBehavior.setHideable(false);
        sheetBehavior.setPeekHeight(290);

        // This fragment serves as both request callbacks; activity comes from onCreate, which runs
        // before this method.
        stationAdapter	=	new	StationRequests(this, this, activity);

        stationsRecycler = view.findViewById(R.id.opts_list_sheet_rv);
        if (stationsRecycler != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            stationsRecycler.setLayoutManager(llm);
            stationsRecycler.setHasFixedSize(true);
        }

        navigateButton = view.findViewById(R.id.navigate_button);
        navigateButton.setOnClickListener(v -> openNavigation());

        fuelPriceLayout = view.findViewById(R.id.unit_price_cl);
        chargingPriceLayout = view.findViewById(R.id.charging_unit_price_cl);

        fuelArrow = view.findViewById(R.id.down_arrow);
        fuelExpanded = false;
        if(fuelArrow != null)fuelArrow.setOnClickListener(v -> toggleFuelPrices());

        chargingArrow = view.findViewById(R.id.charging_down_arrow);
        chargingExpanded = false;
        if(chargingArrow != null)chargingArrow.setOnClickListener(v -> toggleChargingPrices());

        ImageView fuelIcon = view.findViewById(R.id.fuel_icon);

        fuelProductsRecycler = view.findViewById(R.id.fuel_products_rv);
        if (fuelProductsRecycler != null) {
            LinearLayoutManager llmf = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            fuelProductsRecycler.setLayoutManager(llmf);
            fuelProductsRecycler.setHasFixedSize(true);
        }

        chargingProductsRecycler	=	view.findViewById(R.id.charging_products_rv);
        if (chargingProductsRecycler != null) {
            LinearLayoutManager llmf = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            chargingProductsRecycler.setLayoutManager(llmf);
            chargingProductsRecycler.setHasFixedSize(true);
        }

        // Request code 8700 is the one onActivityResult checks for the filter screen; the screen
        // slides up while the current one stays in place.
        View filterButton = view.findViewById(R.id.filter_search_rl);
        filterButton.setOnClickListener(v -> {
            Intent filterIntent = new Intent(activity, FilterActivity.class);
            startActivityForResult(filterIntent, 8700);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        });

        // MapView requires its host to forward lifecycle events; onCreate and onResume are called
        // here, and the overrides below forward pause, resume, destroy and low memory.
        mapView	=	view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        if(activity != null){
            try {
                // Asks for the latest renderer; onMapsSdkInitialized reports which renderer was
                // actually used.
                MapsInitializer.initialize(activity.getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mapView.getMapAsync(googleMap -> {

                this.googleMap = googleMap;

                // setMyLocationEnabled throws a SecurityException without location permission, so
                // the location layer is turned on only when fine location has been granted.
                if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    this.googleMap.setMyLocationEnabled(true);
                }

                this.googleMap.setPadding(0, 0, 0, 36);

                setupClusterManager();

                // Created inside the map callback, which runs on the main thread, so delayed
                // runnables run on the UI thread.
                final Handler handler = new Handler();

                // A tap on a single station shows it in the list at once and asks for its details,
                // which arrive in onStationDetailsLoaded. Emptying pendingOptions lets
                // onChargingPointsLoaded accept the next answer. Charging points are requested
                // only for OICP or OCHP stations. Returning false keeps the map's default
                // marker-tap handling.
                clusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener<StationMarker>) item -> {

                    ChargingStation station = item.getStation();
                    ArrayList<ChargingStation> stations = new ArrayList<>();
                    stations.add(station);
                    stationAdapter.getStationDetails(stations);
                    ((VisibilityListener) getActivity()).showLoading();
                    stationsAdapter.setStations(stations, true);

                    sheetBehavior.setHideable(false);

                    if (pendingOptions != null && !pendingOptions.isEmpty()) {
                        pendingOptions.clear();
                    }

                    if (offerAdapter == null) {
                        offerAdapter = new ChargingApi(StationMapFragment.this, activity);
                    }

                    if (station.getProtocol().equals("OICP")  ||  station.getProtocol().equals("OCHP")){
                        offerAdapter.getChargingPoints(station.getGuid());
                    }

                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        // If the sheet is not already open, TabSelectRunnable runs 500ms later.
                        handler.postDelayed(new TabSelectRunnable(StationMapFragment.this), 500);
                    }

                    return false;
                });

                // A tap on a cluster zooms to fit all its stations with 100px padding and returns
                // true, so the default handling is skipped. newLatLngBounds without a size throws
                // if the map has not been laid out yet, hence the catch.
                clusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<StationMarker>) cluster -> {

                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    for (ClusterItem item : cluster.getItems()) {
                        builder.include(item.getPosition());
                    }

                    LatLngBounds bounds = builder.build();

                    try {
                        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return true;
                });
            });
        }

        // The observer is bound to the view's lifecycle and registered only if onCreate obtained
        // the view model.
        if(stationsViewModel != null){
            stationsViewModel.getStations().observe(this.getViewLifecycleOwner(), tempStations -> {
                if (tempStations == null || tempStations.isEmpty()) {
                    fitCameraToStations(null);
                    // BottomSheetBehavior refuses STATE_HIDDEN while it is not hideable, so
                    // hideable is turned on just before hiding.
                    sheetBehavior.setHideable(true);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    // A non-empty list updates navigation, the fuel panel, the markers and the
                    // list, in that order. The adapter is created lazily because onDestroyView
                    // drops it.
                    stationsViewModel.setRestorable(true);
                    updateDestination(tempStations);
                    showFuelPrices(tempStations);
                    fitCameraToStations(tempStations);
                    if (stationsAdapter == null) {
                        stationsAdapter = new StationAdapter(getContext(), StationMapFragment.this);
                        stationsRecycler.setAdapter(stationsAdapter);
                    }
                    stationsAdapter.setStations(tempStations, true);

                    if (stationsAdapter.hasFavorite()) {
                        // When a favourite is in the list, the peek height grows from 290px to
                        // 370px.
                        sheetBehavior.setPeekHeight(370);
                    }

                    sheetBehavior.setHideable(false);

                    // After 700ms the sheet opens fully for a single station and stays collapsed
                    // for several.
                    if (stationsAdapter.isSingleStation()) {
                        new Handler().postDelayed(() -> sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED), 700);
                    } else {
                        new Handler().postDelayed(() -> sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED), 700);
                    }
                }
            });
        }

        // Assumes the hosting container is a ViewPager; its second page is used as the click
        // listener.
        ViewPager mViewPager = (ViewPager) container;
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        if (adapter != null) listener = (SelectStationFragment) adapter.getItem(1);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Coming back to page 0 re-fits the map to the view model's current list.
                if (i == 0) {
                    fitCameraToStations(stationsViewModel.getStations().getValue());
                }
            }
        });

        View topSwipe = container_bs.findViewById(R.id.top_swipe);

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View view, float v) {

            }

            @Override
            public void onStateChanged(View view, int i) {
                // The swipe handle shows an up arrow while collapsed and a down arrow in any other
                // state.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    topSwipe.setBackgroundResource(R.drawable.up_arrow);
                } else {
                    topSwipe.setBackgroundResource(R.drawable.down_arrow);
                }
            }
        });

        return view;
    }

    /**
     * Only request 8700 with RESULT_CANCELED and a "filter_status" extra is acted on.
     * "filters_changed" falls through into "close", so it sets both static flags, while "close"
     * alone sets only filterApplied. Other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 8700) {
            if (resultCode == Activity.RESULT_CANCELED) {

                if (data != null) {
                    String filterResult = data.getStringExtra("filter_status");
                    if (filterResult != null) {
                        switch (filterResult) {
                            case "session_expired":
                                ((FragmentNavigator) activity).showSessionExpiredDialog();
                                break;
                            case "filters_changed":
                                filtersChanged = true;
                            case "close":
                                filterApplied = true;
                                break;
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs which renderer the SDK picked; any value other than LATEST or LEGACY returns without
     * logging.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        String message = "";
        switch (renderer) {
            case LATEST:
                message = "The latest version of the renderer is used.";
                break;
            case LEGACY:
                message = "The legacy version of the renderer is used.";
                break;
            default:
                return;
        }
        Log.d("MAP_TAG", message);
    }

    @Override
    public void onPpoiChecked(ChargingStation station, String ppoiId, String providerId) {
    }

    /**
     * Answer to the details request made on a marker tap. A null list is treated as a server error
     * by passing null to onChargingPointsLoaded, which shows the error dialog. Otherwise the list,
     * navigation target and fuel panel are refreshed, and the sheet opens after 500ms if it is not
     * already open.
     */
    @Override
    public void onStationDetailsLoaded(ArrayList<ChargingStation> stations) {

        ((VisibilityListener) getActivity()).hideLoading();
        if (stations == null) { onChargingPointsLoaded(null); return; }
        Handler handler = new Handler();
        stationsAdapter.setStations(stations, true);
        updateDestination(stations);
        showFuelPrices(stations);
        sheetBehavior.setHideable(false);
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }, 500);
        }
    }

    @Override
    public void onNearbyStationsLoaded(ArrayList<ChargingStation> stations) {
    }

    @Override
    public void onStationsUpdated(ArrayList<ChargingStation> stations) {
    }

    /**
     * Ignored once the fragment is detached. A non-null list is kept only when pendingOptions is
     * empty, and the charging panel is shown only if the list had items. A null list shows a
     * server-error dialog, records it in dialogs and hides the loading indicator.
     */
    @Override
    public void onChargingPointsLoaded(ArrayList<ChargingPoint> chargingPoints) {

        if (activity == null || !isActive()) return;

        if (chargingPoints != null) {
            if (!(pendingOptions	==	null)	&&	pendingOptions.isEmpty()) {
                pendingOptions.addAll(chargingPoints);
                if (!pendingOptions.isEmpty()) {
                    showChargingPrices(pendingOptions);
                }
            }
        } else {
            // The OK button's lambda reads errorDialog when it is clicked, so it dismisses
            // whichever dialog that field holds at that moment.
            errorDialog = AlertDialogs.createTwoButtonDialog(activity, activity.getResources().getString(R.string.server_error_title),
                    activity.getResources().getString(R.string.server_error_stations_retrieving),
                    activity.getResources().getString(R.string.ok_text),
                    v -> errorDialog.dismiss(), null, null);
            errorDialog.show();
            dialogs.add(errorDialog);
            if (activity != null) {
                ((VisibilityListener) activity).hideLoading();
            }
        }
    }

    @Override
    public void onStationsLoaded(ArrayList<ChargingStation> stations, String urlSearch) {
    }

    @Override
    public void onFilterResult(boolean ok, String urlSearch) {
    }

    /**
     * List clicks go to the SelectStationFragment found in onCreateView; without it they are
     * dropped.
     */
    @Override
    public void onStationClick(ChargingStation station) {
        if (listener != null) listener.onStationClick(station);
    }

    /**
     * Runs before onCreateView. The view model is scoped to the activity, so this fragment sees
     * the same station list as other fragments of that activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (activity != null) stationsViewModel = new ViewModelProvider(activity).get(StationsViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MapView's resources, as MapView requires.
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view-bound objects so a recreated view builds new ones; the observer recreates the
        // adapter when it finds null.
        stationsAdapter = null;
        stationsRecycler = null;
    }

    @Override
    public void onEvseChargingStopped() {
    }

    @Override
    public void onEvseChargingStarted() {
    }

    @Override
    public void onEvseChargingStopFailed(String errorMessage) {
    }

    @Override
    public boolean isActive() {
        // Requests treat the fragment as active only while it is attached to its activity.
        return isAdded();
    }

    @Override
    public void onRemoteStopSucceeded() {
    }

    @Override
    public void onRemoteStartFailed(String message) {
    }

    @Override
    public void onEvseSelectFailed(String message) {
    }

    @Override
    public void onChargingPointsFailed(String message) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the MapView, as required.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView, as required.
        mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory events so the MapView can free cached data.
        mapView.onLowMemory();
    }

    @Override
    public void onEvseChargingStartFailed(String message) {
    }

    @Override
    public void onRemoteStopFailed(String message) {
    }

    @Override
    public void onEvseSelected(String message) {
    }

    @Override
    public void onRemoteStartSucceeded(String message) {
    }
}
