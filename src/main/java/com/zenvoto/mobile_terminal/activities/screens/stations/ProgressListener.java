/*
 * Contract for showing and hiding a progress indicator, and for asking whether it is visible.
 */
package com.zenvoto.mobile_terminal.activities.screens.stations;

public interface ProgressListener {

    void showProgress(String progressMessage);

    void hideProgress(String message);

    boolean isShowing();
}
