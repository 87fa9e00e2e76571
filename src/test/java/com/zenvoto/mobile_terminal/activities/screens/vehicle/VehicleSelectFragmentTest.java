/*
 * Drives the LNG reservation flow through MainActivity with Robolectric, reusing the static
 * helpers of the pump selection test. Each test calls login to save a session, then reserve, which
 * opens the pump grid and clicks the first pump. reserve then passes the security video, the
 * vehicle grid, the check video and the pressure dialog and its video, and waits for the fragment
 * tagged by the expected next step. watch fakes the end of each video and hands RESULT_OK back to
 * MainActivity, so its calls must follow the order in which the app starts each
 * InstructionsActivity.
 */
package com.zenvoto.mobile_terminal.activities.screens.vehicle;

import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickPump;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickText;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.deliver;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.get;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.pumpsOf;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.shown;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.started;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppDriver.app;
import static support.AppDriver.await;
import static support.AppDriver.call;
import static support.AppDriver.restarted;
import static support.AppDriver.texts;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.SaferPayActivity;
import com.zenvoto.mobile_terminal.activities.fragments.select_vehicle.lng_instructions.InstructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** LNG: the security video, the vehicle grid, the check video, the pressure dialog and its video, then the PIN, or for a car e-wallet user the fuelling, or for an
 * online payer the payment page (job F4). */
@RunWith(RobolectricTestRunner.class)
public class VehicleSelectFragmentTest {

    @Test
    public void watchesTheInstructionsChoosesTheVehicleAndReservesThePump() throws Exception {
        // Location allowed before: the station list's permission request would take the first activity result.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With online false this user is not an online payer, so the flow ends on the PIN screen.
        String token = login("lng@example.com", "Lng123!", false);
        reserve(token, "PIN_CODE_FRAGMENT");
        // Ends the first user's open transaction before the second login reserves at the same
        // station.
        call("/api/controllers/filling/AbortTransaction", "", token);
        // A car e-wallet user, after that payment, is authorised without PIN and fuels.
        reserve(login("lngwallet@example.com", "Wallet123!", false), "REFUELLING_FRAGMENT");
    }

    @Test
    public void anOnlinePaymentFuelsWithTheChosenVehicleAfterTheSystemEndedTheApp() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As an online payer the flow stays on SELECT_VEHICLE_FRAGMENT, because the payment
        // activity is opened from there instead.
        MainActivity main = reserve(login("lng@example.com", "Lng123!", true), "SELECT_VEHICLE_FRAGMENT");
        // Building the payment activity from the intent the app launched lets its WebView load the
        // payment URL the app chose.
        SaferPayActivity pay = Robolectric.buildActivity(SaferPayActivity.class, started(main, SaferPayActivity.class).intent)
                .setup().get();
        WebView page = pay.findViewById(R.id.payment_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        get(url + "/success"); // the user pays on the page
        // After the server has taken the payment, onPageStarted with the same success URL makes
        // the activity's web view client react as if the page had navigated there.
        shadowOf(page).getWebViewClient().onPageStarted(page, url + "/success", null);
        // restarted returns a new MainActivity, so the payment result and every later check must
        // use back, not main.
        MainActivity back = restarted(main); // meanwhile the system ended the app
        // Calls the vehicle fragment's onActivityResult directly with request code 8602 and the
        // finished payment activity's result code and intent.
        deliver(back, "SELECT_VEHICLE_FRAGMENT", 8602, pay);
        assertTrue(await(() -> visible(back, "REFUELLING_FRAGMENT"), 10000));
        // The receipt can take up to 20 seconds, twice the wait for the fuelling screen.
        assertTrue(await(() -> visible(back, "RECEIPT_FRAGMENT"), 20000)); // the fill ends, the user is free again
    }

    /**
     * next is the tag of the fragment expected after the pressure video and also the message when
     * that wait fails; the MainActivity is returned so a caller can go on from that state.
     */
    private static MainActivity reserve(String token, String next) throws Exception {
        MainActivity main = pumpsOf("s-lng", token);
        clickPump(main, 0);
        // The pump click opens a dialog; pressing its button labelled with R.string.no_text moves
        // the flow on to the security video.
        assertTrue(await(() -> shown() != null, 5000));
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.no_text));
        watch(main, "LNG_SECURITY");

        assertTrue(await(() -> visible(main, "SELECT_VEHICLE_FRAGMENT"), 5000));
        RecyclerView vehicles = main.findViewById(R.id.vehicles_grid_rv);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has bound that
        // item, so the click waits for it.
        assertTrue(await(() -> vehicles.findViewHolderForAdapterPosition(0) != null, 5000));
        // This user must own exactly one vehicle.
        assertEquals(1, vehicles.getAdapter().getItemCount());
        vehicles.findViewHolderForAdapterPosition(0).itemView.performClick();
        watch(main, "LNG_CHECK");

        // The pressure dialog is recognised by its title among the texts of the latest shown
        // dialog.
        assertTrue(await(() -> shown() != null && texts(shown().getWindow().getDecorView())
                .contains(main.getString(R.string.lng_pressure_dialog_title)), 5000));
        shown().findViewById(R.id.alert_positive_image_button).performClick();
        watch(main, "LNG_PRESSURE_HIGHER");
        // On a timeout the message names the screen that was expected.
        assertTrue(next, await(() -> visible(main, next), 10000));
        return main;
    }

    // Plays the instruction video the app opened to its end and hands the result back as the system does.
    private static void watch(MainActivity main, String video) {
        // Takes the next InstructionsActivity started for a result; queued activities of other
        // types are dropped first.
        ShadowActivity.IntentForResult request = started(main, InstructionsActivity.class);
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, request.intent).setup().get();
        VideoView player = instructions.findViewById(R.id.instruction_video_container);
        // The video path, used as the message, must end in the requested name plus ".mp4", which
        // checks which of the three videos the app chose.
        assertTrue(shadowOf(player).getVideoPath(), shadowOf(player).getVideoPath().endsWith(video + ".mp4"));
        // Calling the completion listener with null simulates the video reaching its end; the
        // activity must then finish with RESULT_OK.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(instructions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(instructions).getResultCode());
        // The original request intent is passed back so MainActivity can match the result to its
        // request.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The condition is never true, so this waits the full 200 ms before the next step.
        await(() -> false, 200);
    }
}
