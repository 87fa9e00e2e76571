/*
 * Gson-mapped payment card record whose fields are filled from JSON keys such as "Number" and
 * "ExpiryDate". It has only getters, so its values come from deserialization alone. @Expose marks
 * each field for Gson instances configured to require that annotation.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentCardDto {

    @SerializedName("Guid")
    @Expose
    private String guid;
    @SerializedName("Number")
    @Expose
    private String number;
    @SerializedName("ExpiryDate")
    @Expose
    private String expiryDate;
    @SerializedName("RequestMileage")
    @Expose
    private Boolean requestMileage;
    @SerializedName("RequestPIN")
    @Expose
    private Boolean requestPin;
    @SerializedName("VehicleLicensePlate")
    @Expose
    private String vehicleLicensePlate;
    /**
     * Primitive, so an absent "IsDefault" key leaves it false.
     */
    @SerializedName("IsDefault")
    @Expose
    private boolean isDefault;

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getGuid() {
        return guid;
    }

    public String getNumber() {
        return number;
    }

    public Boolean getRequestMileage() {
        return requestMileage;
    }

    public Boolean getRequestPin() {
        return requestPin;
    }

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
