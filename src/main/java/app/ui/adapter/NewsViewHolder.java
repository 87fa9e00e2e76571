/*
 * Holds the data binding for one news row and feeds it the view model and the row position.
 */
package app.ui.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

public final class NewsViewHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding binding;

    public final void bind(NewsViewModel viewModel, int position) {
        // Sets two generated binding variables by their ids, then executePendingBindings applies
        // them at once rather than on the next frame.
        this.binding.setVariable(8, viewModel);
        this.binding.setVariable(2, position);
        this.binding.executePendingBindings();
    }

    public NewsViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
