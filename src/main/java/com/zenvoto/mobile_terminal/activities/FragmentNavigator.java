/*
 * Lets screens swap the shown fragment under a tag and raise the session-expired dialog.
 */
package com.zenvoto.mobile_terminal.activities;

import androidx.fragment.app.Fragment;

public interface FragmentNavigator
{
    void showFragment(Fragment fragment, String tag);

    void showSessionExpiredDialog();
}
