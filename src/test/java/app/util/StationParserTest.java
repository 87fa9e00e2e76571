/*
 * Robolectric test of StationParser.parseStationList. It feeds a JSON array of two stations, one
 * favorite and one not, and checks that the parser returns them grouped under localized header
 * entries, with nested pumps and products filled in.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.ChargingStation;

@RunWith(RobolectricTestRunner.class)
public class StationParserTest {

    /**
     * Builds one station as JSON text whose Guid, Name, CardAcceptorID and StationGuid all derive
     * from guid, and whose IsFavorite is the given flag; every other field is fixed, with one pump
     * holding one product with one vehicle mapping.
     */
    private static String station(String guid, boolean favorite) {
        return "{\"Guid\":\"" + guid + "\",\"Name\":\"Station " + guid + "\",\"Street1\":\"Main 1\","
                + "\"CardAcceptorID\":\"CA" + guid + "\",\"Protocol\":\"IFSF\",\"CeWpPOIID\":null,\"CeWProviderId\":null,"
                + "\"Town\":\"Town\",\"PostCode\":\"1000\",\"MandatorCurrency\":\"EUR\",\"PreAuthAmount\":150,"
                + "\"IsFavorite\":" + favorite + ",\"GPSLat\":48.2,\"GPSLong\":16.3,\"Type\":\"MixedStation\","
                + "\"Pumps\":[{\"PumpNumber\":3,\"PumpIdentifier\":\"LNG\",\"Products\":[{\"Guid\":\"vpm1\","
                + "\"AdditionalProductText\":\"LNG\",\"ProductCode\":\"30\",\"UnitMeasure\":\"kg\",\"UnitPrice\":\"1.20\","
                + "\"VehicleProductMappings\":[{\"VehicleType\":\"Truck\",\"ProductCode\":\"30\",\"AdditionalProductText\":\"LNG\","
                + "\"LogoVehicle\":\"http://127.0.0.1/truck.png\",\"StationGuid\":\"" + guid + "\",\"VideoPath\":[\"a.mp4\"]}]}]}]}";
    }

    @Test
    public void parsesStationsWithPumpsAndFavoriteHeaders() {
        Context c = RuntimeEnvironment.getApplication();
        ArrayList<ChargingStation> list = StationParser.parseStationList(c,
                "[" + station("s1", true) + "," + station("s2", false) + "]");

        // Two stations become four entries: the favorites header, s1 (the favorite), the general
        // stations header, then s2.
        assertEquals(4, list.size());
        assertEquals(c.getString(com.genol.genolgcard.R.string.favorites_stations_header), list.get(0).getName());
        assertEquals("s1", list.get(1).getGuid());
        assertEquals(c.getString(com.genol.genolgcard.R.string.stations_header), list.get(2).getName());
        ChargingStation s2 = list.get(3);
        assertEquals("Station s2", s2.getName());
        // Values come from s2's JSON: PreAuthAmount 150, PumpNumber 3, ProductCode "30", and
        // GPSLat 48.2, which is checked only as above 48.
        assertEquals(150, s2.getPreAuthAmount());
        assertEquals(3, s2.getPumps().get(0).getPumpNumber());
        assertEquals("30", s2.getPumps().get(0).getProducts().get(0).getProductCode());
        assertTrue(s2.getGpsLat() > 48);
    }
}
