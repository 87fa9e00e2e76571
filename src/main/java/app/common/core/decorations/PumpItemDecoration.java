package app.common.core.decorations;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;

/**
 * Spacing for a one-column list of tiles: the item spacing around each row, once between rows.
 */
public class PumpItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public PumpItemDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_in_pixels);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
