/*
 * Data-binding implementation for one receipt row. It shows the start date-time of the ReceiptDto
 * at the bound position in ReceiptListViewModel's allRecepits list in titleText. setPosition and
 * setViewModel store their variable, set a dirty bit and request a rebind. When the observed
 * LiveData changes, onFieldChange sets the list bit and executeBindings rewrites the text. No
 * click listener is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.genol.genolgcard.R;

import java.util.List;

import app.model.ReceiptDto;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel;

public class ReceiptItemBindingImpl extends ReceiptItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These views have ids but no binding expression; they are mapped to their slots in the
        // bindings array the constructor casts from.
        sViewsWithIds.put(R.id.frameLayout, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.receipt_item_chevron, 4);
    }

    /**
     * Starts with every bit set. Bits: 0x1 list content, 0x2 position, 0x4 view model, 0x8 full
     * invalidation; any of them makes executeBindings rewrite the text.
     */
    private long mDirtyFlags = -1L;

    public ReceiptItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View view) {

        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ReceiptItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (FrameLayout) bindings[2]
                ,
                (ImageView) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[1]
                , (ImageView) bindings[4]
        );
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // rebind dirty flag
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Forces the next executeBindings to reread everything, because 8 falls inside the 0xf
            // mask.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        boolean variableSet = true;
        // 2 and 8 are the binding ids of position and viewModel; any other id returns false.
        if (2 == variableId) {
            setPosition((int) object);
        } else if (8 == variableId) {
            setViewModel((ReceiptListViewModel) object);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeList((MutableLiveData<List<ReceiptDto>>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeList(MutableLiveData<List<ReceiptDto>> liveData, int fieldId) {
        // Only a LiveData value change (field id 0) marks the list dirty; returning true lets
        // ViewDataBinding schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Read and cleared under the lock, so a bit set by a concurrent setter survives into
            // the next pass.
            mDirtyFlags = 0L;
        }
        ReceiptDto item = null;
        int position = this.position;
        // The view model lives in itemViewModel, the field setViewModel writes.
        ReceiptListViewModel viewModel = this.itemViewModel;
        LiveData<List<ReceiptDto>> allRecepits = null;
        java.lang.String itemDateTime = null;
        List<ReceiptDto> allRecepits_ = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if (viewModel != null) {
                // read viewModel.allRecepits
                allRecepits = viewModel.getAllRecepits();
            }
            // Observes the current allRecepits in local slot 0, or drops the old registration when
            // it is null.
            updateLiveDataRegistration(0, allRecepits);


            if (allRecepits != null) {
                // read viewModel.allRecepits.getValue()
                allRecepits_ = allRecepits.getValue();
            }


            // getFromList gives null for a position outside the list, so titleText gets null text
            // instead of an exception.
            if (allRecepits_ != null) {
                // read item = viewModel.allRecepits.getValue().get(position)
                item = ViewDataBinding.getFromList(allRecepits_, position);
            }


            if (item != null) {
                // read item.dateTime
                itemDateTime = item.getStartDateTime();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // A null date-time leaves the title empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemDateTime);
        }
    }

    public void setViewModel(ReceiptListViewModel viewModel) {
        this.itemViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Stores the position and marks bit 0x2; the text changes only on the next executeBindings.
     */
    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
}
