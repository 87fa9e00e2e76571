/*
 * Single callback that delivers a loaded list of charging stations together with a string mark.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingStation;

import java.util.ArrayList;

public interface StationListCallback {
    void onStationsLoaded(ArrayList<ChargingStation> stations, String mark);
}
