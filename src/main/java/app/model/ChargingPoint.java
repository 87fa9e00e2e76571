/*
 * Charging point that extends Pump, so it carries the pump number, products and identifiers
 * alongside its own Gson-mapped fields read from capitalized JSON keys. Its getters and setters
 * are plain reads and writes, except setAddress and setConnectors, which have no getter
 * counterpart.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChargingPoint extends Pump implements Serializable {
    /**
     * Primitive, so a missing IsOpen24Hour key leaves it false.
     */
    @SerializedName("IsOpen24Hour")
    private boolean isOpen24Hour;
    @SerializedName("OpeningTimes")
    private ArrayList<String> openingTimes;
    @SerializedName("Name")
    private String name;
    @SerializedName("EvseId")
    private String evseId;
    @SerializedName("Status")
    private String status;
    /**
     * Plugs are plain strings, and the list is null when the key is absent.
     */
    @SerializedName("Plugs")
    private ArrayList<String> plugs;
    @SerializedName("ProviderName")
    private String providerName;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAddress(String address) {
        // address is not stored
    }

    public void setConnectors(ArrayList<ChargeOutlet> connectors) {
        // connectors are not stored
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public String getEvseId() {
        return evseId;
    }

    /**
     * Writes the same flag that the IsOpen24Hour key fills during deserialization.
     */
    public void setOpen24Hour(boolean open24Hour) {
        isOpen24Hour = open24Hour;
    }

    public void setOpeningTimes(ArrayList<String> openingTimes) {
        this.openingTimes = openingTimes;
    }

    public void setPlugs(ArrayList<String> plugs) {
        this.plugs = plugs;
    }

    public boolean isOpen24Hour() {
        return isOpen24Hour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getOpeningTimes() {
        return openingTimes;
    }

    public ArrayList<String> getPlugs() {
        return plugs;
    }

    public String getStatus() {
        return status;
    }
}
