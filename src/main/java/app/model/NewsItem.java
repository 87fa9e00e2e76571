/*
 * News message mapped by Gson, with MessageText landing in messageHtml. Only the header, message
 * and start date have getters; guid, user, type, end date and active flag are reachable only
 * through equals, hashCode and toString. Equality and hashing cover all eight fields and allow
 * nulls.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class NewsItem implements Serializable {

    @SerializedName("Guid")
    private String guid;
    @SerializedName("UserGuid")
    private String userGuid;
    @SerializedName("MessageType")
    private String messageType;
    @SerializedName("HeaderText")
    private String headerText;
    @SerializedName("MessageText")
    private String messageHtml;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("EndDate")
    private String endDate;
    /**
     * A boxed Boolean, so an absent IsActive key stays null rather than false, and equals treats
     * null and false as different.
     */
    @SerializedName("IsActive")
    private Boolean isActive;

    public final String getHeaderText() {
        return this.headerText;
    }

    public final String getMessageHtml() {
        return this.messageHtml;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true at once; otherwise each of the eight fields must match
        // through Intrinsics.areEqual, which treats two nulls as equal.
        if (this != other) {
            if (other instanceof NewsItem) {
                NewsItem item = (NewsItem)other;
                if (Intrinsics.areEqual(this.guid, item.guid) && Intrinsics.areEqual(this.userGuid, item.userGuid) && Intrinsics.areEqual(this.messageType, item.messageType) && Intrinsics.areEqual(this.headerText, item.headerText) && Intrinsics.areEqual(this.messageHtml, item.messageHtml) && Intrinsics.areEqual(this.startDate, item.startDate) && Intrinsics.areEqual(this.endDate, item.endDate) && Intrinsics.areEqual(this.isActive, item.isActive)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the eight fields in declaration order with multiplier 31, counting each null as 0.
     * With everything null except isActive = TRUE (Boolean hash 1231), the result is 1231; with
     * all fields null it is 0. The int arithmetic wraps on overflow.
     */
    @Override
    public int hashCode() {
        String idValue = this.guid;
        int isActiveHash = 0;
        int guidHash;
        if (idValue != null) {
            guidHash = idValue.hashCode();
        } else {
            guidHash = 0;
        }

        idValue = this.userGuid;
        int userGuidHash;
        if (idValue != null) {
            userGuidHash = idValue.hashCode();
        } else {
            userGuidHash = 0;
        }

        String textValue = this.messageType;
        int messageTypeHash;
        if (textValue != null) {
            messageTypeHash = textValue.hashCode();
        } else {
            messageTypeHash = 0;
        }

        textValue = this.headerText;
        int headerTextHash;
        if (textValue != null) {
            headerTextHash = textValue.hashCode();
        } else {
            headerTextHash = 0;
        }

        textValue = this.messageHtml;
        int messageHtmlHash;
        if (textValue != null) {
            messageHtmlHash = textValue.hashCode();
        } else {
            messageHtmlHash = 0;
        }

        textValue = this.startDate;
        int startDateHash;
        if (textValue != null) {
            startDateHash = textValue.hashCode();
        } else {
            startDateHash = 0;
        }

        textValue = this.endDate;
        int endDateHash;
        if (textValue != null) {
            endDateHash = textValue.hashCode();
        } else {
            endDateHash = 0;
        }

        Boolean isActiveValue = this.isActive;
        if (isActiveValue != null) {
            isActiveHash = isActiveValue.hashCode();
        }

        // Field order matters here: swapping two fields changes the hash, although equals would
        // not change.
        return ((((((guidHash * 31 + userGuidHash) * 31 + messageTypeHash) * 31 + headerTextHash) * 31 + messageHtmlHash) * 31 + startDateHash) * 31 + endDateHash) * 31 + isActiveHash;
    }

    @Override
    public String toString() {
        // The label reads NewsDto, and the message HTML is printed in full.
        return "NewsDto(guid=" + this.guid + ", userGuid=" + this.userGuid + ", messageType=" + this.messageType + ", headerText=" + this.headerText + ", messageHtml=" + this.messageHtml + ", startDate=" + this.startDate + ", endDate=" + this.endDate + ", isActive=" + this.isActive + ")";
    }
}
