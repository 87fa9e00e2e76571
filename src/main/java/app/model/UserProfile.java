/*
 * Account and session profile deserialized by Gson: login status, tokens, lockout counters,
 * transaction and charging identifiers, names, function and mandator lists, and feature flags.
 * Every field has a read accessor, and only pump and chargingStation also have setters, so callers
 * can attach a Pump and a ChargingStation to the profile after it is built. The trailing methods
 * are second names over fields already exposed by earlier getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {

    @SerializedName("status")
    private String status;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Boxed, so it is null when the key is absent; callers doing arithmetic must check for null
     * first.
     */
    @SerializedName("secondsLockedOut")
    private Integer secondsLockedOut;
    @SerializedName("remainingTime")
    private Integer remainingTime;
    @SerializedName("transactionGuid")
    private String transactionGuid;
    @SerializedName("TransactionMatchCode")
    private String transactionMatchCode;
    @SerializedName("ReserveStationDistance")
    private Integer reserveStationDistance;
    @SerializedName("evseId")
    private String evseId;
    @SerializedName("userGuid")
    private String userGuid;
    @SerializedName("userName")
    private String userName;
    @SerializedName("email")
    private String email;
    /**
     * Initialized to "". Gson uses the implicit no-argument constructor, so the field stays empty
     * when the JSON has no login key; an explicit null in the JSON still overwrites it.
     */
    @SerializedName("login")
    private String login = "";
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("functionsList")
    private ArrayList<String> functionsList;
    @SerializedName("MandatorGuids")
    private ArrayList<String> mandatorGuids;
    /**
     * Primitive booleans read as false when their keys are missing, while the boxed
     * allowNotifications reads as null instead.
     */
    @SerializedName("requestMileage")
    private boolean requestMileage;
    @SerializedName("ignorePin")
    private boolean ignorePin;
    @SerializedName("MultipleCards")
    private boolean multipleCards;
    @SerializedName("mandatorGuid")
    private String mandatorGuid;
    /**
     * These two fields are unannotated; Gson maps them by field name if the JSON contains them,
     * and the setters below are the other way to fill them.
     */
    private Pump pump;
    private ChargingStation chargingStation;
    @SerializedName("hasCardAlias")
    private boolean hasCardAlias;
    @SerializedName("hasNews")
    private boolean hasNews;
    @SerializedName("DirectId")
    private String DirectId;
    @SerializedName("AccountType")
    private String AccountType;
    @SerializedName("allowNotifications")
    private Boolean allowNotifications;
    @SerializedName("isCarEWalletUser")
    private boolean isCarEWalletUser;

    public String getStatus() { return status; }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Integer getSecondsLockedOut() {
        return secondsLockedOut;
    }

    public Integer getRemainingTime() {
        return remainingTime;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getTransactionGuid() {
        return transactionGuid;
    }

    public String getTransactionMatchCode() { return transactionMatchCode; }

    public Integer getReserveStationDistance() { return reserveStationDistance; }

    public String getEvseId() {
        return evseId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLogin() {
        return login;
    }

    public ArrayList<String> getFunctionsList() {
        return functionsList;
    }

    public ArrayList<String> getMandatorGuids() {
        return mandatorGuids;
    }

    public boolean isRequestMileage() {
        return requestMileage;
    }

    public boolean isIgnorePin() { return ignorePin; }

    /**
     * Reads the same field as hasAlias further down.
     */
    public boolean hasCardAlias() {return hasCardAlias;}

    public String getMandatorGuid() { return mandatorGuid; }

    public Pump getPump() {
        return pump;
    }

    public boolean isCarEWalletUser() {
        return isCarEWalletUser;
    }

    public void setPump(Pump pump) {
        this.pump = pump;
    }

    public ChargingStation getChargingStation() {
        return chargingStation;
    }

    public void setChargingStation(
            ChargingStation chargingStation) {
        this.chargingStation = chargingStation;
    }

    public boolean hasNews() {
        return hasNews;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Reads the same field as hasMultipleCards.
     */
    public boolean isMultipleCards() {
        return multipleCards;
    }

    public String getDirectId() {
        return DirectId;
    }

    public String getAccountType() {
        return AccountType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Boolean getAllowNotifications() {
        return allowNotifications;
    }

    // The names the login screen reads the same fields by.
    public String getUsername() { return userName; }

    /**
     * Reads hasCardAlias, giving the same value as hasCardAlias().
     */
    public boolean hasAlias() { return hasCardAlias; }

    public boolean hasMultipleCards() { return multipleCards; }

    /**
     * Returns secondsLockedOut, the same value getSecondsLockedOut gives.
     */
    public Integer getLockedOutTime() { return secondsLockedOut; }

    /**
     * Returns remainingTime, the same value getRemainingTime gives.
     */
    public Integer getAttemptsLeft() { return remainingTime; }
}
