/*
 * Opens the contact form from the login screen's drawer, sends it three times and reads each
 * result dialog's title. A form without a message is refused, a malformed email is refused, and a
 * complete form is accepted by the backend, after which the message field is empty. Each send
 * dismisses the previous dialog first, so the wait can tell the new one apart.
 */
package com.zenvoto.mobile_terminal.activities.contact;

import static support.AppDriver.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppDriver;

/** A7 the contact form from the login screen's drawer: the form checks, the backend, the fields cleared. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Test
    public void contactFormChecksAndSends() {
        AppDriver.serve();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.navigateTo(((NavigationView) activity.findViewById(R.id.nvView)).getMenu().findItem(R.id.contact_fragment_item));
        assertTrue(AppDriver.await(() -> activity.findViewById(R.id.send_message_btn) != null, 2000));

        fill(activity, R.id.first_name_et, "Carl");
        fill(activity, R.id.last_name_et, "Contact");
        fill(activity, R.id.email_address_et, "carl@example.com");
        // The message field is still empty here, and the form-check title is expected rather than
        // the email one.
        assertEquals(str(R.string.invalid_contact_form_title), send(activity));
        fill(activity, R.id.text_area_et, "Pump 2 is out of order.");
        // Now the message is filled in but the address has no at sign, so only the email check can
        // fail.
        fill(activity, R.id.email_address_et, "carl.example.com");
        assertEquals(str(R.string.invalid_email_title), send(activity));
        fill(activity, R.id.email_address_et, "carl@example.com");
        assertEquals(str(R.string.contact_form_sent_successfully_title), send(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.text_area_et)).getText().toString());
    }

    private static void fill(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String send(LoginActivity activity) {
        // The dialog showing before the click is remembered and dismissed; the wait then needs a
        // different dialog that is showing, so an old one cannot pass as the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) before.dismiss();
        activity.findViewById(R.id.send_message_btn).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // The title is read from the shared alert layout's title view; a dialog without that view
        // would fail here with a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString();
    }
}
