/*
 * Covers the cards screen for three backend users: fleet cards listed and refreshed, including a
 * refresh that fails; an online card set as default and another deleted; and an online card added
 * through the provider page in a separate activity. Helpers switch the lower drawer's payment type
 * to online and open the card list from the main drawer, waiting for the expected item count
 * before rows are read. Rows are compared by the texts of their view holders, which exist only for
 * positions the list has laid out.
 */
package com.zenvoto.mobile_terminal.activities.fragments.cards;

import static support.AppDriver.login;
import static support.AppDriver.click;
import static support.AppDriver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;

import app.util.PrefsUtils;
import com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest;
import app.util.PaymentConstants;
import support.AppDriver;

/** Fleet and online cards: the list, adding an online card, deleting one and setting the default (jobs C1-C3). */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    // Switches to online payment in the lower drawer's payment type screen, as the user does.
    private static void payOnline(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nvViewBottom)).getMenu().performIdentifierAction(R.id.change_payment_type_item, 0);
        // The switch counts as done only once the stored payment type reads OTHER_PAYMENT, not
        // when the screen changes.
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.other_payment_item) != null, 5000));
        main.findViewById(R.id.other_payment_item).performClick();
        assertTrue(AppDriver.await(() -> "OTHER_PAYMENT".equals(PrefsUtils.getString(main, "payment_type_value")), 10000));
    }

    // Opens the cards screen from the drawer and waits for the listed cards' texts.
    private static RecyclerView cards(MainActivity main, int expected) {
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.cards_item, 0);
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.cards_alias_rv) != null, 5000));
        RecyclerView rv = main.findViewById(R.id.cards_alias_rv);
        // The count must match exactly; the short wait afterwards lets the rows bind, so
        // findViewHolderForAdapterPosition can return them.
        assertTrue(AppDriver.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == expected, 10000));
        AppDriver.await(() -> false, 100);
        return rv;
    }

    private static String row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so a
        // missing row fails here with a NullPointerException.
        return AppDriver.texts(rv.findViewHolderForAdapterPosition(position).itemView).toString();
    }

    @Test
    public void listsFleetCardsAndRefreshes() throws Exception {
        MainActivity main = login("fleet@example.com", "Fleet123!");
        RecyclerView rv = cards(main, 2);
        assertTrue(row(rv, 0), row(rv, 0).contains("06/2026"));
        assertTrue(row(rv, 1), row(rv, 1).contains("01/2028"));
        // The add button is hidden while fleet cards are listed.
        assertEquals(View.GONE, main.findViewById(R.id.add_new_card_fb).getVisibility());
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly in place of a swipe; the field name depends on the
        // library's internals.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        Object before = rv.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) field.get(main.findViewById(R.id.cards_sw_to_ref))).onRefresh();
        // The refreshed list arrives as a new adapter object, so the wait compares identity as
        // well as the count of 2.
        assertTrue(AppDriver.await(() -> rv.getAdapter() != before && rv.getAdapter().getItemCount() == 2, 10000));
        // A network failure: the error dialog, and the overlay goes.
        String server = PaymentConstants.baseUrl;
        // A local port with nothing listening makes the refresh fail and brings up the error
        // dialog; the URL is restored in finally so later calls reach the backend again.
        PaymentConstants.baseUrl = "http://127.0.0.1:9";
        try {
            ((SwipeRefreshLayout.OnRefreshListener) field.get(main.findViewById(R.id.cards_sw_to_ref))).onRefresh();
            dialog(main.getString(R.string.fail_to_get_cards_title));
        } finally {
            PaymentConstants.baseUrl = server;
        }
        // After the failure the loading overlay is invisible again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingIconContainer).getVisibility());
    }

    @Test
    public void setsDefaultAndDeletesOnlineCard() {
        MainActivity main = login("wallet@example.com", "Wallet123!");
        payOnline(main);
        RecyclerView rv = cards(main, 2);
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        // The second card starts without the default marker; tapping its set-default area must
        // move the marker to it.
        assertEquals(View.GONE, second.findViewById(R.id.icon_default).getVisibility());
        second.findViewById(R.id.set_default_v).performClick();
        assertTrue(AppDriver.await(() -> rv.findViewHolderForAdapterPosition(1) != null
                && rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_default).getVisibility() == View.VISIBLE, 10000));
        // Deleting the first card takes the yes in the confirmation dialog; the remaining card
        // then moves to position 0 with the masked number ending in 5100.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_v).performClick();
        assertTrue(click(dialog(main.getString(R.string.delete_card_confirmation_title)), main.getString(R.string.yes_text)));
        assertTrue(AppDriver.await(() -> rv.getAdapter().getItemCount() == 1, 10000));
        AppDriver.await(() -> false, 100);
        assertTrue(row(rv, 0), row(rv, 0).contains("xxxx xxxx xxxx 5100"));
    }

    @Test
    public void addsAnOnlineCardThroughTheProviderPage() throws Exception {
        // Location allowed before: the station list's permission request would take the first activity result.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = login("newcard@example.com", "Newcard123!");
        payOnline(main);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.cards_item, 0);
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.no_cards_tv) != null && main.findViewById(R.id.no_cards_tv).isShown(), 10000));
        main.findViewById(R.id.add_new_card_fb).performClick();
        // The cards screen starts the alias activity for a result; Robolectric only records that
        // start, so the activity is built here from the recorded intent.
        ShadowActivity.IntentForResult request = SelectPumpFragmentTest.started(main, InsertAliasActivity.class);
        InsertAliasActivity insert = Robolectric.buildActivity(InsertAliasActivity.class, request.intent).setup().get();
        WebView page = insert.findViewById(R.id.alias_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The success path of the loaded URL is fetched directly, in place of the user's entry on
        // the provider's page; then the page client is told that the success page started, which
        // must finish the activity.
        new URL(url + "/success").openStream().close(); // the user enters the card on the provider's page
        shadowOf(page).getWebViewClient().onPageStarted(page, url + "/success", null);
        assertTrue(insert.isFinishing());
        // The result code and intent are handed back to the main activity, which must reload the
        // list with the new card as its only entry, marked as default.
        shadowOf(main).receiveResult(request.intent, shadowOf(insert).getResultCode(), shadowOf(insert).getResultIntent());
        RecyclerView rv = main.findViewById(R.id.cards_alias_rv);
        assertTrue(AppDriver.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 10000));
        AppDriver.await(() -> false, 100);
        assertTrue(row(rv, 0), row(rv, 0).contains("xxxx xxxx xxxx 1111"));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_default).getVisibility());
    }
}
