/*
 * Robolectric tests of LoginActivity, each on a freshly set-up activity with the backend
 * AppDriver.serve starts. They cover the toolbar title and the loading overlay, the password-reset
 * path from its link to a confirmation-code dialog that a deep link fills, a restart after a
 * locale change, the navigation drawer and its items, and hiding the soft keyboard on a touch
 * outside the focused field. Fragments are found by tag and waited for with AppDriver.await,
 * because their transactions and the backend's replies do not complete within the call that starts
 * them.
 */
package com.zenvoto.mobile_terminal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.AppDriver;

/** S3: the login host's drawer, overlay, toolbar, password-reset link, keyboard and locale restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        AppDriver.serve();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @Test
    public void theOverlayBlocksTouchesAndBackUntilItIsHidden() {
        // The title must appear among the toolbar's texts.
        login.showMessage("Title");
        assertTrue(AppDriver.texts(login.findViewById(R.id.toolbar)).contains("Title"));
        login.showLoading();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loadingIconContainer).getVisibility());
        // While the overlay shows, the window is untouchable and back is swallowed; once it is
        // hidden the flag is cleared and back moves the task to the back.
        assertTrue((login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        login.onBackPressed();
        assertFalse(shadowOf(login).isTaskMovedToBack());
        login.hideLoading();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loadingIconContainer).getVisibility());
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        login.onBackPressed();
        assertTrue(shadowOf(login).isTaskMovedToBack());
    }

    @Test
    public void thePasswordResetLinkFillsTheCodeDialog() {
        login.findViewById(R.id.forgotten_password_label_id).performClick();
        // A condition that is never true makes await wait its full 200 ms, letting the click's
        // queued work run before the field is filled.
        AppDriver.await(() -> false, 200);
        ((EditText) login.findViewById(R.id.username_field_et)).setText("starter@example.com");
        login.findViewById(R.id.send_password_reset_id).performClick();
        // Sending the reset request involves the backend, so up to 10 s are allowed for the dialog
        // tagged CONFIRMATION_CODE_DIALOG to be added.
        assertTrue(AppDriver.await(() -> login.getSupportFragmentManager().findFragmentByTag("CONFIRMATION_CODE_DIALOG") != null, 10000));

        // A reset link delivered through onNewIntent must put its code query parameter, 123456,
        // into the open dialog's code field.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/reset?code=123456")));
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("CONFIRMATION_CODE_DIALOG");
        assertEquals("123456", ((EditText) dialog.getDialog().findViewById(R.id.confirmation_code_et)).getText().toString());
    }

    @Test
    public void aLocaleChangeRestartsTheAppFromItsLauncher() {
        // The locale change is broadcast and given time to be handled; it takes effect only on
        // restart, when the activity finishes and launches the splash screen.
        login.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppDriver.await(() -> false, 200);
        controller.pause().stop().restart();
        assertTrue(login.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensFromTheMenuButtonAndReachesItsScreens() {
        DrawerLayout drawer = login.findViewById(R.id.drawer_layout);
        login.findViewById(R.id.right_nav_menu_button).performClick();
        // Robolectric draws no frames: the drawer's slide is stepped by hand.
        assertTrue(AppDriver.await(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        }, 3000));
        NavigationView nav = login.findViewById(R.id.nvView);
        // Each menu item swaps the content fragment, checked by tag; the terms item instead fires
        // an ACTION_VIEW intent with the app's terms URL string.
        nav.getMenu().performIdentifierAction(R.id.contact_fragment_item, 0);
        assertTrue(AppDriver.await(() -> visible("CONTACT_FRAGMENT"), 3000));
        nav.getMenu().performIdentifierAction(R.id.settings_item, 0);
        assertTrue(AppDriver.await(() -> visible("SETTINGS_FRAGMENT"), 3000));
        nav.getMenu().performIdentifierAction(R.id.login_fragment_item, 0);
        assertTrue(AppDriver.await(() -> visible("LOGIN_FRAGMENT"), 3000));
        nav.getMenu().performIdentifierAction(R.id.terms_and_conditions_item, 0);
        Intent link = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(login.getString(R.string.TERMS_AND_CONDITIONS_URL), link.getDataString());
    }

    @Test
    public void aTouchOutsideTheFocusedFieldHidesTheKeyboard() {
        // Takes the first shown EditText in the content view, focuses it, tells the shadow about
        // the focus and opens the keyboard.
        EditText field = firstEditText(login.findViewById(R.id.content));
        field.requestFocus();
        shadowOf(login).setCurrentFocus(field);
        InputMethodManager keyboard = login.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP events are sent: one just inside the field's top-left keeps the keyboard,
        // and one 5 px below its bottom edge hides it.
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + field.getHeight() + 5, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /**
     * True only when a fragment with the tag is added and visible; a missing tag counts as not
     * visible.
     */
    private boolean visible(String tag) {
        Fragment fragment = login.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Searches depth-first with children in order, returning null when no shown EditText lies
     * under view.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
