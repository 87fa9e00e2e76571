package com.zenvoto.mobile_terminal.activities;

public interface ScreenView
{
    void showProgress(int progress, boolean isOngoing);
    void showMessage(String message);
    void logout(boolean deleteSession);

    void setButtonsEnabled(boolean enabled, boolean exceptBackButton);

    void showErrorCode(int id);

    void closeDrawers();
}
