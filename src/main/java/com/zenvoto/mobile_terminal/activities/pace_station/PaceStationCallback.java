/*
 * Receives a loaded ChargingStation and reports whether it is active.
 */
package com.zenvoto.mobile_terminal.activities.pace_station;

import app.model.ChargingStation;

public interface PaceStationCallback {
    void onPaceStationLoaded(ChargingStation station);
    boolean isActive();
}
