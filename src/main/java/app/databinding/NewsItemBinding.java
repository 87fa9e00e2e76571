/*
 * Declares the binding for one news list item, exposing the date and title text views and the
 * item's root ConstraintLayout. viewModel and position are held for subclasses to use.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

public abstract class NewsItemBinding extends ViewDataBinding {
  public final TextView dateView;
  public final TextView titleView;
  public final ConstraintLayout itemLayout;

  protected NewsViewModel viewModel;

  protected int position;

  protected NewsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemSubtitle, FrameLayout itemIconFrame, TextView itemTitle, ImageView viewMoreIcon,
      ImageView viewMore, ConstraintLayout newsItemRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    // itemSubtitle is exposed as dateView, itemTitle as titleView and newsItemRoot as itemLayout.
    // The icon frame and both image views are not stored.
    this.dateView = itemSubtitle;
    this.titleView = itemTitle;
    this.itemLayout = newsItemRoot;
  }
}
