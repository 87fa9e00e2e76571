/*
 * Callback contract for charging-point operations. Each operation has a success callback and a
 * failure callback: selecting an EVSE, starting and stopping charging, remote start and stop, and
 * loading charging points. It also has an activity check.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingPoint;

import java.util.ArrayList;

public interface StationActionListener {

    void onEvseChargingStopped();

    void onEvseChargingStarted();

    void onEvseChargingStopFailed(final String error);

    void onRemoteStopSucceeded();

    void onEvseChargingStartFailed(String message);

    void onEvseSelected(String directId);

    boolean isActive();

    void onRemoteStopFailed(String message);

    void onRemoteStartFailed(String message);

    void onEvseSelectFailed(String message);

    void onChargingPointsFailed(String message);

    void onChargingPointsLoaded(ArrayList<ChargingPoint> chargingPoints);

    void onRemoteStartSucceeded(String transactionGuid);
}
