/*
 * Runs the forgotten-password flow on one LoginActivity. An unknown e-mail must bring the
 * user-not-found dialog, and a known one the confirmation code dialog, which is found by its
 * fragment tag. In that dialog the test checks the resend message, a wrong code's error and a code
 * filled in from a deep link, then sets the new password and signs in with it. The Backend that
 * serve() returns lets the test read the code issued for the address.
 */
package com.zenvoto.mobile_terminal.activities.passwordreset;

import static support.AppDriver.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsUtils;
import backend.Backend;
import support.AppDriver;

/** A5 forgotten password: the e-mail request, the code dialog (resend, code from the deep link), the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetFragmentTest {

    @Test
    public void resetWithTheMailedCodeSetsTheNewPassword() {
        Backend backend = AppDriver.serve();
        PrefsUtils.saveBoolean(AppDriver.app(), "login_biometrics_authorization_checked", true); // asked before
        // The controller is kept, not just the activity, because the deep link is later delivered
        // to this same activity through newIntent.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.forgotten_password_label_id).performClick();
        // Its result is not asserted; if the reset screen did not open, setText on the missing
        // field just below throws.
        AppDriver.await(() -> activity.findViewById(R.id.username_field_et) != null, 2000);

        ((EditText) activity.findViewById(R.id.username_field_et)).setText("nobody@example.com");
        activity.findViewById(R.id.send_password_reset_id).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null, 10000));
        assertEquals(str(R.string.user_not_found_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.username_field_et)).setText("reset@example.com");
        activity.findViewById(R.id.send_password_reset_id).performClick();
        // Both the fragment and its Dialog must exist, because the views below are looked up
        // inside the dialog.
        assertTrue(AppDriver.await(() -> codeDialog(activity) != null && codeDialog(activity).getDialog() != null, 10000));
        Dialog dialog = codeDialog(activity).getDialog();
        dialog.findViewById(R.id.resend_code_tv).performClick();
        TextView message = dialog.findViewById(R.id.confirmation_code_message_tv);
        assertTrue(AppDriver.await(() -> message.getText().toString().equals(str(R.string.resend_confirmation_code_success)), 10000));

        EditText code = dialog.findViewById(R.id.confirmation_code_et);
        // Picks a code that cannot match: when the backend's code is 000000 the field gets 000001,
        // and otherwise it gets 000000. The code is read after the resend, so whichever code the
        // backend holds at that point is used.
        code.setText(backend.resetCode("reset@example.com").equals("000000") ? "000001" : "000000");
        dialog.findViewById(R.id.proceed_with_pass_reset_btn).performClick();
        assertTrue(AppDriver.await(() -> message.getText().toString().equals(str(R.string.confirmation_code_not_valid_error)), 10000));
        // The deep link carries the valid code as its code parameter. newIntent hands it to the
        // running activity, and the next assertion shows it lands in the dialog's field without
        // any typing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/reset?code=" + backend.resetCode("reset@example.com"))));
        assertEquals(backend.resetCode("reset@example.com"), code.getText().toString());
        dialog.findViewById(R.id.proceed_with_pass_reset_btn).performClick();
        assertTrue(AppDriver.await(() -> activity.findViewById(R.id.change_password_button) != null, 10000));

        ((EditText) activity.findViewById(R.id.password_et)).setText("Renewed123!");
        ((EditText) activity.findViewById(R.id.confirm_password_et)).setText("Renewed123!");
        activity.findViewById(R.id.change_password_button).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog().isShowing() && str(R.string.password_change_success_title)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString()), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();
        // A 100 ms pause whose condition never holds lets the click on the success dialog take
        // effect before the login fields are filled.
        AppDriver.await(() -> false, 100);

        ((EditText) activity.findViewById(R.id.username_text_field)).setText("reset@example.com");
        ((EditText) activity.findViewById(R.id.password_text_field)).setText("Renewed123!");
        activity.findViewById(R.id.login_button).performClick();
        // Robolectric records started activities instead of launching them, so a successful
        // sign-in shows up as a recorded intent that names MainActivity.
        assertTrue(AppDriver.await(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ConfirmationCodeDialog codeDialog(LoginActivity activity) {
        return (ConfirmationCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("CONFIRMATION_CODE_DIALOG");
    }
}
