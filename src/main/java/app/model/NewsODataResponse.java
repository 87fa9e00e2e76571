/*
 * Gson-mapped holder for a news list read from the JSON property "value". NewsListener parses a
 * response body into it and passes getValue() on to observers. Equality and hashing depend only on
 * that list, so two holders with equal lists compare equal.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NewsODataResponse implements Serializable {
    @SerializedName("value")
    private List<NewsItem> value;

    public NewsODataResponse() {
        // Mask 1 makes the masked constructor below substitute a fresh empty ArrayList, so a
        // no-arg instance starts with an empty list rather than null.
        this(null, 1, null);
    }

    public NewsODataResponse(List<NewsItem> value) {
        this.value = value;
    }

    public NewsODataResponse(List list, int mask, DefaultConstructorMarker marker) {
        // Only bit 1 of mask is read, and when it is set the list argument is ignored; for
        // example, mask 3 also gives an empty list.
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public final List<NewsItem> getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NewsODataResponse) {
                NewsODataResponse other = (NewsODataResponse) o;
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
        List<NewsItem> list = this.value;
        // A null list hashes to 0, which agrees with equals treating two null lists as equal.
        return list != null ? list.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NewsOData(value=" + this.value + ")";
    }
}
