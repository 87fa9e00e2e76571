/*
 * Lists fuel products with their name and, when a price is set, the unit price and unit of
 * measure.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.genol.genolgcard.R;

import java.util.ArrayList;

import app.model.FuelProduct;

public class FuelTypeArrayAdapter extends ArrayAdapter<FuelProduct> {
    public FuelTypeArrayAdapter(ArrayList<FuelProduct> fuelTypes, Context context) {
        // Only ArrayAdapter's own row inflation uses this layout; the getView override below
        // inflates pace_fuellist_element.
        super(context, R.layout.price_rv_element,fuelTypes);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {

        FuelProduct fuelProduct = getItem(position);

        // A recycled row is reused, so every field is set again below.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.pace_fuellist_element, parent, false);
        TextView fuel = view.findViewById(R.id.pace_fuel_type_name);
        TextView price = view.findViewById(R.id.pace_fuel_type_price);
        TextView currency = view.findViewById(R.id.pace_fuel_type_currency);

        if(fuelProduct != null)
        {
            fuel.setText(fuelProduct.getAdditionalProductText());
            // Only the exact string "0" hides the price; "0.00" would still show it with its unit.
            if(fuelProduct.getUnitPrice().equals("0"))
            {
                price.setVisibility(View.GONE);
                currency.setVisibility(View.GONE);
            }
            else
            {
                price.setVisibility(View.VISIBLE);
                currency.setVisibility(View.VISIBLE);
                price.setText(fuelProduct.getUnitPrice());
                currency.setText(fuelProduct.getUnitMeasure());
            }
        }
        return view;
    }
}
