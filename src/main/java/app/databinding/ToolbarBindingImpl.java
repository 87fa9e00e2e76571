/*
 * Generated binding for a toolbar screen. setLoading stores the flag, sets a dirty bit and
 * requests a rebind. executeBindings then passes loading to ViewDateKt.setVisible for the progress
 * bar and its negation for the content frame, so the two views always receive opposite values.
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

public class ToolbarBindingImpl extends ToolbarBinding {
  private final ProgressBar progressBar;
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.back_button, 4);
    sViewsWithIds.put(R.id.activity_toolbar_title, 5);
  }
  // views
  private final ConstraintLayout rootLayout;

  // bit 0: loading changed, bit 1: rebind everything
  private long dirtyFlags = -1L;
  public ToolbarBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 6 is the array size. IDs fill slots 3 to 5, and slots 0 to 2 (root, content frame, progress
    // bar) come from the layout's binding tags.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageButton) bindings[4]
        , (android.widget.FrameLayout) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        );
    // contentFrame is already set by the super constructor from slot 1, so its tag can be cleared
    // before the subclass fields are assigned.
    this.contentFrame.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.progressBar = (android.widget.ProgressBar) bindings[2];
    this.progressBar.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // Copying and clearing under one lock means a setLoading during this pass sets its bit for the
    // next pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean loading = this.loading;
    boolean loadingNot = false;
    // 0x3 joins the loading bit 0x1 and the full-rebind bit 0x2. For loading true, loadingNot
    // becomes false.
    if ((dirtyFlags & 0x3L) != 0) {
        // read loading
        loadingNot = !loading;
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // Continuing the example, the content frame receives false and the progress bar receives
      // true.
      ViewDateKt.setVisible(this.contentFrame, loadingNot);
      ViewDateKt.setVisible(this.progressBar, loading);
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
        // The flags are assigned, not ORed. 0x2 alone satisfies the 0x3 mask.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Unboxing a null value throws NullPointerException, and a non-Boolean throws
      // ClassCastException. Any other id returns false.
      if (1 == variableId) {
        setLoading((boolean) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setLoading(boolean loading) {
    this.loading = loading;
    synchronized(this) {
        // 0x1 is the loading bit that the 0x3 mask tests.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
