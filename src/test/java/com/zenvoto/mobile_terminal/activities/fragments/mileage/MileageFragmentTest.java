package com.zenvoto.mobile_terminal.activities.fragments.mileage;

import static support.AppDriver.call;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.flow;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.login;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.station;
import static com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragmentTest.visible;
import static org.junit.Assert.assertTrue;
import static support.AppDriver.await;

import android.widget.EditText;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ChargingStation;

/** F5: the mileage of a reserved pump is authorised and the PIN is asked next. */
@RunWith(RobolectricTestRunner.class)
public class MileageFragmentTest {

    @Test
    public void authorisesTheMileageThenAsksForThePin() throws Exception {
        String token = login("miles@example.com", "Miles123!", false);
        ChargingStation ring = station("s-ring", token);
        call("/api/controllers/filling/ReservePump", "pumpNumber=1&cardAcceptorID=CA-1001", token);
        MainActivity main = flow("PUMP_RESERVED", null, null, ring, ring.getPumps().get(0));
        assertTrue(await(() -> visible(main, "MILEAGE_FRAGMENT"), 5000));
        ((EditText) main.findViewById(R.id.enter_mileage_edit_text)).setText("12345");
        main.findViewById(R.id.next_to_pin_button).performClick();
        assertTrue(await(() -> visible(main, "PIN_CODE_FRAGMENT"), 10000));
        call("/api/controllers/filling/AbortTransaction", "", token);
    }
}
