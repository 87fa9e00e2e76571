/*
 * Fuel pump description filled by Gson from capitalized keys, holding a number, identifiers and a
 * list of FuelProduct entries. ChargingPoint extends it, and ChargingStation holds lists of both.
 * The accessors are plain field reads and writes.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Pump implements Serializable {
    /**
     * An int, so a missing PumpNumber reads as 0.
     */
    @SerializedName("PumpNumber")
    private int pumpNumber;
    @SerializedName("Products")
    private ArrayList<FuelProduct> products;
    @SerializedName("WorkstationId")
    private String workstationId;
    @SerializedName("PumpIdentifier")
    private String pumpIdentifier;

    /**
     * Returns the stored list itself, so changes made by callers change this pump.
     */
    public ArrayList<FuelProduct> getProducts() {
        return products;
    }

    public int getPumpNumber() {
        return pumpNumber;
    }

    public String getPumpIdentifier() {
        return pumpIdentifier;
    }

    public void setPumpNumber(int pumpNumber) {
        this.pumpNumber = pumpNumber;
    }

    public void setPumpIdentifier(String pumpIdentifier) {
        this.pumpIdentifier = pumpIdentifier;
    }

    public void setProducts(ArrayList<FuelProduct> products) {
        this.products = products;
    }

    public void setWorkstationId(String workstationId) {
        this.workstationId = workstationId;
    }

    public String getWorkstationId() {
        return workstationId;
    }
}
