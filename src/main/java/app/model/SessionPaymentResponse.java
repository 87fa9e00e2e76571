/*
 * Gson-mapped reply stating whether a payment session call succeeded and which payment type
 * applies. Equality and hashing use both fields. The masked constructor supplies null and false as
 * the defaults.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionPaymentResponse implements Serializable {
    @SerializedName("Success")
    private final boolean success;
    @SerializedName("PaymentType")
    private final String paymentType;

    public SessionPaymentResponse() {
        // Mask 3 sets both bits, giving a null payment type and success false.
        this(null, false, 3, null);
    }

    public SessionPaymentResponse(String paymentType, boolean success) {
        this.paymentType = paymentType;
        this.success = success;
    }

    public final String getPaymentType() {
        return this.paymentType;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SessionPaymentResponse) {
                SessionPaymentResponse other = (SessionPaymentResponse) o;
                if (!Objects.equals(this.paymentType, other.paymentType) || this.success != other.success) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String str = this.paymentType;
        // The payment type hash times 31, plus 1 for success or 0 for failure. For example, a null
        // type with success true hashes to 1.
        return ((str != null ? str.hashCode() : 0) * 31) + (this.success ? 1 : 0);
    }

    public String toString() {
        return "SessionPaymentResponse(paymentType=" + this.paymentType + ", success=" + this.success + ")";
    }

    public SessionPaymentResponse(String paymentType, boolean success, int mask, DefaultConstructorMarker marker) {
        // Bit 1 replaces paymentType with null and bit 2 forces success to false. For example,
        // mask 2 keeps the given type but reports failure.
        this((mask & 1) != 0 ? null : paymentType, (mask & 2) != 0 ? false : success);
    }
}
