package com.zenvoto.mobile_terminal.activities.receipt_list;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class ReceiptViewHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding binding;

    /**
     * Creates a new instance of [ReceiptViewHolder].
     *
     * @param binding The view binding for the receipt list item.
     */
    public ReceiptViewHolder(@NonNull ViewDataBinding binding) {
        super(binding.getRoot());

        this.binding = binding;
    }

    /**
     * Binds the specified [ReceiptListViewModel] instance to this item view holder.
     *
     * @param viewModel The [ReceiptListViewModel] instance to bind.
     * @param position The item position bound together with it.
     */
    public final void bindTo(@NonNull ReceiptListViewModel viewModel, int position) {
        binding.setVariable(8, viewModel);
        binding.setVariable(2, position);
        binding.executePendingBindings();
    }
}
