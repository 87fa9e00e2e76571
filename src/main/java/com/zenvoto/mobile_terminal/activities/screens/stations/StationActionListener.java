package com.zenvoto.mobile_terminal.activities.screens.stations;

import app.model.ChargingPoint;

import java.util.ArrayList;

public interface StationActionListener {

    void showLoading();

    void hideLoading();

    void showError(final String error);

    void showEmpty();

    void showRetry(String retryMessage);

    void showTitle(String message);

    boolean isActive();

    void showDialogMessage(String message);

    void showWarning(String message);

    void showInfo(String message);

    void showNotice(String s);

    void showStations(ArrayList<ChargingPoint> stations);

    void showWait(String message);
}
