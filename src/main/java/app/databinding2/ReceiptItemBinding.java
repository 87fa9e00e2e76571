package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;

import com.genol.genolgcard.R;

import java.util.List;

import app.model.ReceiptDto;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel;

public class ReceiptItemBinding extends ItemBindingBase {
    private static final ViewDataBinding.j_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.frameLayout, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.receipt_item_chevron, 4);
    }

    private long mDirtyFlags = -1L;

    public ReceiptItemBinding(androidx.databinding.e_2 bindingComponent, View view) {

        this(bindingComponent, view, ViewDataBinding.a(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ReceiptItemBinding(androidx.databinding.e_2 bindingComponent, View root, Object[] bindings) {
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
        a(root);
        // rebind dirty flag
        i();
    }

    @Override
    public boolean d() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void i() {
        synchronized (this) {
            mDirtyFlags = 8L;
        }
        e();
    }

    @Override
    public boolean a(int variableId, Object object) {
        boolean variableSet = true;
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
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeList((r<List<ReceiptDto>>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeList(r<List<ReceiptDto>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void a() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ReceiptDto item = null;
        int position = this.position;
        ReceiptListViewModel viewModel = this.itemViewModel;
        LiveData<List<ReceiptDto>> allRecepits = null;
        java.lang.String itemDateTime = null;
        List<ReceiptDto> allRecepits_ = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if (viewModel != null) {
                // read viewModel.allRecepits
                allRecepits = viewModel.getAllRecepits();
            }
            a(0, allRecepits);


            if (allRecepits != null) {
                // read viewModel.allRecepits.getValue()
                allRecepits_ = allRecepits.a();
            }


            if (allRecepits_ != null) {
                // read item = viewModel.allRecepits.getValue().get(position)
                item = (ReceiptDto) ViewDataBinding.a(allRecepits_, position);
            }


            if (item != null) {
                // read item.dateTime
                itemDateTime = item.getDateTime();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            androidx.databinding.m.a.a(this.titleText, itemDateTime);
        }
    }

    public void setViewModel(ReceiptListViewModel viewModel) {
        this.itemViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        a(8);
        super.e();
    }

    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        a(2);
        super.e();
    }
}
