/*
 * Operations a hosting screen exposes so its content can update menus, buttons and drawers, show
 * messages and log out.
 */
package com.zenvoto.mobile_terminal.activities;

public interface ScreenView
{
    void setMenuItemChecked(int index, boolean checked);
    void showMessage(String message);
    void logout(boolean deleteSession);

    void setButtonsEnabled(boolean enabled, boolean exceptBackButton);

    void setBackButtonVisibility(int visibility);

    void closeDrawers();
}
