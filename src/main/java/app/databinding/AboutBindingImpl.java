/*
 * Generated binding for the about screen. The constructor gathers 13 views through mapBindings,
 * keeps the scroll view root and versionNameView, and marks everything for rebinding. Each setter
 * stores a value, sets a dirty bit and requests a rebind. executeBindings later takes and clears
 * the bits under the object lock and writes authorName into versionNameView. A local field count
 * of 0 and an onFieldChange that returns false mean no observable fields are tracked.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.genol.genolgcard.R;

public class AboutBindingImpl extends AboutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view IDs to slots 2 to 12 of the bindings array. Slots 0 and 1 are filled from the
    // views the layout tags for binding.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.hec_top_logo_iv, 2);
    sViewsWithIds.put(R.id.version_label_tv, 3);
    sViewsWithIds.put(R.id.author_label_tv, 4);
    sViewsWithIds.put(R.id.weblinks_label_tv, 5);
    sViewsWithIds.put(R.id.description_label_tv, 6);
    sViewsWithIds.put(R.id.author_name_tv, 7);
    sViewsWithIds.put(R.id.weblinks_link_tv, 8);
    sViewsWithIds.put(R.id.description_text_tv, 9);
    sViewsWithIds.put(R.id.bottom_logo_iv, 10);
    sViewsWithIds.put(R.id.copyright_text_tv, 11);
    sViewsWithIds.put(R.id.labels_right_barrier, 12);
  }
  // views
  private final ScrollView scrollView;

  // bit 1: authorName changed, bit 2: rebind everything
  private long dirtyFlags = -1L;
  public AboutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 13 is the array size, one slot for each index 0 through 12 that the private constructor
    // reads.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private AboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.constraintlayout.widget.Barrier) bindings[12]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[8]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    // Clears the binding tags the layout put on these views, once they are held in fields.
    this.scrollView.setTag(null);
    this.versionNameView.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The flags are copied and reset inside one lock. A setter that runs while bindings execute
    // then sets fresh bits for the next pass, and those bits are not wiped by this pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String authorName = this.authorName;
    // 0x6 joins the authorName bit 0x2 and the full-rebind bit 0x4. After construction the flags
    // are 0x4, so the first pass always writes the text. A later setAuthorName sets 0x2, which
    // passes the test again.
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.versionNameView, authorName);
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
        // The flags are assigned, not ORed. The full-rebind bit replaces any single-variable bits
        // because the mask tests in executeBindings include it.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // A value of the wrong type throws ClassCastException at the cast. An unknown id returns
      // false so the caller can tell it was not handled.
      if (6 == variableId) {
        setVersion((java.lang.String) variable);
      }
      else if (7 == variableId) {
        setAuthorName((java.lang.String) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setVersion(String Version) {
  }
  @Override
  public void setAuthorName(String AuthorName) {
    this.authorName = AuthorName;
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    // Uses id 7, the same id that setVariable routes here, so property-change listeners see which
    // variable changed.
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
