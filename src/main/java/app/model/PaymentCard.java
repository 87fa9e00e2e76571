/*
 * Payment card read by Gson from mixed-case keys, holding identifiers, display and masked-number
 * text, expiry parts and owner details. Every field is final except isDefault, and no setter for
 * isDefault appears here. Three constructors work together: the no-argument one calls the mask
 * constructor, which swaps flagged arguments for defaults and then delegates to the full
 * constructor. Equality, hashing and toString cover all thirteen fields, so cards compare by full
 * value rather than by guid.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PaymentCard implements Serializable {

    /**
     * The key is lowercase guid, unlike the capitalized keys of the other fields.
     */
    @SerializedName("guid")
    private final String guid;
    @SerializedName("AliasId")
    private final String aliasId;
    /**
     * Boxed types keep absent keys as null instead of 0 or false.
     */
    @SerializedName("Lifetime")
    private final Long lifetime;
    @SerializedName("PaymentMethod")
    private final String paymentMethod;
    @SerializedName("Name")
    private final String name;
    @SerializedName("DisplayText")
    private final String displayText;
    @SerializedName("MaskedNumber")
    private final String maskedNumber;
    /**
     * The year is an Integer while the month is a String, so they compare and hash under different
     * rules.
     */
    @SerializedName("ExpYear")
    private final Integer expYear;
    @SerializedName("ExpMonth")
    private final String expMonth;
    @SerializedName("HolderName")
    private final String holderName;
    @SerializedName("CountryCode")
    private final String countryCode;
    @SerializedName("UserId")
    private final String userId;
    /**
     * The only non-final field; the mask constructor defaults it to false.
     */
    @SerializedName("IsDefault")
    private Boolean isDefault;

    /**
     * 8191 is 2^13 − 1, which sets all thirteen parameter bits, so every field becomes null and
     * isDefault becomes Boolean false.
     */
    public PaymentCard() {
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null);
    }

    public PaymentCard(String guid, String aliasId, Long lifetime, String paymentMethod, String name, String displayText, String maskedNumber, Integer expYear, String expMonth, String holderName, String countryCode, String userId, Boolean isDefault) {
        this.guid = guid;
        this.aliasId = aliasId;
        this.lifetime = lifetime;
        this.paymentMethod = paymentMethod;
        this.name = name;
        this.displayText = displayText;
        this.maskedNumber = maskedNumber;
        this.expYear = expYear;
        this.expMonth = expMonth;
        this.holderName = holderName;
        this.countryCode = countryCode;
        this.userId = userId;
        this.isDefault = isDefault;
    }

    // Default-arguments constructor: each set bit in mask replaces that parameter with its default
    public PaymentCard(String guid, String aliasId, Long lifetime, String paymentMethod, String name, String displayText, String maskedNumber, Integer expYear, String expMonth, String holderName, String countryCode, String userId, Boolean isDefault, int mask, DefaultConstructorMarker marker) {
        // Bit values map to parameters in order: 1 guid, 2 aliasId, 4 lifetime, and so on up to
        // 2048 userId and 4096 isDefault. Every default is null except isDefault, which becomes
        // false. E.g. mask 4097 nulls guid and sets isDefault false whatever values were passed.
        this((mask & 1) != 0 ? null : guid, (mask & 2) != 0 ? null : aliasId, (mask & 4) != 0 ? null : lifetime, (mask & 8) != 0 ? null : paymentMethod, (mask & 16) != 0 ? null : name, (mask & 32) != 0 ? null : displayText, (mask & 64) != 0 ? null : maskedNumber, (mask & 128) != 0 ? null : expYear, (mask & 256) != 0 ? null : expMonth, (mask & 512) != 0 ? null : holderName, (mask & 1024) != 0 ? null : countryCode, (mask & 2048) != 0 ? null : userId, (mask & 4096) != 0 ? Boolean.valueOf(false) : isDefault);
    }

    public final String getAliasId() {
        return this.aliasId;
    }

    /**
     * Returns the boxed value, which is null when the JSON omitted IsDefault or the full
     * constructor received null.
     */
    public final Boolean getIsDefault() {
        return this.isDefault;
    }

    public final String getDisplayText() {
        return this.displayText;
    }

    public final String getExpMonth() {
        return this.expMonth;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true first; otherwise all thirteen fields must match, with
        // nulls matching nulls, so a card with isDefault null differs from one with false.
        if (this != other) {
            if (other instanceof PaymentCard) {
                PaymentCard card = (PaymentCard)other;
                if (Intrinsics.areEqual(this.guid, card.guid) && Intrinsics.areEqual(this.aliasId, card.aliasId) && Intrinsics.areEqual(this.lifetime, card.lifetime) && Intrinsics.areEqual(this.paymentMethod, card.paymentMethod) && Intrinsics.areEqual(this.name, card.name) && Intrinsics.areEqual(this.displayText, card.displayText) && Intrinsics.areEqual(this.maskedNumber, card.maskedNumber) && Intrinsics.areEqual(this.expYear, card.expYear) && Intrinsics.areEqual(this.expMonth, card.expMonth) && Intrinsics.areEqual(this.holderName, card.holderName) && Intrinsics.areEqual(this.countryCode, card.countryCode) && Intrinsics.areEqual(this.userId, card.userId) && Intrinsics.areEqual(this.isDefault, card.isDefault)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final Integer getExpYear() {
        return this.expYear;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Folds all thirteen fields in declaration order with multiplier 31, counting null as 0. A
        // card from the no-argument constructor hashes to 1237, Boolean.FALSE's hash, because
        // every other field is null.
        String guidValue = this.guid;
        int isDefaultHash = 0;
        int guidHash;
        if (guidValue != null) {
            guidHash = guidValue.hashCode();
        } else {
            guidHash = 0;
        }

        String aliasIdValue = this.aliasId;
        int aliasIdHash;
        if (aliasIdValue != null) {
            aliasIdHash = aliasIdValue.hashCode();
        } else {
            aliasIdHash = 0;
        }

        Long lifetimeValue = this.lifetime;
        int lifetimeHash;
        if (lifetimeValue != null) {
            lifetimeHash = lifetimeValue.hashCode();
        } else {
            lifetimeHash = 0;
        }

        String paymentMethodValue = this.paymentMethod;
        int paymentMethodHash;
        if (paymentMethodValue != null) {
            paymentMethodHash = paymentMethodValue.hashCode();
        } else {
            paymentMethodHash = 0;
        }

        String nameValue = this.name;
        int nameHash;
        if (nameValue != null) {
            nameHash = nameValue.hashCode();
        } else {
            nameHash = 0;
        }

        String displayTextValue = this.displayText;
        int displayTextHash;
        if (displayTextValue != null) {
            displayTextHash = displayTextValue.hashCode();
        } else {
            displayTextHash = 0;
        }

        String maskedNumberValue = this.maskedNumber;
        int maskedNumberHash;
        if (maskedNumberValue != null) {
            maskedNumberHash = maskedNumberValue.hashCode();
        } else {
            maskedNumberHash = 0;
        }

        Integer expYearValue = this.expYear;
        int expYearHash;
        if (expYearValue != null) {
            expYearHash = expYearValue.hashCode();
        } else {
            expYearHash = 0;
        }

        // stringValue is reused for expMonth, countryCode and userId, and each block reassigns it
        // before hashing, so no value carries over between fields.
        String stringValue = this.expMonth;
        int expMonthHash;
        if (stringValue != null) {
            expMonthHash = stringValue.hashCode();
        } else {
            expMonthHash = 0;
        }

        String holderNameValue = this.holderName;
        int holderNameHash;
        if (holderNameValue != null) {
            holderNameHash = holderNameValue.hashCode();
        } else {
            holderNameHash = 0;
        }

        stringValue = this.countryCode;
        int countryCodeHash;
        if (stringValue != null) {
            countryCodeHash = stringValue.hashCode();
        } else {
            countryCodeHash = 0;
        }

        stringValue = this.userId;
        int userIdHash;
        if (stringValue != null) {
            userIdHash = stringValue.hashCode();
        } else {
            userIdHash = 0;
        }

        Boolean isDefaultValue = this.isDefault;
        if (isDefaultValue != null) {
            isDefaultHash = isDefaultValue.hashCode();
        }

        return (((((((((((guidHash * 31 + aliasIdHash) * 31 + lifetimeHash) * 31 + paymentMethodHash) * 31 + nameHash) * 31 + displayTextHash) * 31 + maskedNumberHash) * 31 + expYearHash) * 31 + expMonthHash) * 31 + holderNameHash) * 31 + countryCodeHash) * 31 + userIdHash) * 31 + isDefaultHash;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    @Override
    public String toString() {
        // The label reads Card and isDefault prints as default; the masked number and holder name
        // appear in the output.
        return "Card(guid=" + this.guid + ", aliasId=" + this.aliasId + ", lifetime=" + this.lifetime + ", paymentMethod=" + this.paymentMethod + ", name=" + this.name + ", displayText=" + this.displayText + ", maskedNumber=" + this.maskedNumber + ", expYear=" + this.expYear + ", expMonth=" + this.expMonth + ", holderName=" + this.holderName + ", countryCode=" + this.countryCode + ", userId=" + this.userId + ", default=" + this.isDefault + ")";
    }
}
