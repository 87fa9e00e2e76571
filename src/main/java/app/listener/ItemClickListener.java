/*
 * Wraps a shared ClickCallback together with a fixed row position. Each click forwards that
 * position and the clicked view, so one callback can serve every row of a list.
 */
package app.listener;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public interface ClickCallback {
        void onItemClick(int position, View v);
    }

    final ClickCallback callback;
    /**
     * Captured once at construction, so a row rebound to a different position needs a new
     * listener.
     */
    final int position;

    public ItemClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.callback.onItemClick(this.position, v);
    }
}
