/*
 * Gson-mapped holder for a receipt list read from the JSON property "value", with the same shape
 * as the news holder. Equality and hashing rest solely on that list, and toString prints it under
 * the label ReceiptOData.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReceiptODataResponse implements Serializable {
    @SerializedName("value")
    private List<ReceiptDto> value;

    public ReceiptODataResponse() {
        // Passing mask 1 selects the empty-list default, so a no-arg instance does not start with
        // a null list.
        this(null, 1, null);
    }

    public ReceiptODataResponse(List<ReceiptDto> value) {
        this.value = value;
    }

    public ReceiptODataResponse(List list, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask chooses between a new empty ArrayList and the given list. Other bits have
        // no effect.
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public final List<ReceiptDto> getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReceiptODataResponse) {
                ReceiptODataResponse other = (ReceiptODataResponse) o;
                if (Objects.equals(this.value, other.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<ReceiptDto> list = this.value;
        // A null list hashes to 0, matching equals, which treats two null lists as equal.
        return list != null ? list.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ReceiptOData(value=" + this.value + ")";
    }
}
