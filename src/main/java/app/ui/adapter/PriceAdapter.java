/*
 * Shows fuel prices in a RecyclerView, one row per product with its name, unit price and a
 * currency-per-unit label. setItems copies a set into both a full list and a shown list.
 * sortByProductCode rebuilds the shown list with one product first, and filterByProductCode cuts
 * the shown list down to one product. Both methods read the lists setItems creates, so it must run
 * first.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.FuelProduct;

import com.genol.genolgcard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class PriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FuelProduct> shownItems;
    private ArrayList<FuelProduct> allItems;

    /**
     * Returns the index of the first product whose code equals itemId, or 0 when none does.
     */
    private int findIndexByProductCode(String itemId) {
        int pos = 0;
        for (int i = 0; i < shownItems.size(); i++) {
            if (shownItems.get(i).getProductCode().equals(itemId)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    @Override
    public int getItemCount() {
        return shownItems == null ? 0 : shownItems.size();
    }

    /**
     * Swaps the match into first place; for example, [A, B, C] with C's code gives [C, B, A]. The
     * empty check keeps the swap from indexing an empty list.
     */
    public void sortByProductCode(String productCode) {
        shownItems = new ArrayList<>(allItems);

        if (productCode != null && !shownItems.isEmpty()) {
            int pos = findIndexByProductCode(productCode);
            Collections.swap(shownItems, 0, pos);
        }

        notifyDataSetChanged();
    }

    public void setItems(Set<FuelProduct> arr) {
        // Row order follows the set's iteration order.
        shownItems = new ArrayList<>(arr);

        allItems = new ArrayList<>(arr);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_rv_element, parent, false);
        return new PriceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PriceViewHolder viewHolder = (PriceViewHolder) holder;
        FuelProduct item = shownItems.get(position);

        viewHolder.bind(item);
    }

    public void filterByProductCode(String id) {
        // Keeps one product: the match, or the first shown product when id is null or nothing
        // matches.
        if (shownItems.size() > 0) {
            if (id != null) {
                FuelProduct item = shownItems.get(findIndexByProductCode(id));

                shownItems = new ArrayList<>();
                shownItems.add(item);
                notifyDataSetChanged();
            } else {
                FuelProduct item = shownItems.get(0);

                shownItems = new ArrayList<>();
                shownItems.add(item);
                notifyDataSetChanged();
            }
        }
    }

    private static class PriceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, priceText, currencyText;

        PriceViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.product_name_tv);
            priceText = view.findViewById(R.id.product_price_tv);
            currencyText = view.findViewById(R.id.product_currency_tv);
        }

        private void bind(FuelProduct item) {
            nameText.setText(item.getAdditionalProductText());
            priceText.setText(item.getUnitPrice());
            // Joins currency and unit measure with '/', so the values "EUR" and "l" show as
            // "EUR/l".
            currencyText.setText(item.getMandatorCurrency() + "/" + item.getUnitMeasure());
        }
    }
}
