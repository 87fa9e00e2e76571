/*
 * Logs in a fleet user, opens the barcode screen from the lower drawer and checks both the printed
 * number and the drawn image. The bitmap is decoded with ZXing and must read back as EAN-13 with
 * the same digits. The bonus points button then opens a dialog, whose web view is found by a
 * recursive search of the dialog's views and must have loaded text with the points.
 */
package com.zenvoto.mobile_terminal.activities.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.genol.genolgcard.R;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppDriver;

/** The barcode screen: the EAN-13 of the first fleet card's number and its bonus points (job C4). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeFragmentTest {

    @Test
    public void showsTheCardsBarcodeAndItsBonusPoints() throws Exception {
        MainActivity main = AppDriver.login("fleet@example.com", "Fleet123!");
        ((NavigationView) main.findViewById(R.id.nvViewBottom)).getMenu().performIdentifierAction(R.id.ean_code_item, 0);
        // Waits for the view and for its text together, because the fragment can be on screen
        // before the number has been filled in.
        assertTrue(AppDriver.await(() -> main.findViewById(R.id.ean13_text_code) != null
                && "5901234123457".contentEquals(((TextView) main.findViewById(R.id.ean13_text_code)).getText()), 10000));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ean13_image_view)).getDrawable()).getBitmap();
        // The pixels are copied into an ARGB int array, the input RGBLuminanceSource takes;
        // HybridBinarizer turns them into black and white for the reader, whose decode throws
        // NotFoundException when it finds no code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        assertEquals(BarcodeFormat.EAN_13, code.getBarcodeFormat());
        assertEquals("5901234123457", code.getText());

        main.findViewById(R.id.bonus_points_btn).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null, 10000));
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The loaded HTML is also the assertion message, so a failure shows what the page held.
        assertTrue(shadowOf(page).getLastLoadData().data, shadowOf(page).getLastLoadData().data.contains("1250 points"));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none; a
     * view that is neither a WebView nor a ViewGroup ends its branch.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
