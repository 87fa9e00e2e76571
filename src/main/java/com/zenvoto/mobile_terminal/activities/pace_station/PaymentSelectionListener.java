package com.zenvoto.mobile_terminal.activities.pace_station;

import app.model.ChargingStation;

public interface PaymentSelectionListener {
    void onPaymentSelected(ChargingStation chargingStation);
    boolean isSelectionEnabled();
}
