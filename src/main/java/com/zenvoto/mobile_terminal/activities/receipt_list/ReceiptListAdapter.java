/*
 * Shows the receipts held by ReceiptListViewModel and reads that list fresh on every count and
 * bind call instead of keeping a copy. Clicks are routed back to the view model. Selection state
 * lives on each ReceiptDto, and a row is redrawn with notifyItemChanged after it changes.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;

import java.util.List;

import app.model.ReceiptDto;

public final class ReceiptListAdapter extends RecyclerView.Adapter<ReceiptViewHolder> {
    private final ReceiptListViewModel viewModel;

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        List<ReceiptDto> list = this.viewModel.getAllRecepits().getValue();
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        holder.bindTo(this.viewModel, position);
        holder.itemView.setSelected(this.viewModel.getAllRecepits().getValue().get(position).isSelected());
        // A click opens the receipt, or in selection mode selects or deselects it; a long click starts selection mode
        holder.itemView.setOnClickListener(v -> onClick(holder.getBindingAdapterPosition()));
        // Turns selection mode on before handling the click, so the long-pressed row is selected
        // immediately.
        holder.itemView.setOnLongClickListener(v -> {
            this.viewModel.getMultipleSelectionMode().setValue(true);
            onClick(holder.getBindingAdapterPosition());
            return true;
        });
    }

    private void onClick(int position) {
        // A click that lands while the row is being removed or rebound has no position and is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ReceiptDto receipt = this.viewModel.getAllRecepits().getValue().get(position);
        // In selection mode, deselecting removes the receipt from selectedReceipts and returns
        // without calling onClickReceipt. Selecting marks the receipt and falls through to
        // onClickReceipt. Outside selection mode, a click goes straight to onClickReceipt.
        if (Boolean.TRUE.equals(this.viewModel.getMultipleSelectionMode().getValue())) {
            if (receipt.isSelected()) {
                receipt.setSelected(false);
                this.viewModel.getSelectedReceipts().getValue().remove(receipt);
                notifyItemChanged(position);
                return;
            }
            receipt.setSelected(true);
            notifyItemChanged(position);
        }
        this.viewModel.onClickReceipt(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id serves as the view type, so onCreateViewHolder can inflate viewType
        // directly.
        return R.layout.receipt_history_layout;
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        return new ReceiptViewHolder(binding);
    }

    public ReceiptListAdapter(ReceiptListViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }
}
