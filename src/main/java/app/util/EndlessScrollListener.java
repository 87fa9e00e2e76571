/*
 * RecyclerView scroll listener that calls onLoadMore once the user scrolls within five items of
 * the end. It is then blocked until the adapter reports more items than the highest count seen so
 * far.
 */
package app.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean loading = true;
    /**
     * Static, so every instance shares this value and it is never reset here. The loading flag
     * clears only when the item count rises above the largest count recorded by any instance.
     */
    public static int lastTotalItemCount = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        // The layout manager must be a LinearLayoutManager; any other type throws a
        // ClassCastException here.
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // Starts true, so the first scroll only records the current item count and cannot trigger
        // a load.
        if (loading) {
            if ( totalItemCount > lastTotalItemCount) {
                loading = false;
                lastTotalItemCount = totalItemCount;
            }
        }

        if (loading == false) {
            // Example: with 40 items and 8 children attached, 32 <= first+5 holds once the first
            // visible position reaches 27. At that point onLoadMore fires and loading blocks
            // further calls.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                onLoadMore();
                loading = true;
            }
        }
    }

    public abstract void onLoadMore();
}
