/*
 * Lists the user's saved cards and sends each card operation through CardPaymentApi, passing
 * itself as the FleetCardsCallback that receives the answer. The stored payment type picks the
 * list: online cards for OTHER_PAYMENT, otherwise fleet card DTOs converted into PaymentCard rows.
 * Each request helper turns on the host activity's loading indicator. The callbacks turn it off
 * again before showing an error dialog or calling fetchCards to redraw. Adding a card runs in this
 * order: insertAlias, then InsertAliasActivity under request code 2000, then an assert call with
 * the returned token, then a refetch.
 */
package com.zenvoto.mobile_terminal.activities.fragments.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import app.ui.adapter.CardAdapter;
import app.api.request.CardPaymentApi;
import app.model.CardsForUserResponse;
import app.model.JsonResponse;
import app.model.PaymentCard;
import app.model.PaymentCardDto;
import app.model.RedirectResponse;
import app.model.SimpleResponse;
import app.util.AlertDialogs;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Objects;

public class FleetCardsFragment extends Fragment implements FleetCardsCallback {

    private RecyclerView cardsRecyclerView;
    private TextView noCardsText;
    private Activity activity;
    private boolean shouldSetDefaultCard;
    /**
     * Each dialog field is assigned just before show() so that its own button lambda can dismiss
     * it. A newer error dialog replaces the reference to an older one.
     */
    private AlertDialog deleteDialog, defaultCardDialog, errorDialog;
    /**
     * True when the stored payment type is OTHER_PAYMENT. It selects online cards, keeps the add
     * button visible and routes default clicks to chooseCard instead of toggleDefaultCard.
     */
    private boolean isOtherPayment;
    /**
     * Name of the screen that opened this one. When it equals SELECT_PUMP_FRAGMENT, a successful
     * default change pops back instead of opening the station tabs.
     */
    private String fragmentName;
    private boolean backButtonEnabled;
    private boolean fromQrCode;
    /**
     * Set true only when the arguments ask for a default fleet card and the screen was not opened
     * from a QR code.
     */
    private boolean defaultCardPending = false;

    /**
     * Starts card insertion. The answer arrives in onAliasInserted, which opens the payment page.
     */
    private void openAddCard() {
        if (null != activity) {
            ((VisibilityListener) activity).showLoading();
        }
        CardPaymentApi.insertAlias(getContext(), this);
    }

    private void fetchCards() {
        if (null != activity) {
            ((VisibilityListener) activity).showLoading();
        }
        CardPaymentApi.getCards(getContext(), this);
    }

    /**
     * Removes the card by its alias id once the user confirms in the delete dialog. onCardDeleted
     * refetches on success.
     */
    private void deleteCard(PaymentCard card) {
        if (null != activity) {
            ((VisibilityListener) activity).showLoading();
        }
        CardPaymentApi.deleteAlias(getContext(), this, card.getAliasId());
    }

    /**
     * Used for online cards: sets the default by alias id.
     */
    private void chooseCard(PaymentCard card) {
        if (null != activity) {
            ((VisibilityListener) activity).showLoading();
        }
        CardPaymentApi.setDefaultAlias(getContext(), this, card.getAliasId());
    }

    /**
     * Used for fleet cards: sets the default by GUID, which fleet rows take from
     * PaymentCardDto.getGuid.
     */
    private void toggleDefaultCard(PaymentCard card) {
        if (null != activity) {
            ((VisibilityListener) activity).showLoading();
        }
        CardPaymentApi.setCardDefault(getContext(), this, card.getGuid());
    }

    public boolean isDefaultCardPending() {
        return defaultCardPending;
    }

    public boolean isFromQrCode() {
        return fromQrCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards, container, false);
        Bundle bundle = getArguments();
        // Arguments are optional. Without them every flag keeps its default and only the list is
        // fetched.
        if (null != bundle && !bundle.isEmpty()) {
            shouldSetDefaultCard = bundle.getBoolean("set_default_fleet_card");
            fromQrCode = bundle.getBoolean("from_qr_code");
            fragmentName = bundle.getString("fragment_name");
            if (shouldSetDefaultCard && !fromQrCode) {
                defaultCardPending = true;
            }
            backButtonEnabled = bundle.getBoolean("enable_back_button");
            // clear() empties this fragment's own arguments bundle. A later onCreateView on the
            // same instance then finds it empty and starts no second insert. It also skips the
            // other flags, but their fields keep the values already read.
            if (bundle.getBoolean("dialog_add_card")) {
                openAddCard();
                bundle.clear();
            }
        }
        isOtherPayment = PrefsUtils.getString(getContext(), "payment_type_value").equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());
        // Outside OTHER_PAYMENT the add button is hidden. The click listener set below stays
        // attached but cannot be reached while the button is gone.
        if (!isOtherPayment) {
            View insertCardFb = view.findViewById(R.id.add_new_card_fb);
            insertCardFb.setVisibility(View.GONE);
        }
        cardsRecyclerView = view.findViewById(R.id.cards_alias_rv);
        noCardsText = view.findViewById(R.id.no_cards_tv);
        view.findViewById(R.id.add_new_card_fb).setOnClickListener(v -> {
            openAddCard();
        });
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.cards_sw_to_ref);
        // The swipe spinner stops at once, because progress is shown by the activity loading
        // indicator that fetchCards turns on.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            fetchCards();
        });
        fetchCards();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the request code onAliasInserted uses to start InsertAliasActivity. Loading
        // stayed on while that activity ran and is hidden here.
        if (2000 == requestCode) {
            if (null != activity) {
                ((VisibilityListener) activity).hideLoading();
            }
            // InsertAliasActivity also returns RESULT_OK when cancelled, so insert_status must
            // equal success before the token is asserted.
            if (Activity.RESULT_OK == resultCode && null != data && Objects.equals(data.getStringExtra("insert_status"), "success")) {
                String token = data.getStringExtra("token");
                if (null != activity) {
                    ((VisibilityListener) activity).showLoading();
                }
                // The last argument is true when no list has been shown yet or the shown list is
                // empty, for example when the first card is being added.
                CardPaymentApi.assertAliasInsert(
                        getContext(),
                        this,
                        token,
                        null == cardsRecyclerView.getAdapter() || 0 == cardsRecyclerView.getAdapter().getItemCount()
                );
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCardsLoaded(CardsForUserResponse cardsForUserResponse, JsonResponse jsonError) {
        if (null != activity) {
            ((VisibilityListener) activity).hideLoading();
        }
        // A null response, from a failed load or from onCardListUpdated, shows the empty text and
        // an error dialog. Any list already on screen stays visible.
        if (null == cardsForUserResponse) {
            noCardsText.setVisibility(View.VISIBLE);
            errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_to_get_cards_title),
                    getResources().getString(R.string.fail_to_get_cards_body),
                    activity.getResources().getString(R.string.ok_text),
                    view -> errorDialog.dismiss(),
                    null, null
            );
            errorDialog.show();
            return;
        }
        // Only the list matching the payment type is checked. An empty list hides the recycler and
        // returns before any adapter or default-card prompt is set up.
        if (
                isOtherPayment && 0 == cardsForUserResponse.getOnlineCards().size() ||
                        !isOtherPayment && 0 == cardsForUserResponse.getFleetCards().size()
        ) {
            noCardsText.setVisibility(View.VISIBLE);
            cardsRecyclerView.setVisibility(View.GONE);
            return;
        } else {
            noCardsText.setVisibility(View.GONE);
            cardsRecyclerView.setVisibility(View.VISIBLE);
        }
        // A pool size of zero for view type 0 means rows of that type are never reused from the
        // pool and are inflated afresh.
        cardsRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext(), RecyclerView.VERTICAL, false
        );
        cardsRecyclerView.setLayoutManager(linearLayoutManager);
        cardsRecyclerView.setHasFixedSize(true);

        // A new adapter is built on every load. Its listener routes default clicks by payment type
        // and sends delete clicks through a yes/no confirmation.
        CardAdapter adapter = new CardAdapter(getContext(), new CardAdapter.CardListener() {
            @Override
            public void onSetDefaultClick(PaymentCard toDefaultCard) {
                if (isOtherPayment) {
                    chooseCard(toDefaultCard);
                } else {
                    toggleDefaultCard(toDefaultCard);
                }
            }

            @Override
            public void onDeleteClick(PaymentCard toDeleteCard) {
                deleteDialog = AlertDialogs.createTwoButtonDialog(
                        activity,
                        getResources().getString(R.string.delete_card_confirmation_title),
                        getResources().getString(R.string.delete_card_confirmation_body),
                        getResources().getString(R.string.yes_text),
                        v -> {
                            deleteDialog.dismiss();
                            deleteCard(toDeleteCard);
                        },
                        getResources().getString(R.string.no_text),
                        v -> deleteDialog.dismiss());
                deleteDialog.show();
            }
        });
        // Online cards use the response list directly. The new ArrayList is filled only for fleet
        // cards.
        ArrayList<PaymentCard> cards = new ArrayList<>();
        if (isOtherPayment) {
            cards = cardsForUserResponse.getOnlineCards();
        } else {
            for (PaymentCardDto dto: cardsForUserResponse.getFleetCards()) {
                int expYear = 0;
                String expMonth = "";
                // Expiry is read by position: characters 0-3 give the year and 5-6 the month, so
                // "2027-08-31" yields expYear 2027 and expMonth "08". A null date leaves 0 and "".
                // A shorter or non-numeric string throws.
                if (null != dto.getExpiryDate()) {
                    expYear = Integer.parseInt(dto.getExpiryDate().substring(0, 4));
                    expMonth = dto.getExpiryDate().substring(5, 7);
                }
                boolean isDefault = dto.isDefault();
                // PIN and mileage preferences are stored only from cards marked default. If
                // several DTOs are marked default, the last one's flags remain.
                if (isDefault) {
                    boolean ignorePin = !dto.getRequestPin();
                    boolean requestMileage = dto.getRequestMileage();
                    PrefsUtils.saveBoolean(getContext(), "ignore_pin_flag", ignorePin);
                    PrefsUtils.saveBoolean(getContext(), "request_mileage", requestMileage);
                }
                String vehicleFullPlate = dto.getVehicleLicensePlate();
                // Fleet rows carry the GUID, number, plate, expiry and default flag, with the
                // fixed type FLEETCARD and nulls in the other fields.
                PaymentCard card = new PaymentCard(
                        dto.getGuid(), null, null, "FLEETCARD", dto.getNumber(),
                        vehicleFullPlate, null, expYear, expMonth, null,
                        null, null, Boolean.valueOf(isDefault)
                );
                cards.add(card);
            }
        }
        adapter.setCards(cards);
        cardsRecyclerView.setAdapter(adapter);
        // Until a default change has once succeeded (onDefaultCardSet saves this flag), every
        // non-empty load ends with a prompt to pick a default fleet card, whatever the payment
        // type.
        if (!PrefsUtils.getBoolean(getContext(), "default_fleet_card_set")) {
            defaultCardDialog = AlertDialogs.createTwoButtonDialog(activity,
                    getResources().getString(R.string.select_default_fleet_card_header),
                    getResources().getString(R.string.select_default_fleet_card_body),
                    activity.getResources().getString(R.string.ok_text),
                    view -> defaultCardDialog.dismiss(),
                    null, null
            );
            defaultCardDialog.show();
        }
    }

    @Override
    public void onCardDeleted(JsonResponse jsonError) {
        if (null != activity) {
            ((VisibilityListener) activity).hideLoading();
        }
        // Success is judged only by a null error. The refetch makes the deleted row disappear.
        if (null == jsonError) {
            fetchCards();
        } else {
            // The dialog is skipped when the fragment is detached, since getResources needs an
            // attached fragment.
            if (null == activity || !isAdded()) {
                return;
            }
            errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_to_delete_card_title),
                    getResources().getString(R.string.fail_to_delete_card_body),
                    activity.getResources().getString(R.string.ok_text),
                    view -> errorDialog.dismiss(),
                    null, null
            );
            errorDialog.show();
        }
    }

    @Override
    public void onAliasInserted(RedirectResponse redirectResponse, JsonResponse jsonResponse) {
        // Anything other than a success string counts as failure, and loading is hidden here. On
        // success loading stays on until onActivityResult.
        if (
                null == redirectResponse ||
                !Objects.equals(redirectResponse.getSuccess(), "success")
         ) {
            if (null != activity) {
                ((VisibilityListener) activity).hideLoading();
                if (!isAdded()) {
                    return;
                }
                errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_alias_insert_header),
                        getResources().getString(R.string.fail_alias_insert_body),
                        activity.getResources().getString(R.string.ok_text),
                        view -> errorDialog.dismiss(),
                        null, null
                );
                errorDialog.show();
            }
        } else {
            if (!Objects.equals(redirectResponse.getSuccess(), "success")) {
                return;
            }
            // The token and redirect URL go to InsertAliasActivity, which hands the same token
            // back in its result.
            Bundle bundle = new Bundle();
            bundle.putSerializable("token", redirectResponse.getToken());
            bundle.putSerializable("redirect_url", redirectResponse.getRedirectUrl());
            Intent mainIntent = new Intent(activity, InsertAliasActivity.class);
            mainIntent.putExtras(bundle);
            startActivityForResult(mainIntent, 2000);
        }
    }

    @Override
    public void onDefaultCardSet(SimpleResponse simpleResponse, JsonResponse jsonResponse) {
        if (null != activity) {
            ((VisibilityListener) activity).hideLoading();
        }
        if (null == simpleResponse || !Objects.equals(simpleResponse.getSuccess(), "success")) {
            if (null != activity) {
                if (isAdded()) {
                    errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_alias_assert_insert_header),
                            getResources().getString(R.string.fail_alias_assert_insert_body),
                            activity.getResources().getString(R.string.ok_text),
                            view -> errorDialog.dismiss(),
                            null, null
                    );
                    errorDialog.show();
                }
            }
        } else if (Objects.equals(simpleResponse.getSuccess(), "success")) {
            // Saving this flag stops the default-card prompt in onCardsLoaded.
            PrefsUtils.saveBoolean(getContext(), "default_fleet_card_set", true);
            fetchCards();
            // After success the user leaves this screen: back to the pump screen if it opened this
            // one, otherwise to the station tabs. The cast requires the host to implement
            // FragmentNavigator.
            if (null != fragmentName && fragmentName.equals("SELECT_PUMP_FRAGMENT")) {
                getParentFragmentManager().popBackStack();
            } else {
                ((FragmentNavigator) activity).showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
            }
        }
        // Reset after both outcomes.
        shouldSetDefaultCard = false;
    }

    /**
     * The given cards are ignored. Passing null makes onCardsLoaded show the empty text and the
     * load-failure dialog.
     */
    @Override
    public void onCardListUpdated(ArrayList<PaymentCard> cards, JsonResponse jsonError) {
        onCardsLoaded(null, jsonError);
    }

    @Override
    public boolean isActive2() {
        return isAdded();
    }

    /**
     * Handled the same way as onCardAssertFinished: an error dialog when the result is not success
     * and the fragment is attached, otherwise a refetch that shows the new card.
     */
    @Override
    public void onCardAssertResult(SimpleResponse simpleResponse, JsonResponse jsonResponse) {
        if (null != activity) {
            ((VisibilityListener) activity).hideLoading();
        }
        if (null == simpleResponse || !Objects.equals(simpleResponse.getSuccess(), "success")) {
            if (null != activity) {
                if (!isAdded()) {
                    return;
                }
                errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_alias_assert_insert_header),
                        getResources().getString(R.string.fail_alias_assert_insert_body),
                        activity.getResources().getString(R.string.ok_text),
                        view -> errorDialog.dismiss(),
                        null, null
                );
                errorDialog.show();
            }
        } else if (Objects.equals(simpleResponse.getSuccess(), "success")) {
            fetchCards();
        }
    }

    @Override
    public void onCardAssertFinished(SimpleResponse simpleResponse, JsonResponse jsonResponse) {
        if (null != activity) {
            ((VisibilityListener) activity).hideLoading();
        }
        if (null == simpleResponse || !Objects.equals(simpleResponse.getSuccess(), "success")) {
            if (null != activity) {
                if (!isAdded()) {
                    return;
                }
                errorDialog = AlertDialogs.createTwoButtonDialog(activity, getResources().getString(R.string.fail_alias_assert_insert_header),
                        getResources().getString(R.string.fail_alias_assert_insert_body),
                        activity.getResources().getString(R.string.ok_text),
                        view -> errorDialog.dismiss(),
                        null, null
                );
                errorDialog.show();
            }
        } else if (Objects.equals(simpleResponse.getSuccess(), "success")) {
            fetchCards();
        }
    }

    /**
     * Caches the host activity once. Every later VisibilityListener, ScreenView and
     * FragmentNavigator cast uses this reference, so the host must implement all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != activity) {
            ((ScreenView) activity).setBackButtonVisibility((backButtonEnabled) ? View.VISIBLE : View.GONE);
            ((ScreenView) activity).showMessage(getString(R.string.cards_menu_item));
        }
    }
}
