/*
 * Generated binding for the news screen. The constructor collects four views with mapBindings,
 * passes them to NewsBinding, and clears the root layout's tag. It then marks a full rebind. No
 * expression writes to a view, so executeBindings only clears the dirty flags, and setVariable
 * accepts only id 8.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

public class NewsBindingImpl extends NewsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These IDs fill slots 1 to 3; slot 0, the root layout, comes from the layout's own binding
    // tag.
    sViewsWithIds.put(R.id.notificationsSwToEef, 1);
    sViewsWithIds.put(R.id.noNotificationsMessageTv, 2);
    sViewsWithIds.put(R.id.news_rv, 3);
  }
  // views
  private final ConstraintLayout rootLayout;

  // bit 1: rebind everything
  private long dirtyFlags = -1L;
  public NewsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 4 is the array size, covering slots 0 to 3 read below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private NewsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
      // With no bound expressions there is nothing to push. Resetting the flags is what makes
      // hasPendingBindings return false afterwards.
      dirtyFlags = 0;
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
        // 0x2 is the only bit this binding uses, the full-rebind bit.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Any id other than 8 returns false. A non-NewsViewModel value for id 8 throws
      // ClassCastException.
      if (8 == variableId) {
        setViewModel((NewsViewModel) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setViewModel(NewsViewModel ViewModel) {
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
