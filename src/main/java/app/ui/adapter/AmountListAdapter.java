package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.genol.genolgcard.R;

import java.util.List;

/**
 * Adapter that shows amounts with their unit in an item view.
 */
public class AmountListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int itemLayout;
    private List<Integer> amounts;
    private String unit;

    /**
     * Constructor.
     *
     * @param context The context of the fragment or activity displaying the list.
     * @param layout  The layout id of the item view.
     */
    public AmountListAdapter(Context context, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = layout;
    }

    /**
     * Creates the item view.
     *
     * @param position The position within the list.
     * @param parent   The parent of the item view.
     * @return The item view.
     */
    @SuppressLint("DefaultLocale")
    private View createItemView(int position, ViewGroup parent) {
        View itemView = this.inflater.inflate(this.itemLayout, parent, false);
        TextView textView = itemView.findViewById(R.id.auth_amount_value);
        textView.setText(String.format("%d %s", getItem(position), this.unit));
        return itemView;
    }

    /**
     * Sets the amounts and unit to be displayed.
     *
     * @param amounts The amounts.
     * @param unit    The related unit.
     */
    public void setAmounts(List<Integer> amounts, String unit) {
        this.amounts = amounts;
        this.unit = unit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (amounts == null) {
            return 0;
        }
        return amounts.size();
    }

    @Override
    public Integer getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }
}
