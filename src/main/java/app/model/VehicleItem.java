package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

// One vehicle product mapping of a fuel product (LNG): the vehicle type, its logo and its instruction videos.
public final class VehicleItem implements Serializable {

    @SerializedName("VehicleType")
    private String vehicleType;
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("AdditionalProductText")
    private String additionalProductText;
    @SerializedName("LogoVehicle")
    private String logoVehicle;
    @SerializedName("StationGuid")
    private String stationGuid;
    private String vpmGuid;
    @SerializedName("VideoPath")
    private ArrayList<String> videoPaths;

    public VehicleItem(String vehicleType, String productCode, String additionalProductText, String logoVehicle, String stationGuid, String vpmGuid, ArrayList<String> videoPaths) {
        this.vehicleType = vehicleType;
        this.productCode = productCode;
        this.additionalProductText = additionalProductText;
        this.logoVehicle = logoVehicle;
        this.stationGuid = stationGuid;
        this.vpmGuid = vpmGuid;
        this.videoPaths = videoPaths;
    }

    public final String getName() {
        return this.vehicleType;
    }

    public final String getImageUrl() {
        return this.logoVehicle;
    }

    // The vehicle product sent with the card authorisation, as the PIN and mileage screens send getProductCode().
    public final String getVehicleId() {
        return this.productCode;
    }

    public final String getProductCode() {
        return this.productCode;
    }

    // The mapping's GUID: empty when the station has no vehicle product configured.
    public final String getProductId() {
        return this.vpmGuid;
    }

    // The instruction video paths.
    public final ArrayList<String> getVideoPaths() {
        return this.videoPaths;
    }

    public enum VideoType {
        GENERAL,
        CHECK,
        BIGGER,
        SMALLER
    }
}
