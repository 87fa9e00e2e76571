/*
 * Opens the about screen from the login screen's drawer and checks that the version label shows
 * the package manager's version name for this package.
 */
package com.zenvoto.mobile_terminal.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/** A8 the about screen shows the app's version name through its data binding. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheVersion() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.navigateTo(((NavigationView) activity.findViewById(R.id.nvView)).getMenu().findItem(R.id.tech_support_item));
        // The label's view appears first; the short wait after it gives the binding time to fill
        // in the text before it is read.
        assertTrue(AppDriver.await(() -> activity.findViewById(R.id.version_name_tv) != null, 2000));
        AppDriver.await(() -> false, 100);
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.version_name_tv)).getText().toString());
    }
}
