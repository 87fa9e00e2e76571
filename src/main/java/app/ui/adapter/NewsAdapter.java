/*
 * RecyclerView adapter whose rows come from the news list held in a NewsViewModel. Each row is a
 * data-bound news_layout, and its holder receives the view model and its own position.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

import app.model.NewsItem;

import java.util.List;

public final class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
    private final NewsViewModel viewModel;

    @Override
    public int getItemCount() {
        // Reads the LiveData's current value; before any value is set this is null and the list
        // shows no rows.
        List<NewsItem> list = this.viewModel.getAllNews().getValue();
        return list != null ? list.size() : 0;
    }

    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.bind(this.viewModel, position);
    }

    public int getItemViewType(int position) {
        // Returns the layout resource id as the view type, so onCreateViewHolder can inflate it
        // directly.
        return R.layout.news_layout;
    }

    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so every row uses news_layout.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        return new NewsViewHolder(binding);
    }

    public NewsAdapter(NewsViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }
}
