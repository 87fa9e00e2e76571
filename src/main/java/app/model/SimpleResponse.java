/*
 * Gson-mapped reply holding a success value and a message, both as strings; only success has a
 * getter. Equality and hashing cover both fields, in the order success then message.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SimpleResponse implements Serializable {
    @SerializedName("Message")
    private final String message;
    @SerializedName("Success")
    private final String success;

    public SimpleResponse() {
        // Mask 3 nulls both fields through the masked constructor below.
        this(null, null, 3, null);
    }

    public SimpleResponse(String success, String message) {
        this.success = success;
        this.message = message;
    }

    public final String getSuccess() {
        return this.success;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SimpleResponse) {
                SimpleResponse other = (SimpleResponse) o;
                if (!Objects.equals(this.success, other.success) || !Objects.equals(this.message, other.message)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String str = this.success;
        int i = 0;
        // The success hash times 31 plus the message hash, with null counting as 0, so two
        // all-null instances both hash to 0.
        int result = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.message;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return result + i;
    }

    public String toString() {
        return "SimpleResponse(success=" + this.success + ", message=" + this.message + ")";
    }

    public SimpleResponse(String success, String message, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls success and bit 2 nulls message. For example, mask 2 keeps success and drops
        // message.
        this((mask & 1) != 0 ? null : success, (mask & 2) != 0 ? null : message);
    }
}
