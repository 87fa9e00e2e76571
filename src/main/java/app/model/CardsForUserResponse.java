/*
 * Gson-mapped response holding two card lists, fleetCards of PaymentCardDto and onlineCards of
 * PaymentCard, read from the JSON keys of the same names. No constructor or setter appears here,
 * so deserialization fills the lists and they otherwise stay null. equals, hashCode and toString
 * give value semantics over both lists and accept nulls through Intrinsics.areEqual.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CardsForUserResponse implements Serializable {

    @SerializedName("fleetCards")
    private ArrayList<PaymentCardDto> fleetCards;
    @SerializedName("onlineCards")
    private ArrayList<PaymentCard> onlineCards;

    public final ArrayList<PaymentCardDto> getFleetCards() {
        return this.fleetCards;
    }

    public final ArrayList<PaymentCard> getOnlineCards() {
        return this.onlineCards;
    }

    /**
     * The same instance returns true at once; otherwise both lists must match by List equality, so
     * element order counts.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CardsForUserResponse) {
                CardsForUserResponse response = (CardsForUserResponse)other;
                if (Intrinsics.areEqual(this.fleetCards, response.fleetCards) && Intrinsics.areEqual(this.onlineCards, response.onlineCards)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * A null list hashes as 0; e.g. an empty fleetCards (ArrayList hash 1) with a null onlineCards
     * gives 1*31+0 = 31.
     */
    @Override
    public int hashCode() {
        ArrayList cards = this.fleetCards;
        int onlineCardsHash = 0;
        int fleetCardsHash;
        if (cards != null) {
            fleetCardsHash = cards.hashCode();
        } else {
            fleetCardsHash = 0;
        }

        cards = this.onlineCards;
        if (cards != null) {
            onlineCardsHash = cards.hashCode();
        }

        return fleetCardsHash * 31 + onlineCardsHash;
    }

    @Override
    public String toString() {
        return "CardsForUserPostResponse(fleetCards=" + this.fleetCards + ", onlineCards=" + this.onlineCards + ")";
    }
}
