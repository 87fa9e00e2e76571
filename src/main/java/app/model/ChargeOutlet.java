/*
 * Serializable type with no fields, so constructing one with outlet details leaves nothing to read
 * back.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public final class ChargeOutlet implements Serializable {

    // values are not stored
    public ChargeOutlet(String guid, String powerType, int voltage, int amperage, int power, List<String> chargingModes) {
    }
}
