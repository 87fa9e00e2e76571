/*
 * Fuel product entry filled by Gson, holding product text, code, unit, price and currency strings
 * plus a list of vehicle mappings. Identity is the product code alone: equals and hashCode ignore
 * every other field. Two products with the same code but different prices therefore compare equal
 * and collapse to one in sets. toString returns the product text.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FuelProduct implements Serializable {

    @SerializedName("AdditionalProductText")
    private String additionalProductText;
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("UnitMeasure")
    private String unitMeasure;
    /**
     * The price is kept as text and is not parsed here.
     */
    @SerializedName("UnitPrice")
    private String unitPrice;
    @SerializedName("MandatorCurrency")
    private String mandatorCurrency;
    @SerializedName("VehicleProductMappings")
    private List<VehicleItem> vehicleProductMappings;

    /**
     * Parameter names differ from the fields: fuelTypeName fills additionalProductText, fuelTypeId
     * fills productCode, and currency fills mandatorCurrency.
     */
    public FuelProduct(String fuelTypeName, String fuelTypeId, String unitMeasure, String unitPrice, String currency, List<VehicleItem> vehicleProductMappings) {
        this.additionalProductText = fuelTypeName;
        this.productCode = fuelTypeId;
        this.unitMeasure = unitMeasure;
        this.unitPrice = unitPrice;
        this.mandatorCurrency = currency;
        this.vehicleProductMappings = vehicleProductMappings;
    }

    // Default-arguments constructor: bit 32 of mask replaces the mappings with an empty list
    public FuelProduct(String fuelTypeName, String fuelTypeId, String unitMeasure, String unitPrice, String currency, List vehicleProductMappings, int mask, DefaultConstructorMarker marker) {
        // Bit 32 is the sixth parameter's flag, with 1, 2, 4, 8 and 16 covering the first five;
        // e.g. mask 32 with null mappings yields an empty ArrayList.
        this(fuelTypeName, fuelTypeId, unitMeasure, unitPrice, currency, (mask & 32) != 0 ? new ArrayList() : vehicleProductMappings);
    }

    public final String getMandatorCurrency() {
        return this.mandatorCurrency;
    }

    public final String getProductCode() {
        return this.productCode;
    }

    public final String getAdditionalProductText() {
        return this.additionalProductText;
    }

    public final String getUnitMeasure() {
        return this.unitMeasure;
    }

    @Override
    public boolean equals(Object other) {
        // Null or another type fails instanceof and returns false, and two null codes count as
        // equal.
        return other instanceof FuelProduct ? Intrinsics.areEqual(((FuelProduct)other).productCode, this.productCode) : false;
    }

    public final String getUnitPrice() {
        return this.unitPrice;
    }

    public final List<VehicleItem> getVehicleProductMappings() {
        return this.vehicleProductMappings;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null code hashes to 0.
        return this.productCode != null ? this.productCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return this.additionalProductText;
    }
}
