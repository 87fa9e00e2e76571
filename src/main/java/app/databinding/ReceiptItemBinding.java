/*
 * Abstract data-binding holder for one receipt list row. It exposes the row's root layout and
 * title text as public views, and it keeps a row position and a ReceiptListViewModel as protected
 * state for concrete subclasses to bind against.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListViewModel;

public abstract class ReceiptItemBinding extends ViewDataBinding {

    protected int position;
    protected ReceiptListViewModel itemViewModel;
    public final ConstraintLayout rootLayout;
    public final TextView titleText;

    /**
     * Of the views passed in, only rootLayout and titleText are stored as fields. The other
     * constructor arguments are handed to nobody here.
     */
    protected ReceiptItemBinding(Object component, View view, int fieldCount, FrameLayout managerWrapper, ImageView icon, ConstraintLayout rootLayout, TextView titleText, ImageView receiptChevron) {
        super(component, view, fieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
    }
}
