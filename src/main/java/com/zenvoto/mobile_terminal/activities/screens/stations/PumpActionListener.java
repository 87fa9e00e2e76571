/*
 * Callback contract that reports a pump action on a station, a pump error, and whether the
 * receiver is still active.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingStation;

public interface PumpActionListener {

    void onPumpAction(final ChargingStation selectedStation, String action, boolean showErrorMessage);

    void onPumpError(final String errorCode, Boolean isPlainText);

    boolean isActive();
}
