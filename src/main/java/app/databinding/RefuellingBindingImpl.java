/*
 * Generated binding for the refuelling screen. setInfo and setState each set a dirty bit and
 * request a rebind. executeBindings reads the name and full address of info into the two station
 * texts, and the pump number of state into the pump text. Each text is refreshed only when its own
 * variable's bit or the full-rebind bit is set, so changing info leaves the pump number as it is.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.ChargingStation;
import app.model.Pump;

import com.genol.genolgcard.R;

public class RefuellingBindingImpl extends RefuellingBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These IDs fill slots 4 to 12. Slots 0 to 3 (root, address, name and pump number texts) come
    // from the layout's binding tags.
    sViewsWithIds.put(R.id.refuelling_state, 4);
    sViewsWithIds.put(R.id.main_layout_ref_cl, 5);
    sViewsWithIds.put(R.id.constraintLayout, 6);
    sViewsWithIds.put(R.id.frameLayout2, 7);
    sViewsWithIds.put(R.id.imageView, 8);
    sViewsWithIds.put(R.id.card_view_frame, 9);
    sViewsWithIds.put(R.id.refuelling_icon, 10);
    sViewsWithIds.put(R.id.charging_stop_button, 11);
    sViewsWithIds.put(R.id.refuelling_info, 12);
  }
  // views
  private final RelativeLayout rootLayout;

  // bit 0: info changed, bit 1: state changed, bit 2: rebind everything
  private long dirtyFlags = -1L;
  public RefuellingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 13 is the array size, one slot for each index 0 through 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private RefuellingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[9]
        , (android.widget.Button) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the binding tags on the three texts that executeBindings writes.
    this.pumpNumberText.setTag(null);
    this.infoTitle.setTag(null);
    this.infoSubtitle.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The flags are copied and reset under the lock, so setter calls made during this pass mark
    // the next one.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ChargingStation info = this.info;
    // The fallback pump number, used when state is null.
    int stateGetPumpNumber = 0;
    Pump state = this.state;
    java.lang.String stateGetPumpNumberJavaLangString = null;
    java.lang.String infoName = null;
    java.lang.String infoFullAddress = null;

    // 0x5 joins the info bit 0x1 and the full-rebind bit 0x4. When info is null, infoName and
    // infoFullAddress stay null, and null is what the two texts are given below.
    if ((dirtyFlags & 0x5L) != 0 && info != null) {
        // read info.name
        infoName = info.getName();
        // read info.fullAddress
        infoFullAddress = info.getFullAddress();
    }
    // 0x6 joins the state bit 0x2 and the full-rebind bit 0x4. A Pump whose getPumpNumber returns
    // 3 gives "3"; a null state gives "0".
    if ((dirtyFlags & 0x6L) != 0) {
        // read String.valueOf(state != null ? state.getPumpNumber() : 0)
        stateGetPumpNumberJavaLangString = java.lang.String.valueOf((state != null) ? state.getPumpNumber() : stateGetPumpNumber);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.pumpNumberText, stateGetPumpNumberJavaLangString);
    }
    // The same 0x5 test as the read above, so the name and address texts change only when info or
    // a full rebind is pending.
    if ((dirtyFlags & 0x5L) != 0) {
        TextViewBindingAdapter.setText(this.infoTitle, infoName);
        TextViewBindingAdapter.setText(this.infoSubtitle, infoFullAddress);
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
        // The flags are assigned, not ORed. 0x4 satisfies both the 0x5 and the 0x6 masks.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Id 5 routes to setInfo and id 3 to setState. A value of another type throws
      // ClassCastException at the cast.
      if (5 == variableId) {
        setInfo((ChargingStation) variable);
      }
      else if (3 == variableId) {
        setState((Pump) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setState(Pump State) {
    this.state = State;
    synchronized(this) {
        // 0x2 is the state bit tested by the 0x6 masks.
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  @Override
  public void setInfo(ChargingStation Info) {
    this.info = Info;
    synchronized(this) {
        // 0x1 is the info bit tested by the 0x5 masks.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
