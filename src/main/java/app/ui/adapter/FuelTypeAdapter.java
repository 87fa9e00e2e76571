/*
 * Spinner-style adapter listing fuel products by their additional product text, with a lookup from
 * product code to position. The list is swapped in through setFuelTypes, and each call to getView
 * inflates a new row from the layout id given to the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.genol.genolgcard.R;

import java.util.List;

import app.model.FuelProduct;

public class FuelTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FuelProduct> fuelTypes;
    private int layoutResId;

    public FuelTypeAdapter(Context context, int layoutResId) {
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    /**
     * Inflates afresh on every call; no convertView is reused.
     */
    private View createItemView(int position, ViewGroup parent) {
        View view = inflater.inflate(layoutResId, parent, false);

        TextView tv = view.findViewById(R.id.fuel_type_name);
        tv.setText(getItem(position).getAdditionalProductText());

        return view;
    }

    /**
     * Linear scan by product code; returns -1 when the code is absent or no list is set, because
     * getCount is then 0.
     */
    public int indexOfFuelCode(String fuelCode) {
        for (int i = 0, n = getCount(); i<n; i++) {
            if (fuelTypes.get(i).getProductCode().equals(fuelCode)) {
                return i;
            }
        }
        return -1;
    }

    public void setFuelTypes(List<FuelProduct> fuelTypes) {
        this.fuelTypes = fuelTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fuelTypes == null ? 0 : fuelTypes.size();
    }

    @Override
    public FuelProduct getItem(int position) {
        return fuelTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }
}
