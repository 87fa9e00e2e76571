/*
 * Shows a list of payment cards as swipeable rows, each with its name or masked text, its expiry,
 * a brand icon and a default marker. The caller supplies the list through setCards, and
 * onBindViewHolder copies each card into a CardViewHolder. A swipe from the right reveals actions:
 * set-default, and delete only when the stored payment type is OTHER_PAYMENT. Each action
 * refreshes its row, then hands the card at that row's position to the CardListener.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.genol.genolgcard.R;

import java.util.ArrayList;
import java.util.Objects;

import app.model.PaymentCard;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

/**
 * Adapter that manages and makes data for show on card RecyclerView.
 * It's set as adapter of card RecyclerView where is used to show
 * payment cards.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read once in the constructor and then checked in each holder's constructor, so a later
     * preference change does not alter this adapter's rows.
     */
    private boolean isOtherPayment;
    private Context context;
    private ArrayList<PaymentCard> cards;
    private CardListener listener;

    public CardAdapter(Context context, CardListener listener) {
        this.context = context;
        this.listener = listener;
        this.isOtherPayment = PrefsUtils.getString(context, "payment_type_value").equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());
    }

    @Override
    public int getItemCount() {
        // With no list set yet, the RecyclerView shows no rows.
        return cards == null ? 0 : cards.size();
    }

    /**
     * Set list of payment cards
     */
    public void setCards(ArrayList<PaymentCard> cards) {
        // Keeps the caller's list itself, so later changes to it show only after another notify
        // call.
        this.cards = cards;
        notifyDataSetChanged();
    }

    /**
     * Inflate card_layout.xml view
     *
     * @return new ViewHolder instance of card_layout.xml view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        return new CardViewHolder(v);
    }

    /**
     * Bind values from PaymentCard object to view holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        // The position comes from RecyclerView and lies within getItemCount, which is the size of
        // this same list.
        PaymentCard card = cards.get(i);
        cardViewHolder.bind(card);
    }

    /**
     * ViewHolder that contain card_layout.xml view objects to bind PaymentCard data.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView maskText;
        TextView expirationText;
        ImageView typeIcon;
        ImageView defaultIcon;
        SwipeLayout swipeLayout;
        FrameLayout setDefaultButton;

        /**
         * Constructor of ViewHolder CardViewHolder
         */
        private CardViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
            this.maskText = itemView.findViewById(R.id.card_mask);
            this.expirationText = itemView.findViewById(R.id.card_expiration);
            this.typeIcon = itemView.findViewById(R.id.card_type_icon);
            this.defaultIcon = itemView.findViewById(R.id.icon_default);

            swipeLayout = itemView.findViewById(R.id.card_layout_frame);
            // PullOut slides the surface aside as the action panel enters from the right edge;
            // clickToClose shuts an open row when its surface is tapped.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.bottom_wrapper));
            swipeLayout.setClickToClose(true);

            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }
            });


            // The delete view is hidden here, once per holder, rather than in bind, because the
            // flag is the same for every row.
            if (!isOtherPayment) {
                View deleteView = itemView.findViewById(R.id.delete_v);
                deleteView.setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.delete_v).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is rebound first, then the listener receives the card found at
                        // the holder's current adapter position.
                        CardAdapter.this.notifyItemChanged(getAdapterPosition());
                        listener.onDeleteClick(cards.get(getAdapterPosition()));
                    }
                });
            }
            // Shown or hidden per card in bind, since only non-default cards offer this action.
            setDefaultButton = itemView.findViewById(R.id.set_default_v);
            setDefaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardAdapter.this.notifyItemChanged(getAdapterPosition());
                    listener.onSetDefaultClick(cards.get(getAdapterPosition()));
                }
            });
        }

        @SuppressLint("DefaultLocale")
        private void bind(PaymentCard card) {
            // Falls back to the card name when there is no display text.
            if (card.getDisplayText() != null) {
                this.maskText.setText(card.getDisplayText());
            } else {
                this.maskText.setText(card.getName());
            }

            // A null or zero year leaves the expiry blank; otherwise the text is the month, a
            // slash, then the year, as in 3 and 27 giving "3/27". The blank branch also clears
            // text left by a recycled row.
            if (card.getExpYear() != null && card.getExpYear() != 0) {
                this.expirationText.setText(String.format("%s/%d", card.getExpMonth(), card.getExpYear()));
            } else {
                this.expirationText.setText("");
            }

            // A null default flag counts as not default. Each branch sets both views, so a
            // recycled holder never keeps the previous card's state.
            if (card.getIsDefault() != null && card.getIsDefault()) {
                defaultIcon.setImageDrawable(ContextCompat.getDrawable(
                        itemView.getContext(), R.drawable.ic_default));
                defaultIcon.setVisibility(View.VISIBLE);
                setDefaultButton.setVisibility(View.GONE);
            } else {
                defaultIcon.setVisibility(View.GONE);
                setDefaultButton.setVisibility(View.VISIBLE);
            }

            // A card without a payment method throws a NullPointerException here, before any icon
            // is set.
            String paymentMethod = Objects.requireNonNull(card.getPaymentMethod());
            // Matching is exact and case-sensitive; any other value, such as "visa", gets the
            // generic cards icon.
            switch (paymentMethod) {
                case "VISA":
                    typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_visa));
                    break;
                case "MASTERCARD":
                    typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_mastercard));
                    break;
                case "FLEETCARD":
                    typeIcon.setImageDrawable(context.getDrawable(R.drawable.fleet_card_payment_icon));
                    // Clears the tint so the fleet card drawable keeps its own colours.
                    typeIcon.setImageTintList(null);
                    break;
                default:
                    typeIcon.setImageDrawable(context.getDrawable(R.drawable.cards));
                    break;
            }
        }


        /**
         * Handles click on card item while its swipe layout is closed
         */
        @Override
        public void onClick(View v) {
            // Tapping a closed row opens its actions; a tap on a row that is not closed does
            // nothing here.
            if (swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Close)) {
                swipeLayout.open();
            }

        }
    }

    /**
     * Interface for passing OnClick data
     */
    public interface CardListener {
        /**
         * Called with the card whose set-default action was tapped.
         */
        void onSetDefaultClick(PaymentCard card);

        /**
         * Called only when delete is shown, that is for OTHER_PAYMENT.
         */
        void onDeleteClick(PaymentCard card);
    }

}
