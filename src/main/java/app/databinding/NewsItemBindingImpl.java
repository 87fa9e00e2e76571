/*
 * Data-binding implementation for one news row. It shows the date and header text of the NewsItem
 * at the bound position in NewsViewModel's allNews list, and wires clicks on the row. setPosition
 * and setViewModel store their variable, set a dirty bit and request a rebind; executeBindings
 * then reads the list, picks the item and writes the views. When the observed allNews LiveData
 * changes, onFieldChange marks the list bit so the row is redrawn with the new value.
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

import app.listener.ItemClickListener;
import app.model.NewsItem;
import app.util.ViewDateKt;
import com.zenvoto.mobile_terminal.activities.fragments.news.NewsViewModel;

public class NewsItemBindingImpl extends NewsItemBinding implements ItemClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These views have ids but no binding expression; they are mapped to their slots in the
        // bindings array the constructor casts from.
        sViewsWithIds.put(R.id.frameLayout, 3);
        sViewsWithIds.put(R.id.icon, 4);
        sViewsWithIds.put(R.id.nextIv, 5);
    }

    /**
     * The listener attached to itemLayout; it is given this binding as its ClickCallback and
     * source id 1.
     */
    private final View.OnClickListener mCallback;
    /**
     * Starts with every bit set, so a bind is pending from the start. Bits: 0x1 list content, 0x2
     * position, 0x4 view model, 0x8 full invalidation.
     */
    private long mDirtyFlags = -1L;

    public NewsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private NewsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (TextView) bindings[2]
                , (FrameLayout) bindings[3]
                , (TextView) bindings[1]
                , (ImageView) bindings[4]
                , (ImageView) bindings[5]
                , (ConstraintLayout) bindings[0]
        );
        this.dateView.setTag(null);
        this.titleView.setTag(null);
        this.itemLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new ItemClickListener(this, 1);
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
            // Only bit 0x8 is set. It still passes the 0xf test in executeBindings, and it is the
            // only bit that attaches the click listener.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        boolean variableSet = true;
        // 2 and 8 are the binding ids of position and viewModel. Any other id returns false,
        // telling the caller the variable does not belong to this layout.
        if (2 == variableId) {
            setPosition((int) object);
        } else if (8 == variableId) {
            setViewModel((NewsViewModel) object);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeList((MutableLiveData<List<NewsItem>>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeList(MutableLiveData<List<NewsItem>> liveData, int fieldId) {
        // Only a value change of the LiveData (field id 0) marks the list dirty; returning true
        // lets ViewDataBinding schedule a rebind.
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
            // Flags are read and cleared under the lock, so a setter running during the bind
            // leaves its bit for the next pass instead of losing it.
            mDirtyFlags = 0L;
        }
        NewsItem item = null;
        int position = this.position;
        NewsViewModel viewModel = this.viewModel;
        LiveData<List<NewsItem>> allNews = null;
        java.lang.String newsSubtitle = null;
        List<NewsItem> newsList_ = null;
        java.lang.String newsDate = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if (viewModel != null) {
                // read viewModel.allNews
                allNews = viewModel.getAllNews();
            }
            // Observes the current allNews in local slot 0, or drops the old registration when it
            // is null, so switching view models also moves the observer.
            updateLiveDataRegistration(0, allNews);


            if (allNews != null) {
                // read viewModel.allNews.getValue()
                newsList_ = allNews.getValue();
            }


            // ViewDataBinding.getFromList gives null for a position outside the list, so date and
            // title become null instead of throwing.
            if (newsList_ != null) {
                // read item = viewModel.allNews.getValue().get(position)
                item = ViewDataBinding.getFromList(newsList_, position);
            }


            if (item != null) {
                // read item.date
                newsDate = item.getStartDate();
                // read item.subtitle
                newsSubtitle = item.getHeaderText();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            ViewDateKt.setDateText(this.dateView, newsDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, newsSubtitle);
        }
        // Set only after a full invalidation, not on every position or list change, because the
        // listener object never changes.
        if ((dirtyFlags & 0x8L) != 0) {
            this.itemLayout.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        // viewModel.onSelectedNews(position) with the bound position
        NewsViewModel viewModel = this.viewModel;
        // A row clicked before a view model is bound does nothing. Otherwise the current position
        // field is passed, so a recycled row reports its new index.
        if (viewModel != null) {
            viewModel.onSelectedNews(position);
        }
    }

    public void setViewModel(NewsViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Views do not change here; they are updated on the next executeBindings run.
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
