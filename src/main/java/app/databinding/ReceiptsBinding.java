/*
 * Declares the receipt list screen's binding, which exposes the select-all text, the receipts
 * RecyclerView and its refresh layout. Subclasses implement setters for a view model and for the
 * loading and hasSelection flags.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel;

public abstract class ReceiptsBinding extends ViewDataBinding {
  public final TextView selectAllText;
  public final RecyclerView receiptsList;
  public final SwipeRefreshLayout refreshLayout;

  /**
   * hasSelection and loading are written by the subclass setters and read when bindings execute.
   */
  protected boolean hasSelection;

  protected boolean loading;

  protected ReceiptsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout bottomToolbarShare, TextView selectAllText, RecyclerView receiptHistoryRv,
      RelativeLayout receiptHistoryScreenId, SwipeRefreshLayout receiptsRefreshSwipe,
      TextView selectAllReceiptsTv, ImageButton shareMultipleReceipts) {
    super(_bindingComponent, _root, _localFieldCount);
    // Of the seven view arguments, only selectAllText, receiptHistoryRv (as receiptsList) and
    // receiptsRefreshSwipe (as refreshLayout) are kept.
    this.selectAllText = selectAllText;
    this.receiptsList = receiptHistoryRv;
    this.refreshLayout = receiptsRefreshSwipe;
  }

  public abstract void setViewModel(ReceiptListViewModel viewModel);

  public abstract void setLoading(boolean loading);

  public abstract void setHasSelection(boolean hasSelection);
}
