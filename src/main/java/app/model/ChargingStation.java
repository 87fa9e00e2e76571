/*
 * Station record that arrives through Gson from capitalized JSON keys and travels between Android
 * components as a Parcelable, holding address, coordinates, payment settings and lists of
 * ChargingPoint and Pump entries. The Parcel constructor and writeToParcel must keep the same
 * field order and types, because a Parcel is read back by position, not by name. getFullAddress
 * builds a display line from street, post code and town. The unannotated open flag is exposed
 * through isSectionHeader, and the name-only constructor sets it true.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChargingStation implements Serializable, Parcelable {
    @SerializedName("Guid")
    private String guid;
    @SerializedName("Name")
    private String name;
    @SerializedName("Street1")
    private String street1;
    @SerializedName("PostCode")
    private String postCode;
    @SerializedName("Town")
    private String town;
    /**
     * Primitive doubles default to 0.0 when the JSON has no coordinates, which cannot be told
     * apart from a real zero.
     */
    @SerializedName("GPSLat")
    private double gpsLat;
    @SerializedName("GPSLong")
    private double gpsLong;
    @SerializedName("IsFavorite")
    private boolean isFavorite;
    @SerializedName("CardAcceptorID")
    private String cardAcceptorId;
    @SerializedName("Type")
    private String type;
    @SerializedName("EnviromentInUse")
    private String enviromentInUse;
    @SerializedName("MandatorName")
    private String mandatorName;
    @SerializedName("MandatorLogo")
    private String mandatorLogo;
    /**
     * An int, so an absent PreAuthAmount key yields 0.
     */
    @SerializedName("PreAuthAmount")
    private int preAuthAmount;
    @SerializedName("Currency")
    private String currency;
    @SerializedName("Protocol")
    private String protocol;
    @SerializedName("ChargingPoints")
    private ArrayList<ChargingPoint> chargingPoints;
    @SerializedName("Pumps")
    private ArrayList<Pump> pumps;
    @SerializedName("CeWpPOIID")
    private String ceWpPoiId;
    @SerializedName("CeWProviderId")
    private String ceWProviderId;
    /**
     * It has no SerializedName, so Gson maps it under the field name open; it also round-trips
     * through the parcel as the last byte.
     */
    private boolean open;

    /**
     * Used by Gson and by callers that fill fields through setters; open stays false.
     */
    public ChargingStation() {}

    /**
     * Every other field keeps its default and open becomes true, which isSectionHeader then
     * reports.
     */
    public ChargingStation(String name) {
        this.name = name;
        this.open = true;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public void setPreAuthAmount(int preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setChargingPoints(ArrayList<ChargingPoint> chargingPoints) {
        this.chargingPoints = chargingPoints;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setGpsLong(double gpsLong) {
        this.gpsLong = gpsLong;
    }

    public void setCardAcceptorId(String cardAcceptorId) {
        this.cardAcceptorId = cardAcceptorId;
    }

    public void setPumps(ArrayList<Pump> pumps) {
        this.pumps = pumps;
    }

    public String getCardAcceptorId() {
        return cardAcceptorId;
    }

    public String getCeWProviderId() {
        return ceWProviderId;
    }

    public void setCeWProviderId(String ceWProviderId) {
        this.ceWProviderId = ceWProviderId;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCeWpPoiId() {
        return ceWpPoiId;
    }

    public void setCeWpPoiId(String ceWpPoiId) {
        this.ceWpPoiId = ceWpPoiId;
    }

    public ArrayList<ChargingPoint> getChargingPoints() {
        return chargingPoints;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getTown() {
        return town;
    }

    public void setEnviromentInUse(String enviromentInUse) {
        this.enviromentInUse = enviromentInUse;
    }

    public String getEnviromentInUse() {
        return enviromentInUse;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMandatorLogo(String mandatorLogo) {
        this.mandatorLogo = mandatorLogo;
    }

    public String getFullAddress() {
        // A null street stays null when nothing is appended, and it becomes the text "null" once
        // any part is concatenated.
        String result = getStreet1();
        String city = getTown();
        String zip = getPostCode();
        // Null, empty, or text containing "null" anywhere counts as absent. E.g. street "Main 1",
        // zip "12345", town "Oslo" gives "Main 1, 12345 Oslo"; with an empty zip it gives "Main 1,
        // Oslo"; with both absent it returns the street unchanged.
        if (!TextUtils.isEmpty(zip) && !zip.contains("null")) {
            result += ", " + zip;
            if (!TextUtils.isEmpty(city) && !city.contains("null")) {
                result += " " + city;
            }
        } else if (!TextUtils.isEmpty(city) && !city.contains("null")) {
            result += ", " + city;
        }
        return result;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field needs the same
     * change on both sides, or every later value is misread.
     */
    protected ChargingStation(Parcel in) {
        guid = in.readString();
        name = in.readString();
        street1 = in.readString();
        postCode = in.readString();
        town = in.readString();
        gpsLat = in.readDouble();
        gpsLong = in.readDouble();
        // Booleans travel as one byte, with nonzero meaning true.
        isFavorite = in.readByte() != 0;
        cardAcceptorId = in.readString();
        type = in.readString();
        enviromentInUse = in.readString();
        mandatorName = in.readString();
        mandatorLogo = in.readString();
        preAuthAmount = in.readInt();
        currency = in.readString();
        protocol = in.readString();
        // The lists go through Java serialization, so ChargingPoint, Pump and everything they
        // reference must be Serializable; the unchecked casts assume the writer stored ArrayLists.
        chargingPoints = (ArrayList<ChargingPoint>) in.readSerializable();
        pumps = (ArrayList<Pump>) in.readSerializable();
        ceWpPoiId = in.readString();
        ceWProviderId = in.readString();
        open = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(street1);
        dest.writeString(postCode);
        dest.writeString(town);
        dest.writeDouble(gpsLat);
        dest.writeDouble(gpsLong);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(cardAcceptorId);
        dest.writeString(type);
        dest.writeString(enviromentInUse);
        dest.writeString(mandatorName);
        dest.writeString(mandatorLogo);
        dest.writeInt(preAuthAmount);
        dest.writeString(currency);
        dest.writeString(protocol);
        // writeSerializable pairs with the readSerializable calls in the Parcel constructor, at
        // the same positions.
        dest.writeSerializable(chargingPoints);
        dest.writeSerializable(pumps);
        dest.writeString(ceWpPoiId);
        dest.writeString(ceWProviderId);
        dest.writeByte((byte) (open ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild single instances and typed arrays when unparceling.
     */
    public static final Creator<ChargingStation> CREATOR = new Creator<ChargingStation>() {
        @Override
        public ChargingStation createFromParcel(Parcel in) {
            return new ChargingStation(in);
        }

        @Override
        public ChargingStation[] newArray(int size) {
            return new ChargingStation[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getGpsLong() {
        return gpsLong;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getMandatorLogo() {
        return mandatorLogo;
    }

    public String getName() {
        return name;
    }

    public int getPreAuthAmount() {
        return preAuthAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns name alone, so the result is null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }

    public ArrayList<Pump> getPumps() {
        return pumps;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getType() {
        return type;
    }

    /**
     * Reports the open flag, not any header field. It is true after the name-only constructor and
     * false after the no-argument one, unless JSON or a parcel set it.
     */
    public boolean isSectionHeader() {
        return open;
    }

    public String getPostCode() {
        return postCode;
    }

}
