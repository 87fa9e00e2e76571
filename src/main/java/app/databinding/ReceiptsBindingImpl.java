/*
 * Generated binding for the receipt list screen. The constructor maps nine views, keeps the root,
 * a progress bar and the select-all text, and marks a full rebind. setLoading and setHasSelection
 * each set their own dirty bit and request a rebind. executeBindings then sends loading to the
 * progress bar and hasSelection to the select-all text through ViewDateKt.setVisible, each only
 * when its own bit or the full-rebind bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.util.ViewDateKt;

import com.genol.genolgcard.R;

public class ReceiptsBindingImpl extends ReceiptsBinding {
  private final ProgressBar progressBar;
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These IDs fill slots 3 to 8. Slots 0 to 2 (root, select-all text, progress bar) come from
    // the layout's binding tags.
    sViewsWithIds.put(R.id.receiptsRefreshSwipe, 3);
    sViewsWithIds.put(R.id.receipt_history_screen_id, 4);
    sViewsWithIds.put(R.id.receipt_history_rv, 5);
    sViewsWithIds.put(R.id.bottom_toolbar_share, 6);
    sViewsWithIds.put(R.id.select_all_receipts_tv, 7);
    sViewsWithIds.put(R.id.share_multiple_receipts, 8);
  }
  // views
  private final ConstraintLayout rootLayout;

  // bit 0: hasSelection changed, bit 2: loading changed, bit 3: rebind everything
  private long dirtyFlags = -1L;
  public ReceiptsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 9 is the array size, one slot for each index 0 through 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ReceiptsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.RelativeLayout) bindings[4]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageButton) bindings[8]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // The progress bar is kept only in this subclass, because the base class has no field for it.
    this.progressBar = (android.widget.ProgressBar) bindings[2];
    this.progressBar.setTag(null);
    this.selectAllText.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // Copying and clearing under one lock keeps a setter call made during this pass from losing
    // its bit.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean hasSelection = this.hasSelection;
    boolean loading = this.loading;
    // 0xc joins the loading bit 0x4 and the full-rebind bit 0x8. For example, flags of 0x1 from
    // setHasSelection alone skip this branch and leave the progress bar untouched.
    if ((dirtyFlags & 0xcL) != 0) {
      ViewDateKt.setVisible(this.progressBar, loading);
    }
    // 0x9 joins the hasSelection bit 0x1 and the full-rebind bit 0x8. After construction the flags
    // are 0x8, so both branches run on the first pass.
    if ((dirtyFlags & 0x9L) != 0) {
      ViewDateKt.setVisible(this.selectAllText, hasSelection);
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The flags are assigned, not ORed. 0x8 alone satisfies both masks in executeBindings.
        dirtyFlags = 0x8L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      if (4 == variableId) {
        // Casting a null Object to boolean unboxes it and throws NullPointerException. A wrong
        // type throws ClassCastException.
        setHasSelection((boolean) variable);
      }
      else if (8 == variableId) {
        setViewModel((com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel) variable);
      }
      else if (1 == variableId) {
        setLoading((boolean) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setViewModel(com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel ViewModel) {
  }
  @Override
  public void setHasSelection(boolean HasSelection) {
    this.hasSelection = HasSelection;
    synchronized(this) {
        // 0x1 is the bit that the 0x9 mask in executeBindings tests.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }
  @Override
  public void setLoading(boolean Loading) {
    this.loading = Loading;
    synchronized(this) {
        // 0x4 is the bit that the 0xc mask in executeBindings tests.
        dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
