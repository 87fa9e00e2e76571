/*
 * Shows one station's name, town, street and fuel products, and can embed a payment web app for
 * it. onCreate stores the host activity. onCreateView binds the views, reads the
 * "selected_station" argument and updates the host ScreenView. For stations of type "PaceStation"
 * it then asks PaceStationRequests to load the station by guid. The result arrives in
 * onPaceStationLoaded, which fills the views and fuel list and then looks up a web app by the
 * station's POI id.
 */
package com.zenvoto.mobile_terminal.activities.pace_station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.resources.result.PwaResult
import car.pace.pwakit.PWAManager
import com.genol.genolgcard.R
import com.zenvoto.mobile_terminal.activities.ScreenView
import app.ui.adapter.FuelTypeArrayAdapter
import app.model.ChargingStation
import app.model.FuelProduct
import app.api.request.PaceStationRequests
import app.util.PaymentConstants

class PaceStationFragment : Fragment(), PaceStationCallback {
    //Fragment Layout
    private lateinit var stationNameTextView: TextView
    private lateinit var cityTextView: TextView
    private lateinit var addressTextView: TextView
    private lateinit var fuelTypesListView: ListView
    private lateinit var paceContainer: ConstraintLayout

    /**
     * Set in onCreate; if it is null, onCreateView returns the bare view before any argument or
     * screen work.
     */
    private var mActivity: FragmentActivity? = null
    private var paceService: PaceStationRequests? = null
    private lateinit var mSelectedStation: ChargingStation
    private lateinit var fuelProducts: ArrayList<FuelProduct>
    private lateinit var fuelAdapter: FuelTypeArrayAdapter
    private val pwaManager = PWAManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_pace_station, container, false)

        stationNameTextView = v.findViewById(R.id.pace_station_name_textview)
        cityTextView = v.findViewById(R.id.pace_city_name_textview)
        addressTextView = v.findViewById(R.id.pace_address_name_textview)
        fuelTypesListView = v.findViewById(R.id.pace_fuel_types_listview)
        paceContainer = v.findViewById(R.id.pace_container)

        if (null == mActivity) return v
        val bundle = this.arguments

        if (bundle != null) {
            // The fragment expects this Serializable argument, because mSelectedStation is read
            // right after this block.
            mSelectedStation = bundle.getSerializable("selected_station") as ChargingStation
        }

        (mActivity as ScreenView).setBackButtonVisibility(View.VISIBLE)
        (mActivity as ScreenView).showMessage(mSelectedStation.name)
        (mActivity as ScreenView).setButtonsEnabled(false, false)

        // Only this station type triggers a load, so for other types the views keep their inflated
        // content.
        if (mSelectedStation.type == "PaceStation") {
            // Created once and reused if the view is created again.
            if (null == paceService)
                paceService = PaceStationRequests(this, mActivity)
            paceService!!.loadPaceStation(mSelectedStation.guid)
        }

        return v
    }

    override fun onPaceStationLoaded(paceStation: ChargingStation) {
        mSelectedStation = paceStation
        stationNameTextView.text = mSelectedStation.name
        cityTextView.text = mSelectedStation.town
        addressTextView.text = mSelectedStation.street1
        // Only the first pump's products are listed, so the loaded station must have at least one
        // pump.
        fuelProducts = mSelectedStation.pumps[0].products
        fuelAdapter = FuelTypeArrayAdapter(fuelProducts, mActivity!!.applicationContext)
        fuelTypesListView.adapter = fuelAdapter

        // The lookup is asynchronous, and the station's guid is passed as a
        // "prn:poi:gas-stations:" id.
        if(pwaManager!=null) pwaManager.getAppByUrl(mActivity!!.applicationContext,
            PaymentConstants.baseUrl + "/pwa/", listOf("prn:poi:gas-stations:" + mSelectedStation.guid)) { result ->
            if(result is PwaResult.Success && view != null){
                // Re-checked because the view may be gone by the time the callback runs; a found
                // app is shown inside paceContainer.
                result.app?.let { pwaManager.showApps(requireContext(), listOf(it), false, paceContainer, 60F) }
            }
        }
    }

    override fun isActive(): Boolean {
        // True only while the fragment is attached to its activity.
        return isAdded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
