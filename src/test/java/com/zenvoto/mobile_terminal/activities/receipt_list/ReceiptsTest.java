/*
 * Runs the receipt screens end to end under Robolectric with native graphics, signing in through
 * AppDriver before each test. Most tests then open the receipt history from the navigation drawer
 * and check paging, session expiry, the phone and tablet detail layouts, sharing as images and
 * saving to the gallery. The last test instead reaches a receipt through a transaction flow
 * intent. The login helper must run before anything that builds a FileProvider URI, because it
 * resets the provider's static root cache. Waits go through AppDriver.await with a predicate and a
 * timeout.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import static support.AppDriver.click;
import static support.AppDriver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.LoginActivity;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SaveToGalleryActivity;
import com.zenvoto.mobile_terminal.activities.flow.IntentRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;

import app.util.PrefsUtils;
import support.AppDriver;

/** Receipt history, one receipt, sharing and saving, and the last receipt after a transaction (jobs R1 to R5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptsTest {

    // Signs in from the launcher's login screen and returns the main screen the app opens.
    private static MainActivity login(String user, String password) throws Exception {
        // FileProvider keeps the roots of the first test's data directory in a static cache; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to lift the access check, and
        // get(null) can read it without an instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        return AppDriver.login(user, password);
    }

    // Opens the receipt history from the drawer and waits for its first page.
    private static RecyclerView history(MainActivity main, int expected) {
        NavigationView drawer = main.findViewById(R.id.nvView);
        // performIdentifierAction runs the history item's action without the drawer being opened
        // or drawn.
        drawer.getMenu().performIdentifierAction(R.id.receipt_history_fragment_item, 0);
        // The list view only exists once the history fragment's view is inflated, so the test
        // waits for the view first and only then for its contents.
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.receipt_history_rv) != null, 5000));
        RecyclerView rv = main.findViewById(R.id.receipt_history_rv);
        // expected is the exact size of the first page, for example 20. A count that never matches
        // fails the assertTrue after ten seconds.
        assertTrue(AppDriver.await(() -> rv.getAdapter().getItemCount() == expected, 10000));
        return rv;
    }

    // A pull on the list, as SwipeRefreshLayout reports it to its listener.
    private static void pull(MainActivity main) throws Exception {
        // mListener is private in SwipeRefreshLayout. Calling the stored listener directly starts
        // a refresh without simulating a drag gesture.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(main.findViewById(R.id.receiptsRefreshSwipe))).onRefresh();
    }

    /**
     * Returns the visible texts of one row in the bracketed toString form of AppDriver.texts, so a
     * row with one text reads as a single bracketed entry.
     */
    private static String row(RecyclerView rv, int position) {
        // Scrolling first makes the RecyclerView bind a holder for a position that may be off
        // screen. Without it, findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(position);
        // The wait's outcome is not asserted, and the next line reads the holder directly.
        AppDriver.await(() -> rv.findViewHolderForAdapterPosition(position) != null, 2000);
        return AppDriver.texts(rv.findViewHolderForAdapterPosition(position).itemView).toString();
    }

    /**
     * The first page holds 20 rows. Scrolling to position 19, the last of them, makes the list
     * fetch more, and the count becomes 21. The second page therefore adds one row, whose text is
     * checked at position 20.
     */
    @Test
    public void listPagesOnScroll() throws Exception {
        MainActivity main = login("receipts@example.com", "Receipt123!");
        RecyclerView rv = history(main, 20);
        assertEquals("[2024-03-21T10:00:00+0000]", row(rv, 0));
        rv.scrollToPosition(19);
        assertTrue(AppDriver.await(() -> rv.getAdapter().getItemCount() == 21, 10000));
        assertEquals("[2024-03-01T10:00:00+0000]", row(rv, 20));
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        MainActivity main = login("receipts@example.com", "Receipt123!");
        history(main, 20);
        // The server's tokens are expired and the stored refresh token is removed before the pull,
        // so the pull's request meets a session with nothing left to renew it.
        AppDriver.serve().expireTokens();
        PrefsUtils.removePref(main, "refresh_token");
        pull(main);
        // click and dialog come from AppDriver, and the assertion needs click to report true for
        // the new-login button of the session-expired dialog. Afterwards MainActivity must be
        // finishing, and the next activity taken within ten seconds must be the login screen.
        assertTrue(click(dialog(main.getString(R.string.session_expired_title)), main.getString(R.string.new_login_text)));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, AppDriver.next(10000).getClass());
    }

    @Test
    public void opensReceiptFullScreenOnPhone() throws Exception {
        MainActivity main = login("receipts@example.com", "Receipt123!");
        RecyclerView rv = history(main, 20);
        // Position 1 is the second row. Its detail reads receipt 20, while the tablet test finds
        // receipt 21 at position 0, so the rows run newest first.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT") != null, 5000);
        ReceiptFragment receipt = (ReceiptFragment) main.getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT");
        // On a phone, the receipt fragment's view sits directly in the activity's content
        // container, which makes it full screen rather than beside the list.
        assertEquals(R.id.content, ((View) receipt.requireView().getParent()).getId());
        assertEquals("Ring Station\nReceipt 20\nTotal 20.00 EUR",
                ((TextView) receipt.requireView().findViewById(R.id.first_detailed_receipt_text)).getText().toString());
        // One press of the back key (down and up) goes back to the list once.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // await with a predicate that never holds works as a fixed 200 ms pause, which lets the
        // back handling and fragment pop run before the check.
        AppDriver.await(() -> false, 200);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("RECEIPT_HISTORY_FRAGMENT").isVisible());
    }

    /**
     * The qualifiers give a 1280 by 800 dp screen. That selects the tablet history fragment and a
     * separate detail container next to the list.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void opensReceiptBesideListOnTablet() throws Exception {
        MainActivity main = login("receipts@example.com", "Receipt123!");
        RecyclerView rv = history(main, 20);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("RECEIPT_HISTORY_FRAGMENT_TABLET"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // On a tablet the receipt goes into detail_fragment_container, and the list stays shown
        // beside it.
        assertTrue(AppDriver.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof ReceiptFragment, 5000));
        assertTrue(AppDriver.texts(main.findViewById(R.id.detail_fragment_container)).contains("Ring Station\nReceipt 21\nTotal 21.00 EUR"));
        assertTrue(rv.isShown());
    }

    @Test
    public void sharesSelectedReceiptsAsImages() throws Exception {
        MainActivity main = login("receipts@example.com", "Receipt123!");
        RecyclerView rv = history(main, 20);
        // A long click enters selection mode. After a short pause, the bottom share toolbar must
        // be shown.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AppDriver.await(() -> false, 100);
        assertTrue(main.findViewById(R.id.bottom_toolbar_share).isShown());
        // Select all selects every loaded row, here the 20 of the first page, and switches its own
        // label to the deselect text.
        main.findViewById(R.id.select_all_receipts_tv).performClick();
        assertEquals(main.getString(R.string.deselect_all_receipts_label), ((TextView) main.findViewById(R.id.select_all_receipts_tv)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The empty loop just before this line drains earlier started activities, so the next
        // started activity is the one the share button launches.
        main.findViewById(R.id.share_multiple_receipts).performClick();
        assertTrue(AppDriver.await(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        // The started activity is a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one image per selected receipt. The first is served by the app's FileProvider
        // under a receipts/images path, with the receipt's timestamp percent-encoded in its file
        // name.
        assertEquals(20, images.size());
        assertEquals("content://com.genol.genolgcard.fileprovider/receipts/images/receipt_2024-03-21T10%3A00%3A00%2B0000.jpg", images.get(0).toString());
        // The first text line is drawn inside the image: its band of rows holds dark pixels.
        Bitmap image;
        // The image is read back through the provider. Try-with-resources closes the stream once
        // decoding is done.
        try (InputStream in = main.getContentResolver().openInputStream(images.get(0))) {
            image = BitmapFactory.decodeStream(in);
        }
        // The band checked runs from row 0 down to one receipt line height in pixels.
        int line = main.getResources().getDimensionPixelSize(R.dimen.receipt_line_height);
        assertTrue(dark(image, 0, line));
    }

    /**
     * Returns true at the first pixel in rows fromRow up to, but not including, toRow whose lowest
     * byte is under 100. getPixel returns ARGB, so that byte is the blue channel: black (0) counts
     * as dark and white (255) does not. Rows past the image height are skipped, and an empty range
     * returns false.
     */
    private static boolean dark(Bitmap image, int fromRow, int toRow) {
        for (int y = fromRow; y < toRow && y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if ((image.getPixel(x, y) & 0xff) < 100) return true;
        }
        return false;
    }

    @Test
    public void showsReceiptWithQrAndSavesToGallery() throws Exception {
        MainActivity main = login("driver@example.com", "Drive123!");
        RecyclerView rv = history(main, 1);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The QR view exists once the detail view is inflated. The extra 300 ms pause lets its
        // texts and QR image be filled before they are read.
        AppDriver.await(() -> main.findViewById(R.id.receipt_qr_code_iv) != null, 5000);
        AppDriver.await(() -> false, 300);
        String first = ((TextView) main.findViewById(R.id.first_detailed_receipt_text)).getText().toString();
        // The comparison is exact. The first block must open with a line holding a single space
        // and end with a newline.
        assertEquals(" \nRing Station\nOpernring 2, 1010 Wien\nPump 1  D\n30.00 x 1.599\nTotal 47.97 EUR\n", first);
        assertEquals("\nThank you", ((TextView) main.findViewById(R.id.second_detailed_receipt_text)).getText().toString());
        // The QR code must have been set on the view as a bitmap drawable.
        assertTrue(((ImageView) main.findViewById(R.id.receipt_qr_code_iv)).getDrawable() instanceof BitmapDrawable);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Sharing one receipt starts a chooser whose EXTRA_INITIAL_INTENTS lists the app's
        // save-to-gallery intent first.
        main.findViewById(R.id.share_receipt).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent save = (Intent) initial[0];
        assertEquals(SaveToGalleryActivity.class.getName(), save.getComponent().getClassName());
        // The save intent is replayed by building SaveToGalleryActivity with it. setup runs it
        // through resume, and by then it must have shown the saved toast and be finishing.
        Activity gallery = Robolectric.buildActivity(SaveToGalleryActivity.class, save).setup().get();
        assertEquals(main.getString(R.string.receipt_saved_into_gallery), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
        // The first insert recorded by the shadow content resolver must target MediaStore's
        // external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void showsLastReceiptAfterTransaction() throws Exception {
        MainActivity main = login("driver@example.com", "Drive123!");
        // Builds the flow intent for a RECEIPT_RECEIVED step, carrying a transaction id, a code
        // and four null arguments.
        Intent flow = IntentRouter.createFlowIntent(main, "RECEIPT_RECEIVED", "tx-1", "1234", null, null, null, null);
        // A second MainActivity is built from that intent, so the receipt is reached through the
        // flow entry point and not through the history list.
        MainActivity after = Robolectric.buildActivity(MainActivity.class, flow).setup().get();
        assertTrue(AppDriver.await(() -> after.getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT") != null, 10000));
        AppDriver.await(() -> false, 200);
        assertTrue(((TextView) after.findViewById(R.id.second_detailed_receipt_text)).getText().toString().contains("Thank you"));
        // A receipt opened this way hides its back button.
        assertEquals(View.GONE, after.findViewById(R.id.back_button).getVisibility());
    }
}
