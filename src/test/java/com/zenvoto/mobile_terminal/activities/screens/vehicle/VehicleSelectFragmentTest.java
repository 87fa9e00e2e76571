package com.zenvoto.mobile_terminal.activities.screens.vehicle;

import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickPump;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.clickText;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.deliver;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.pumpsOf;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.shown;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.started;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppDriver.await;

import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;
import com.zenvoto.mobile_terminal.activities.fragments.select_vehicle.lng_instructions.InstructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.PrefsUtils;
import support.AppDriver;

/** F4: an LNG pump shows the safety instructions, the vehicle choice, the check video and the pressure dialog, then the PIN. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSelectFragmentTest {

    @Test
    public void instructsForLngThenAsksForThePin() throws Exception {
        String token = login("pump@example.com", "Pump123!", false);
        MainActivity main = pumpsOf("s-lng", token);
        assertTrue(await(() -> shown() != null, 10000));
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.confirm_text));
        clickPump(main, 0);
        clickText(shown().getWindow().getDecorView(), main.getString(R.string.no_text)); // not instructed yet
        watch(main, "SECURITY");
        assertTrue(await(() -> visible(main, "SELECT_VEHICLE_FRAGMENT"), 5000));

        RecyclerView vehicles = main.findViewById(R.id.vehicles_grid_rv);
        assertTrue(await(() -> vehicles.findViewHolderForAdapterPosition(0) != null, 5000));
        vehicles.findViewHolderForAdapterPosition(0).itemView.performClick();
        watch(main, "CHECK");
        shown().findViewById(R.id.alert_positive_image_button).performClick(); // pressure higher
        watch(main, "PRESSURE_HIGHER");
        assertTrue(PrefsUtils.getBoolean2(AppDriver.app(), "is_instructed_for_lng"));
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 10000));
        call("/api/controllers/filling/AbortTransaction", "", token);
    }

    // Plays the instruction video the app started, checks it is the one of the type, and returns its result.
    private static void watch(MainActivity main, String type) {
        ShadowActivity.IntentForResult started = started(main, InstructionsActivity.class);
        InstructionsActivity video = Robolectric.buildActivity(InstructionsActivity.class, started.intent).setup().get();
        VideoView view = video.findViewById(R.id.instruction_video_container);
        assertTrue(shadowOf(view).getVideoPath(), shadowOf(view).getVideoPath().endsWith(type + ".mp4"));
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        deliver(main, started, video);
    }
}
