/*
 * Receives station lists for details, updates and nearby stations, the onPpoiChecked result with
 * its two ids, and an active flag.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingStation;

import java.util.ArrayList;

public interface StationRequestsCallback {

    void onStationDetailsLoaded(ArrayList<ChargingStation> stations);

    void onStationsUpdated(ArrayList<ChargingStation> stations);

    void onNearbyStationsLoaded(ArrayList<ChargingStation> stations);

    void onPpoiChecked(ChargingStation station, String ppoiId, String providerId);

    boolean isActive();
}
