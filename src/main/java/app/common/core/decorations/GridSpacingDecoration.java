/*
 * Gives RecyclerView grid cells equal gaps between columns, between rows and at the outer edges,
 * by splitting each horizontal gap between the two neighbouring cells.
 */
package app.common.core.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the cells of a grid: the same gap between columns, between rows and at the edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager other than a grid counts as one column, which gives each item the
        // full spacing on both sides.
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;
        // With spacing 12 and 3 spans, left/right are 12/4, 8/8 and 4/12, so each inner gap sums
        // to 12. Multiplying before dividing keeps the rounded parts adding up to spacing.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top inset; later rows rely on the bottom inset of the row
        // above.
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
