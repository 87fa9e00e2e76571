/*
 * Declares the results a card-request receiver is given: loaded cards, a deletion, an alias
 * insertion, a default-card change, a list update and two card-assert outcomes. Each result comes
 * with a JsonResponse error.
 */
package com.zenvoto.mobile_terminal.activities.fragments.cards;

import app.model.CardsForUserResponse;
import app.model.JsonResponse;
import app.model.PaymentCard;
import app.model.RedirectResponse;
import app.model.SimpleResponse;

import java.util.ArrayList;

public interface FleetCardsCallback {

    void onCardsLoaded(CardsForUserResponse cards, JsonResponse error);
    void onCardDeleted(JsonResponse error);
    void onAliasInserted(RedirectResponse redirectResponse, JsonResponse error);
    void onDefaultCardSet(SimpleResponse simpleResponse, JsonResponse error);
    void onCardListUpdated(ArrayList<PaymentCard> cards, JsonResponse error);
    /**
     * Boolean query with no result payload. FleetCardsFragment answers it with isAdded().
     */
    boolean isActive2();
    void onCardAssertResult(SimpleResponse simpleResponse, JsonResponse error);
    void onCardAssertFinished(SimpleResponse simpleResponse, JsonResponse error);
}
