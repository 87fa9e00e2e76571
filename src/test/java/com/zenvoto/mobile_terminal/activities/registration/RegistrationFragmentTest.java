/*
 * Exercises registration opened from the login screen. The main test fills the form one field at a
 * time and, after each step, sends it and reads the title of the dialog that answers. The
 * assertions therefore follow the order in which the form's checks fail, ending with the backend's
 * e-mail-in-use answer and then success. The send helper dismisses the previous dialog and
 * advances the main looper past the send button's debounce before each tap, then waits for a new
 * showing dialog. A second test checks that the terms link starts a VIEW intent on the terms URL.
 */
package com.zenvoto.mobile_terminal.activities.registration;

import static support.AppDriver.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import support.AppDriver;

/** A4 registration from the login screen: the validation chain, the backend and its mapped error code, the terms link. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    @Test
    public void registerValidatesSendsAndReturnsToLogin() {
        // AppDriver.serve is called before the activity is built. The terms test, which sends
        // nothing, does without it.
        AppDriver.serve();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.register_user_button).performClick();
        AppDriver.await(() -> activity.getSupportFragmentManager().findFragmentByTag("REGISTER_CUSTOMER_FRAGMENT") != null, 2000);

        // With an empty form, the card number is the first check to fail.
        assertEquals(str(R.string.invalid_card_number_title), send(activity));
        fill(activity, R.id.card_number_field, "4006381333955");
        assertEquals(str(R.string.invalid_first_name_title), send(activity));
        // First name, last name and e-mail are filled together here, so the next failure is the
        // short password.
        fill(activity, R.id.first_name_field, "Rita");
        fill(activity, R.id.last_name_field, "Register");
        fill(activity, R.id.email_field, "driver@example.com");
        fill(activity, R.id.password_text_field, "short");
        assertEquals(str(R.string.invalid_password_title), send(activity));
        fill(activity, R.id.password_text_field, "Regist123!");
        // The confirmation differs from the password in one character, so the mismatch check
        // fires.
        fill(activity, R.id.confirm_password_text_field, "Regist124!");
        assertEquals(str(R.string.passwords_do_not_match_title), send(activity));
        fill(activity, R.id.confirm_password_text_field, "Regist123!");
        assertEquals(str(R.string.terms_not_accepted_title), send(activity));
        ((CheckBox) activity.findViewById(R.id.accept_t_and_c)).setChecked(true);
        // With every local check passed, the form reaches the backend, whose answer maps to the
        // e-mail-in-use title.
        assertEquals(str(R.string.simple_registration_email_in_use_title), send(activity));

        // A new address is accepted, and the success dialog's positive button leads back to the
        // login fragment.
        fill(activity, R.id.email_field, "rita.register@example.com");
        assertEquals(str(R.string.simple_registration_success_title), send(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();
        // A 100 ms pause lets the fragment change run before visibility is checked.
        AppDriver.await(() -> false, 100);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LOGIN_FRAGMENT").isVisible());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.register_user_button).performClick();
        AppDriver.await(() -> activity.findViewById(R.id.terms_and_cont_tv) != null, 2000);
        activity.findViewById(R.id.terms_and_cont_tv).performClick();
        // The terms link starts a VIEW intent whose data is the URL string from resources.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(str(R.string.TERMS_AND_CONDITIONS_URL), intent.getDataString());
    }

    private static void fill(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps send (past its one-second debounce) and returns the title of the dialog that answers. */
    private static String send(LoginActivity activity) {
        // The previous dialog is remembered so the wait below can tell a new dialog from the one
        // just dismissed. before is null on the first send.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) before.dismiss();
        // Advancing the main looper's clock by 1.1 s clears the one-second debounce since the
        // previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(R.id.send_registration_button).performClick();
        // The wait needs a different dialog that is showing. A send that opens no new dialog fails
        // after ten seconds.
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString();
    }
}
