/*
 * Resolves a layout resource and its inflated root view to the generated binding object for that
 * layout, for the data binding library. A layout id is first turned into a small index through
 * LAYOUT_IDS. The root view's tag is then checked against the expected "layout/<name>_0" string
 * before the matching binding class is built. LAYOUT_TAGS serves the reverse lookup from tag to
 * layout id, and BR_NAMES turns variable ids into names. collectDependencies hands back the base
 * adapters mapper so its layouts are covered too.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.genol.genolgcard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps each bound layout to the index of its binding class
    private static final SparseIntArray LAYOUT_IDS;
    static {
        // Indexes run 1 to 8 so that the SparseIntArray default of 0 for an absent key means the
        // layout does not belong to this mapper; the capacity 8 matches the entry count.
        LAYOUT_IDS = new SparseIntArray(8);
        LAYOUT_IDS.put(R.layout.activity_news, 1);
        LAYOUT_IDS.put(R.layout.fragment_about, 2);
        LAYOUT_IDS.put(R.layout.fragment_news, 3);
        LAYOUT_IDS.put(R.layout.fragment_news_detailed, 4);
        LAYOUT_IDS.put(R.layout.fragment_receipt_history, 5);
        LAYOUT_IDS.put(R.layout.fragment_refuelling, 6);
        LAYOUT_IDS.put(R.layout.news_layout, 7);
        LAYOUT_IDS.put(R.layout.receipt_history_layout, 8);
    }
    // Maps each layout's root tag to the layout, and each binding variable id to its name
    private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<String, Integer>(8);
    static {
        // Keys are the tag strings carried by each layout's root view and values are the layout
        // ids, the reverse direction of LAYOUT_IDS.
        LAYOUT_TAGS.put("layout/activity_news_0", R.layout.activity_news);
        LAYOUT_TAGS.put("layout/fragment_about_0", R.layout.fragment_about);
        LAYOUT_TAGS.put("layout/fragment_news_0", R.layout.fragment_news);
        LAYOUT_TAGS.put("layout/fragment_news_detailed_0", R.layout.fragment_news_detailed);
        LAYOUT_TAGS.put("layout/fragment_receipt_history_0", R.layout.fragment_receipt_history);
        LAYOUT_TAGS.put("layout/fragment_refuelling_0", R.layout.fragment_refuelling);
        LAYOUT_TAGS.put("layout/news_layout_0", R.layout.news_layout);
        LAYOUT_TAGS.put("layout/receipt_history_layout_0", R.layout.receipt_history_layout);
    }
    /**
     * Position is the binding variable id, so convertBrIdToString(0) gives "_all" and
     * convertBrIdToString(8) gives "viewModel"; the order must stay in step with those ids.
     */
    private static final String[] BR_NAMES = {"_all", "loading", "position", "state", "hasSelection", "info", "version", "authorName", "viewModel"};
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Unknown layout ids come back as 0, skip the whole block and end in null.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);

        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();

            // A layout listed here always has a tagged root, so a missing tag is treated as an
            // error rather than as a view that is simply not bound.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: fragment_news maps to 3, so only a root tagged "layout/fragment_news_0"
            // yields a NewsBindingImpl. Any other tag throws IllegalArgumentException naming the
            // layout and the tag received.
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/activity_news_0".equals(tag)) {
                        return new ToolbarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_news is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/fragment_about_0".equals(tag)) {
                        return new AboutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/fragment_news_0".equals(tag)) {
                        return new NewsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_news is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/fragment_news_detailed_0".equals(tag)) {
                        return new WebViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_news_detailed is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/fragment_receipt_history_0".equals(tag)) {
                        return new ReceiptsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_receipt_history is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/fragment_refuelling_0".equals(tag)) {
                        return new RefuellingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_refuelling is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/news_layout_0".equals(tag)) {
                        return new NewsItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for news_layout is invalid. Received: " + tag);
                }
                case  8: {
                    if("layout/receipt_history_layout_0".equals(tag)) {
                        return new ReceiptItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for receipt_history_layout is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array has no root to inspect, so it returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        // Check that the view carries a tag;
        // if it does not, throw a runtime exception at once.
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; for a layout of this mapper, an untagged first
            // view throws.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Null and unregistered tags both give 0, the same value LAYOUT_IDS reports for an unknown
        // layout.
        if(tag == null) {
            return 0;
        }
        Integer layoutId = LAYOUT_TAGS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to BR_NAMES.length - 1, negatives included, give null instead of throwing.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is returned so that lookups this mapper cannot answer can be
        // tried there.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
