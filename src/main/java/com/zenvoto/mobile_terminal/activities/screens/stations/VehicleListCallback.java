package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingStation;

import java.util.ArrayList;

public interface VehicleListCallback {

    void onVehiclesLoaded(ArrayList<ChargingStation> standByStations);

    void onVehiclesUpdated(ArrayList<ChargingStation> standByStations);

    void onVehiclesFiltered(ArrayList<ChargingStation> stations);

    void onVehicleSelected(ChargingStation selectedStation, String vehicleProduct, String productsListString);

    boolean isActive();
}
