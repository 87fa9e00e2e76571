/*
 * Callback contract that the vehicle selection screen implements: it receives payment start, pump
 * selection, favorite change and reservation failure results, dismissal, and an activity check.
 */
package com.zenvoto.mobile_terminal.activities.selectpump;

import app.model.ChargingStation;
import app.model.Pump;

public interface PaymentResultListener {

    void onPaymentStarted(ChargingStation chargingStation, Pump pump, String saferpayToken, String redirectUrl);

    void onPumpSelected(ChargingStation chargingStation, Pump pump, boolean requestMileage);

    void onFavoriteStatusChanged(String message);

    boolean isActive();

    void onReserveFailed(String error, Boolean isPlainText);

    void onDismissed();
}
