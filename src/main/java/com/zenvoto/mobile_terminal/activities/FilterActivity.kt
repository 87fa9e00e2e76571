/*
 * Lets the user choose how stations are filtered (all stations or a radius around the saved
 * location, a fuel product, and whether charging stations are shown) and stores the choices in
 * user preferences. onCreate wires the controls, applies a 300 km radius preset when the
 * default-filtering flag is set, and starts a product load with the activity as callback while a
 * loading overlay blocks touch. Saved preferences are applied on the first layout pass, once the
 * radius panel's height is known. The fuel spinner is filled when products arrive or fail. Closing
 * always returns RESULT_CANCELED with a "filter_status" extra that tells the caller what happened.
 */
package com.zenvoto.mobile_terminal.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.genol.genolgcard.R
import app.databinding.ResourceIds
import com.zenvoto.mobile_terminal.activities.fragments.select_station.iProductsCallback
import app.ui.adapter.FuelTypeAdapter as FuelTypeSpinnerAdapter
import app.api.request.ProductsRequests
import app.model.FuelProduct as HFProduct
import app.util.AlertDialogs
import app.util.PaymentConstants
import app.util.ViewAnimations
import com.zenvoto.mobile_terminal.util.getUserPrefsBoolValue
import com.zenvoto.mobile_terminal.util.getUserPrefsIntValue
import com.zenvoto.mobile_terminal.util.getUserPrefsValue
import com.zenvoto.mobile_terminal.util.removeUserPref
import com.zenvoto.mobile_terminal.util.setUserPrefsBoolValue
import com.zenvoto.mobile_terminal.util.setUserPrefsIntValue
import com.zenvoto.mobile_terminal.util.setUserPrefsValue

import org.json.JSONArray
import org.json.JSONException

class FilterActivity : AppCompatActivity(), iProductsCallback {
    private var mFuelTypeSpinner: Spinner? = null
    private var mFuelTypeSpinnerAdapter: FuelTypeSpinnerAdapter? = null
    /**
     * Set only by saveFilters; it decides whether closeFiltersScreen reports "filters_changed" or
     * "close".
     */
    private var mFiltersChanged = false
    /**
     * Measured height of the radius panel, captured on the first layout pass. It stays 0 before
     * then, which is why saved filters are applied in the layout listener rather than directly in
     * onCreate.
     */
    private var mRadiusContHeight = 0
    /**
     * True from startAnim until stopAnim; while set, onBackPressed ignores the back key.
     */
    private var mScreenLoadingLock = false
    private var alertDialogFailedProducts: AlertDialog? = null
    private var alertDialogPaceStations: AlertDialog? = null
    /**
     * Reported through isActive; true from onCreate until onDestroy.
     */
    private var mActive = false
    /**
     * True when the stored payment type equals the name of
     * PaymentConstants.PaymentType.OTHER_PAYMENT.
     */
    private var isPSP = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        mActive = true

        // Screen Events
        val backButton = findViewById<View>(ResourceIds.close_filters_tv) as TextView
        // Closes without writing any preference, so mFiltersChanged keeps whatever value it
        // already has.
        backButton.setOnClickListener { closeFiltersScreen() }
        val saveButton = findViewById<View>(ResourceIds.save_filters_tv) as TextView
        saveButton.setOnClickListener { saveFilters() }
        val resetButton = findViewById<View>(ResourceIds.reset_filters_btn) as Button
        resetButton.setOnClickListener { resetFilters() }
        val radiusSb = findViewById<View>(ResourceIds.radius_value_sb) as SeekBar
        // SeekBar also reports programmatic progress changes, so the "N km" label stays in step
        // when progress is set in code as well as by dragging.
        radiusSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                (findViewById<View>(ResourceIds.radius_value_tv) as TextView).text = progress.toString() + " km"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Adapters
        mFuelTypeSpinner = findViewById(R.id.fuel_type_spinner)
        // The adapter starts empty and is filled only by setProductsList or failToGetProducts.
        mFuelTypeSpinnerAdapter = FuelTypeSpinnerAdapter(this, R.layout.fuel_type_item)
        mFuelTypeSpinner!!.adapter = mFuelTypeSpinnerAdapter

        // Default Filtering
        val isDefault = getUserPrefsBoolValue(DEFAULT_FILTERING)
        // Preset used while the default-filtering flag is set: radius search at 300 km.
        // saveFilters clears the flag, so the preset no longer applies after the first save.
        if (isDefault) {
            val radiusSwitchCont = findViewById<View>(ResourceIds.radius_search_switch_cont) as FrameLayout
            setSearchMethod(radiusSwitchCont)
            radiusSwitchCont.visibility = View.VISIBLE
            radiusSwitchCont.isClickable = true
            (findViewById<View>(ResourceIds.radius_value_tv) as TextView).text = "300 km"
            (findViewById<View>(ResourceIds.radius_value_sb) as SeekBar).progress = 300
        }

        // Filter Radius Container
        val radiusCl = findViewById<View>(ResourceIds.radius_control_cl) as ConstraintLayout
        // Runs on the first layout pass, when the radius panel has a real height. It also decides
        // whether the charging-station controls are shown, based on a stored availability flag.
        val globalListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val radiusCnt = findViewById<View>(ResourceIds.radius_control_cl) as ConstraintLayout
                mRadiusContHeight = radiusCnt.height
                setSavedFilters()
                val isAvailable = getUserPrefsBoolValue(CHARGING_ST_AVAILABLE)
                if (isAvailable) {
                    val chargingTv = findViewById<View>(ResourceIds.charging_stations_label) as TextView
                    chargingTv.visibility = View.VISIBLE
                    val dispCCCont = findViewById<View>(ResourceIds.display_charging_st_cont) as LinearLayout
                    dispCCCont.visibility = View.VISIBLE
                } else {
                    val chargingTv = findViewById<View>(ResourceIds.charging_stations_label) as TextView
                    chargingTv.visibility = View.GONE
                    val dispCCCont = findViewById<View>(ResourceIds.display_charging_st_cont) as LinearLayout
                    dispCCCont.visibility = View.GONE
                    // When charging stations are unavailable, the stored "active" flag is forced
                    // off, so a later save or open cannot leave it on with its switch hidden.
                    setUserPrefsBoolValue(CHARGING_ST_ACTIVE, false)
                }
                val radiusCl = findViewById<View>(ResourceIds.radius_control_cl) as ConstraintLayout
                // Removing the listener makes it run once. Otherwise every later layout, including
                // those the panel animations trigger, would reapply saved values over the user's
                // edits.
                radiusCl.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        radiusCl.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        val radiusSwitchCont = findViewById<View>(ResourceIds.radius_search_switch_cont) as FrameLayout
        // Radius search needs both stored coordinates. For example, a saved latitude with an empty
        // longitude makes the radius container unclickable. This runs after the default preset, so
        // it overrides the preset's clickable setting.
        var availableValid = true
        if (TextUtils.isEmpty(getUserPrefsValue(LATITUDE)) || TextUtils.isEmpty(getUserPrefsValue(LONGITUDE))) {
            availableValid = false
        }
        radiusSwitchCont.isClickable = availableValid

        // Pace Stations
        isPSP = applicationContext.getUserPrefsValue(PAYMENT_TYPE) == PaymentConstants.PaymentType.OTHER_PAYMENT.name

        // Retrieve Fuel Products
        val productsRequests = ProductsRequests(this, this)
        // The activity is passed as both context and callback. setProductsList and
        // failToGetProducts each end by calling stopAnim, which lifts the touch block set by
        // startAnim.
        productsRequests.loadProducts()
        startAnim()
    }

    /**
     * Restores the saved fuel product in the spinner. A code that is not in the list gives a
     * negative index and falls back to 0, the "no selection" entry every list starts with; for
     * example, index -1 becomes 0.
     */
    private fun setSavedFuelType(adapter: FuelTypeSpinnerAdapter, spinner: Spinner) {
        var valueIdx = adapter.indexOfFuelCode(getUserPrefsValue(FUEL_TYPE))
        if (valueIdx <= -1) {
            valueIdx = 0
        }
        spinner.setSelection(valueIdx)
    }

    /**
     * Animates only on a real state change. It expands only from GONE and collapses only from
     * VISIBLE; any other combination, including INVISIBLE, does nothing.
     */
    private fun setRadiusControlVisibility(visible: Boolean) {
        if (visible && (findViewById<View>(ResourceIds.radius_control_cl)).visibility == View.GONE) {
            ViewAnimations.expandToWrapContent(
                findViewById(ResourceIds.radius_control_cl),
                1,
                mRadiusContHeight
            )
        } else if (!visible && (findViewById<View>(ResourceIds.radius_control_cl)).visibility == View.VISIBLE) {
            ViewAnimations.animateToHeight(findViewById(ResourceIds.radius_control_cl), 0)
        }
    }

    /**
     * The result code is always RESULT_CANCELED, so callers must read the "filter_status" extra.
     * The transition override runs after finish so that the exit uses the slide-down animation.
     */
    private fun closeFiltersScreen() {
        val extras = Intent()
        extras.putExtra("filter_status", if (mFiltersChanged) "filters_changed" else "close")
        setResult(RESULT_CANCELED, extras)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    /**
     * If neither search switch is checked, the stored search method and radius stay unchanged. The
     * "all" choice stores radius 0 and wins if both switches are checked. Picking the first
     * spinner entry stores the code "no_selection".
     */
    private fun saveFilters() {
        setUserPrefsBoolValue(DEFAULT_FILTERING, false)
        val allSwitch = findViewById<View>(ResourceIds.search_all_switch) as SwitchCompat
        if (allSwitch.isChecked) {
            setUserPrefsValue(FILTER_SEARCH_METHOD, ALL_STATIONS_SEARCH)
            removeUserPref("other_location")
            setUserPrefsIntValue(RADIUS_SEARCH_VALUE, 0)
        } else if ((findViewById<View>(ResourceIds.radius_search_switch) as SwitchCompat).isChecked) {
            setUserPrefsValue(FILTER_SEARCH_METHOD, USER_LOC_STATIONS_SEARCH)
            removeUserPref("other_location")
            val radiusSb = findViewById<View>(ResourceIds.radius_value_sb) as SeekBar
            setUserPrefsIntValue(RADIUS_SEARCH_VALUE, radiusSb.progress)
        }
        val fuelTypeSpinner = findViewById<View>(ResourceIds.fuel_type_spinner) as Spinner
        // Cast safety relies on the spinner holding HFProduct items. Both fill paths put at least
        // the placeholder in it.
        val fuelProduct = fuelTypeSpinner.selectedItem as HFProduct
        setUserPrefsValue(FUEL_TYPE, fuelProduct.productCode)
        val disCCSwitch = findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat
        setUserPrefsBoolValue(CHARGING_ST_ACTIVE, disCCSwitch.isChecked)
        mFiltersChanged = true
        closeFiltersScreen()
    }

    /**
     * Restores the controls to the preset state without saving. It passes the radius container, so
     * radius search is selected with 300 km. It also clears the fuel choice and the charging
     * switch, and writes PACE_STATIONS false straight to preferences.
     */
    @SuppressLint("SetTextI18n")
    private fun resetFilters() {
        val allSwitchContainer = findViewById<View>(ResourceIds.radius_search_switch_cont) as FrameLayout
        setSearchMethod(allSwitchContainer)
        (findViewById<View>(ResourceIds.radius_value_sb) as SeekBar).progress = 300
        (findViewById<View>(ResourceIds.radius_value_tv) as TextView).text = "300 km"
        (findViewById<View>(ResourceIds.fuel_type_spinner) as Spinner).setSelection(0)
        (findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat).isChecked = false
        setUserPrefsBoolValue(PACE_STATIONS, false)
    }

    /**
     * Copies stored preferences into the controls. A stored radius method without both coordinates
     * falls back to all-stations search, hides the radius option, and rewrites the stored method.
     */
    @SuppressLint("SetTextI18n")
    private fun setSavedFilters() {
        val allSwitchCont = findViewById<View>(ResourceIds.search_all_switch_cont) as FrameLayout
        val radiusSwitchCont = findViewById<View>(ResourceIds.radius_search_switch_cont) as FrameLayout
        if (getUserPrefsValue(FILTER_SEARCH_METHOD) == ALL_STATIONS_SEARCH) {
            setSearchMethod(allSwitchCont)
        } else if (getUserPrefsValue(FILTER_SEARCH_METHOD) == USER_LOC_STATIONS_SEARCH) {
            if (!TextUtils.isEmpty(getUserPrefsValue(LATITUDE)) && !TextUtils.isEmpty(
                    getUserPrefsValue(
                        LONGITUDE
                    )
                )
            ) {
                setSearchMethod(radiusSwitchCont)
                radiusSwitchCont.visibility = View.VISIBLE
                radiusSwitchCont.isClickable = true
            } else {
                setSearchMethod(allSwitchCont)
                radiusSwitchCont.visibility = View.GONE
                radiusSwitchCont.isClickable = false
                // Persisted immediately, so the fallback holds even if the screen is closed
                // without saving.
                setUserPrefsValue(FILTER_SEARCH_METHOD, ALL_STATIONS_SEARCH)
            }
        } else {
            // Any other stored value, including none, selects radius search.
            setSearchMethod(radiusSwitchCont)
        }
        (findViewById<View>(ResourceIds.radius_value_sb) as SeekBar).progress = getUserPrefsIntValue(RADIUS_SEARCH_VALUE)
        (findViewById<View>(ResourceIds.radius_value_tv) as TextView).text =
            getUserPrefsIntValue(RADIUS_SEARCH_VALUE).toString() + " km"
        (findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat).isChecked =
            getUserPrefsBoolValue(CHARGING_ST_ACTIVE)
    }

    /**
     * Callback query for whether this screen still exists; it turns false in onDestroy.
     */
    override fun isActive(): Boolean {
        return mActive
    }

    /**
     * Builds the spinner list from a JSON array of product objects. The placeholder always sits at
     * index 0, followed by one entry per array element in array order. Any element missing a
     * required key raises JSONException. That discards the whole list and routes to
     * failToGetProducts with "json_exception", which shows the JSON error message.
     */
    override fun setProductsList(productsString: String?) {
        try {
            val jsonArray = JSONArray(productsString)
            val fuelProductList: MutableList<HFProduct> = ArrayList()
            fuelProductList.add(
                HFProduct(
                    getString(R.string.no_selection_label),
                    "no_selection",
                    "",
                    "",
                    "", emptyList()
                )
            )
            for (i in 0 until jsonArray.length()) {
                val `object` = jsonArray.getJSONObject(i)
                val additionalProductText =
                    `object`.getString("AdditionalProductText")
                val productCode = `object`.getString("ProductCode")
                val unitMeasure = `object`.getString("UnitMeasure")
                val unitPrice = `object`.getString("UnitPrice")
                fuelProductList.add(
                    HFProduct(
                        additionalProductText,
                        productCode,
                        unitMeasure,
                        unitPrice,
                        "", emptyList()
                    )
                )
            }
            // The saved fuel type is restored only after the adapter has the new list, since
            // setSavedFuelType looks codes up in it.
            mFuelTypeSpinnerAdapter!!.setFuelTypes(fuelProductList)
            setSavedFuelType(mFuelTypeSpinnerAdapter!!, mFuelTypeSpinner!!)
            stopAnim()
        } catch (e: JSONException) {
            e.printStackTrace()
            failToGetProducts("json_exception")
        }
    }

    /**
     * Shows the loading overlay, sets the back-key lock and stops the window from receiving
     * touches. Each view is looked up and null-checked, so a layout without these views skips
     * them.
     */
    fun startAnim() {
        mScreenLoadingLock = true
        if ((findViewById<View>(ResourceIds.loadingIconContainer)) != null) {
            (findViewById<View>(ResourceIds.loadingIconContainer) as FrameLayout).visibility = View.VISIBLE
        }
        if ((findViewById<View>(ResourceIds.loadingIcon)) != null) {
            (findViewById<View>(ResourceIds.loadingIcon) as ProgressBar).visibility = View.VISIBLE
        }
        // Block touch input while loading
        if ((window) != null) {
            // The flag is passed as both value and mask, which sets only FLAG_NOT_TOUCHABLE and
            // leaves other window flags alone.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    /**
     * Failure path. The spinner still gets the placeholder entry, so saveFilters has a selected
     * item to read. Then an error dialog is chosen from the error text.
     */
    override fun failToGetProducts(error: String?) {
        val fuelProductList: MutableList<HFProduct> = ArrayList()
        fuelProductList.add(
            HFProduct(
                getString(R.string.no_selection_label),
                "no_selection",
                "",
                "",
                "", emptyList()
            )
        )
        mFuelTypeSpinnerAdapter!!.setFuelTypes(fuelProductList)
        setSavedFuelType(mFuelTypeSpinnerAdapter!!, mFuelTypeSpinner!!)
        var barMessage = ""
        // Matching is by substring. An authorization error ends the screen with "session_expired"
        // and shows no dialog.
        if (error!!.contains("authorization_error")) {
            val extras = Intent()
            extras.putExtra("filter_status", "session_expired")
            setResult(RESULT_CANCELED, extras)
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
            stopAnim()
            return
        } else if (error.contains("json_exception")) {
            barMessage = getString(R.string.json_error_text)
        } else {
            barMessage = getString(R.string.fail_to_retrieve_products_body)
        }
        // Only one button is supplied; the second label and listener are null.
        alertDialogFailedProducts = AlertDialogs.createTwoButtonDialog(
            this,
            getString(R.string.fail_to_retrieve_products_title),
            barMessage,
            getString(R.string.ok_text),
            View.OnClickListener { alertDialogFailedProducts?.dismiss() },
            null,
            null
        )
        alertDialogFailedProducts?.show()
        stopAnim()
    }

    /**
     * Reverses startAnim. Views are set to INVISIBLE rather than GONE, and the touch flag is
     * cleared.
     */
    fun stopAnim() {
        mScreenLoadingLock = false
        if ((findViewById<View>(ResourceIds.loadingIconContainer)) != null) {
            (findViewById<View>(ResourceIds.loadingIconContainer) as FrameLayout).visibility = View.INVISIBLE
        }
        if ((findViewById<View>(ResourceIds.loadingIcon)) != null) {
            (findViewById<View>(ResourceIds.loadingIcon) as ProgressBar).visibility = View.INVISIBLE
        }
        if ((window) != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * While loading, back presses are swallowed, so the screen cannot close mid-request.
     */
    override fun onBackPressed() {
        if (!mScreenLoadingLock) {
            closeFiltersScreen()
        }
    }

    /**
     * Keeps the two search switches mutually exclusive by comparing the tapped view's id with the
     * container ids. The all-stations branch also turns the charging switch off and disables it,
     * and the radius branch re-enables it. An unknown view falls back to all-stations without
     * touching the charging switch.
     */
    fun setSearchMethod(v: View) {
        when (v.id) {
            (findViewById<View>(ResourceIds.search_all_switch_cont) as FrameLayout).id -> {
                (findViewById<View>(ResourceIds.search_all_switch) as SwitchCompat).isChecked = true
                (findViewById<View>(ResourceIds.radius_search_switch) as SwitchCompat).isChecked = false
                (findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat).isChecked = false
                (findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat).isEnabled = false
            }
            (findViewById<View>(ResourceIds.radius_search_switch_cont) as FrameLayout).id -> {
                (findViewById<View>(ResourceIds.search_all_switch) as SwitchCompat).isChecked = false
                (findViewById<View>(ResourceIds.radius_search_switch) as SwitchCompat).isChecked = true
                (findViewById<View>(ResourceIds.active_charging_st_check) as SwitchCompat).isEnabled = true
                // Returning here skips the collapse at the end, which the other two branches
                // reach.
                setRadiusControlVisibility(true)
                return
            }
            else -> {
                (findViewById<View>(ResourceIds.search_all_switch) as SwitchCompat).isChecked = true
                (findViewById<View>(ResourceIds.radius_search_switch) as SwitchCompat).isChecked = false
            }
        }
        setRadiusControlVisibility(false)
    }

    /**
     * Only taps from the pace container are handled. Turning the switch off is immediate. Turning
     * it on first checks GPS. With GPS off, a dialog offers the location settings and the switch
     * stays off; with GPS on, the switch turns on.
     */
    fun setPaceSearch(view: View) {
        when (view.id) {
            (findViewById<View>(ResourceIds.pace_switch_cont) as FrameLayout).id -> {
                val switchCont = findViewById<View>(ResourceIds.pace_search_switch) as SwitchCompat
                if (!switchCont.isChecked) {
                    var gps_enabled = false
                    val lm = applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager
                    // Any exception from the provider check leaves gps_enabled false, so it is
                    // handled as GPS being off.
                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    } catch (ex: Exception) {
                        // Treated as GPS disabled
                    }
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    if (!gps_enabled) {
                        alertDialogPaceStations = AlertDialogs.createTwoButtonDialog(
                            this,
                            "Require GPS Access",
                            "In order to retrieve location mandatory stations, Location needs to be enabled",
                            getString(R.string.settings_text),
                            View.OnClickListener {
                                alertDialogPaceStations?.dismiss()
                                startActivity(intent)
                            },
                            getString(R.string.cancel_text),
                            View.OnClickListener { alertDialogPaceStations?.dismiss() })
                        alertDialogPaceStations?.show()
                    } else {
                        (findViewById<View>(ResourceIds.pace_search_switch) as SwitchCompat).isChecked = true
                    }
                } else {
                    (findViewById<View>(ResourceIds.pace_search_switch) as SwitchCompat).isChecked = false
                }
            }
        }
    }

    /**
     * Marks the callback inactive and dismisses any open dialog, so neither dialog outlives the
     * activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        mActive = false
        alertDialogFailedProducts?.dismiss()
        alertDialogPaceStations?.dismiss()
    }

    /**
     * Preference keys, plus the two values stored under FILTER_SEARCH_METHOD.
     */
    companion object {
        private const val DEFAULT_FILTERING = "is_default_filtering"
        private const val CHARGING_ST_AVAILABLE = "charging_stations_available"
        private const val CHARGING_ST_ACTIVE = "charging_stations_active"
        private const val LATITUDE = "user_latitude"
        private const val LONGITUDE = "user_longitude"
        private const val PAYMENT_TYPE = "payment_type_value"
        private const val FUEL_TYPE = "fuel_type_search_value"
        private const val FILTER_SEARCH_METHOD = "filter_search_method"
        private const val ALL_STATIONS_SEARCH = "all_stations_search"
        private const val USER_LOC_STATIONS_SEARCH = "user_loc_stations_search"
        private const val RADIUS_SEARCH_VALUE = "radius_search_value"
        private const val PACE_STATIONS = "pace_stations"
    }
}
