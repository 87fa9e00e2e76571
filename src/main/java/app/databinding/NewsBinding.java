/*
 * Declares the news screen's binding, which exposes the news RecyclerView and its
 * SwipeRefreshLayout and accepts a NewsViewModel through setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

public abstract class NewsBinding extends ViewDataBinding {
  public final RecyclerView newsList;
  public final SwipeRefreshLayout swipeRefresh;

  protected NewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView newsList, TextView noNotificationsMessageTv, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    // Only newsList and swipeRefresh are stored; noNotificationsMessageTv is accepted but not kept
    // in a field.
    this.newsList = newsList;
    this.swipeRefresh = swipeRefresh;
  }

  public abstract void setViewModel(NewsViewModel viewModel);
}
