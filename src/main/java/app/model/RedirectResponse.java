/*
 * Gson-mapped reply carrying a success value, a message, a token and a redirect URL, all as
 * strings. The fields are final, so after construction only Gson's reflective writes during
 * deserialization set them. Equality and hashing cover all four fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RedirectResponse implements Serializable {
    @SerializedName("RedirectUrl")
    private final String redirectUrl;
    /**
     * Kept as a String rather than a boolean, so callers compare its text instead of testing a
     * flag.
     */
    @SerializedName("Success")
    private final String success;
    @SerializedName("Token")
    private final String token;
    @SerializedName("Message")
    private final String message;

    public RedirectResponse() {
        // Mask 15 sets all four low bits, so every field defaults to null through the masked
        // constructor.
        this(null, null, null, null, 15, null);
    }

    public RedirectResponse(String success, String message, String token, String redirectUrl) {
        this.success = success;
        this.message = message;
        this.token = token;
        this.redirectUrl = redirectUrl;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    public final String getSuccess() {
        return this.success;
    }

    public final String getToken() {
        return this.token;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RedirectResponse) {
                RedirectResponse other = (RedirectResponse) o;
                if (!Objects.equals(this.success, other.success) || !Objects.equals(this.message, other.message) || !Objects.equals(this.token, other.token) || !Objects.equals(this.redirectUrl, other.redirectUrl)) {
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
        // The hash folds success, message, token and redirectUrl in that order with multiplier 31,
        // and each null adds 0.
        int result = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.message;
        // i is still 0 at this point, so the trailing "+ i" adds nothing; the redirectUrl hash is
        // added separately below.
        int hashCode = ((((result + (str2 != null ? str2.hashCode() : 0)) * 31) + (this.token != null ? this.token.hashCode() : 0)) * 31) + i;
        String str3 = this.redirectUrl;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "RedirectResponse(success=" + this.success + ", message=" + this.message + ", token=" + this.token + ", redirectUrl=" + this.redirectUrl + ")";
    }

    public RedirectResponse(String success, String message, String token, String redirectUrl, int mask, DefaultConstructorMarker marker) {
        // Each bit replaces one argument with null: 1 for success, 2 for message, 4 for token and
        // 8 for redirectUrl. For example, mask 5 keeps only message and redirectUrl.
        this((mask & 1) != 0 ? null : success, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : token, (mask & 8) != 0 ? null : redirectUrl);
    }
}
