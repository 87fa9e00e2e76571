package app.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;

import java.util.ArrayList;

import app.model.FuelProduct;
import app.model.Pump;

/**
 * Adapter that manages and makes data for show on charging pump RecyclerView.
 * It's set as adapter of charging pump RecyclerView where is used to show available
 * station charging pumps.
 */
public class PumpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final PumpClickListener listener;
    private ArrayList<Pump> pumps;

    @Override
    public int getItemCount() {
        return pumps == null ? 0 : pumps.size();
    }

    public PumpAdapter(PumpClickListener listener, ArrayList<Pump> pumps) {
        this.listener = listener;
        this.pumps = pumps;
    }

    /**
     * Set list of charging pumps
     */
    public void setPumps(ArrayList<Pump> pumps) {
        this.pumps = pumps;
        notifyDataSetChanged();
    }

    /**
     * Inflate pump_layout.xml view
     * @return new ViewHolder instance of pump_layout.xml view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pump_layout, viewGroup, false);
        return new PumpViewHolder(v);
    }

    /**
     * Bind values from Pump object to view holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PumpViewHolder pumpViewHolder = (PumpViewHolder) viewHolder;
        pumpViewHolder.bindText(pumps.get(i));
        pumpViewHolder.bindIcon(pumps.get(i));
    }

    /**
     * ViewHolder that contain pump_layout.xml view objects to bind Pump data.
     */
    private class PumpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView numberText;
        TextView connectorsText;


        /**
         * Constructor of ViewHolder PumpViewHolder
         */
        private PumpViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.iconView = itemView.findViewById(R.id.pump_icon_iv);
            this.numberText = itemView.findViewById(R.id.pump_number_tv);
            this.connectorsText = itemView.findViewById(R.id.pump_products_list_tv);
        }

        /**
         * If pump identifier is OICP, charging icon will be set, else the tinted fuel pump icon
         */
        private void bindIcon(Pump pump) {
            if (pump.getPumpIdentifier().equals("OICP")) {
                Log.d("Set Image", "setImage: image set");
                iconView.setImageResource(R.drawable.charging_pump_icon);
                iconView.setImageTintList(null);
            } else {
                iconView.setImageResource(R.drawable.fuel_pump_icon);
                iconView.setImageTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.colorPrimary));
            }
        }

        /**
         * Bind text data from pump to view holder textviews
         */
        private void bindText(Pump pump) {
            if (pump.getPumpIdentifier().equals("OICP")) {
                numberText.setText("");
            } else {
                numberText.setText(String.valueOf(pump.getPumpNumber()));
            }
            if(connectorsText !=null){
                int counter = 0;
                String successiveAdditionalProductText = "";
                ArrayList<FuelProduct> pumpFuelProducts = pump.getProducts();
                for (int j = 0; j < pumpFuelProducts.size(); j++) {
                    if(!successiveAdditionalProductText.contains(pumpFuelProducts.get(j).getAdditionalProductText())){
                        successiveAdditionalProductText += (++counter >= 2) ?
                                ", " + pumpFuelProducts.get(j).getAdditionalProductText() :
                                pumpFuelProducts.get(j).getAdditionalProductText();
                    }
                }
                connectorsText.setText(successiveAdditionalProductText);
            }
        }

        /**
         * Get object from view holder through local listener object and pass them to upside
         * in delegate method triggered on charging pump item click
         */
        @Override
        public void onClick(View v) {
            listener.onPumpClick(pumps.get(getAdapterPosition()));
        }
    }

    /**
     * Interface for passing OnClick data
     */
    public interface PumpClickListener{
         void onPumpClick(Pump pump);
    }


}
