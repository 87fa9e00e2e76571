/*
 * Gson-mapped receipt record holding its guid, user, start and end times, status and receipt text,
 * all kept as the strings that arrive from JSON. A selected flag lets UI code mark receipts. That
 * flag takes part in equals and hashCode, so toggling it changes how an instance compares and
 * where it lands in hash-based collections.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public final class ReceiptDto implements Serializable {
    @SerializedName("Guid")
    private String guid;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("EndDateTime")
    private String endDateTime;
    @SerializedName("Status")
    private String status;
    @SerializedName("StartDateTime")
    private String startDateTime;
    @SerializedName("Receipt")
    private String receipt;
    /**
     * Unlike the other fields, it is not bound to a capitalised JSON key. It starts false and
     * changes through setSelected.
     */
    private boolean selected;

    public final String getEndDateTime() {
        return this.endDateTime;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final String getReceipt() {
        return this.receipt;
    }

    public final String getStartDateTime() {
        return this.startDateTime;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReceiptDto) {
                ReceiptDto other = (ReceiptDto) o;
                // All seven fields must match, including selected, so the same receipt selected in
                // one list and unselected in another counts as unequal.
                if (!Objects.equals(this.guid, other.guid) || !Objects.equals(this.userId, other.userId) || !Objects.equals(this.startDateTime, other.startDateTime) || !Objects.equals(this.endDateTime, other.endDateTime) || !Objects.equals(this.status, other.status) || !Objects.equals(this.receipt, other.receipt) || this.selected != other.selected) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final String getStatus() {
        return this.status;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Folds the fields with multiplier 31 in the order guid, userId, startDateTime, endDateTime,
     * status, receipt, then selected as 1 or 0, with each null adding 0. For example, all-null
     * fields with selected true hash to 1.
     */
    public int hashCode() {
        int result;
        int i;
        String str = this.guid;
        int i2 = 0;
        if (str != null) {
            result = str.hashCode();
        } else {
            result = 0;
        }
        int hashCode = ((result * 31) + (this.userId != null ? this.userId.hashCode() : 0)) * 31;
        String str2 = this.startDateTime;
        if (str2 != null) {
            i = str2.hashCode();
        } else {
            i = 0;
        }
        int i3 = (((hashCode + i) * 31) + (this.endDateTime != null ? this.endDateTime.hashCode() : 0)) * 31;
        String str3 = this.status;
        if (str3 != null) {
            i2 = str3.hashCode();
        }
        // The last step adds the receipt hash and the selected bit, covering exactly the fields
        // that equals compares.
        return ((((i3 + i2) * 31) + (this.receipt != null ? this.receipt.hashCode() : 0)) * 31) + (this.selected ? 1 : 0);
    }

    public String toString() {
        return "ReceiptDto(guid=" + this.guid + ", userId=" + this.userId + ", startDateTime=" + this.startDateTime + ", endDateTime=" + this.endDateTime + ", status=" + this.status + ", receipt=" + this.receipt + ", isSelected=" + this.selected + ")";
    }
}
