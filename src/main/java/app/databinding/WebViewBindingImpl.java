/*
 * Generated binding for the web view screen. The constructor maps two views and keeps the root
 * container, then marks a full rebind. No expression writes to a view, so executeBindings only
 * clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.genol.genolgcard.R;

public class WebViewBindingImpl extends WebViewBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The web view's ID fills slot 1; slot 0 is the root container, taken from the layout's
    // binding tag.
    sViewsWithIds.put(R.id.detailed_news_webview, 1);
  }

  // bit 0: rebind everything
  private long dirtyFlags = -1L;
  public WebViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 2 is the array size, covering slots 0 and 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private WebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root in slot 0 is passed as the container field.
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[0]
        , (android.webkit.WebView) bindings[1]
        );
    this.container.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // With no bound expressions, clearing the flags is all this does, and it turns
    // hasPendingBindings false.
    synchronized(this) {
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
        // 0x1 is the only bit this binding uses.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
