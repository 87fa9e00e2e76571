/*
 * Lists the individual charge points of a station as tappable rows showing an EVSE id, a status
 * label and connector icons, and reports taps through OnPumpClickListener. The adapter displays
 * the list it is given directly, without copying it. Row holders read the adapter's context,
 * listener and items. Binding writes status text and colour first, then the three connector slots,
 * using the same plug-name rules as ChargingPointAdapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChargingPoint;

import com.genol.genolgcard.R;

import java.util.ArrayList;

public class ChargingPumpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPumpClickListener {
        void onPumpClick(ChargingPoint point);
    }

    /**
     * Called from each row's onClick with the point at that row's adapter position.
     */
    private final OnPumpClickListener listener;
    private ArrayList<ChargingPoint> items;
    private Context context;

    public ChargingPumpAdapter(Context context, OnPumpClickListener listener, ArrayList<ChargingPoint> items) {
        this.listener = listener;
        // The caller's list is kept by reference, so changes to it appear after a notify call.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<ChargingPoint> arr) {
        // Stores the given list itself; a null list shows zero rows through getItemCount.
        items = arr;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.charging_pump_layout, parent, false);
        return new ChargingPumpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargingPumpViewHolder viewHolder = (ChargingPumpViewHolder) holder;
        ChargingPoint item = items.get(position);

        viewHolder.bindStatus(item);
        viewHolder.bindConnectors(item);
    }

    /**
     * Non-static inner class so it can read the adapter's context, listener and items without
     * having them passed in.
     */
    private class ChargingPumpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText, statusText;
        TextView power1Text, power2Text, power3Text;
        ImageView connectorIcon1, connectorIcon2, connectorIcon3;

        private ChargingPumpViewHolder(View view) {
            super(view);
            // The whole row is the click target, and the holder itself is the listener.
            view.setOnClickListener(this);

            titleText = view.findViewById(R.id.charging_pump_title);
            statusText = view.findViewById(R.id.charging_pump_status);

            connectorIcon1 = view.findViewById(R.id.charging_type1);
            connectorIcon2 = view.findViewById(R.id.charging_type2);
            connectorIcon3 = view.findViewById(R.id.charging_type3);

            power1Text = view.findViewById(R.id.power_tv_1);
            power2Text = view.findViewById(R.id.power_tv_2);
            power3Text = view.findViewById(R.id.power_tv_3);
        }

        private void bindConnectors(ChargingPoint item) {

            // The first slot lights for CHAdeMO, the second for the Type 2 and Tesla names, and
            // the third for either CCS combo plug. Unmatched slots get the disabled icon.
            if (item.getPlugs().contains("CHAdeMO")) {
                connectorIcon1.setImageResource(R.drawable.chademo);
                power1Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon1.setImageResource(R.drawable.chademo_disabled);
            }

            if (item.getPlugs().contains("Type 2 Outlet") || item.getPlugs().contains("Tesla Connector") ||
                    item.getPlugs().contains("Type 2 Connector (Cable Attached)")) {
                connectorIcon2.setImageResource(R.drawable.type_2);
                power2Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon2.setImageResource(R.drawable.type_2_disabled);
            }

            if (item.getPlugs().contains("CCS Combo 2 Plug (Cable Attached)") ||
                    item.getPlugs().contains("CCS Combo 1 Plug (Cable Attached)")) {
                connectorIcon3.setImageResource(R.drawable.css_type);
                power3Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon3.setImageResource(R.drawable.css_type_disabled);
            }
        }

        private void bindStatus(ChargingPoint item) {

            // The id goes through String.valueOf so it is shown as text.
            titleText.setText(String.valueOf(item.getEvseId()));

            if (item.getStatus() != null && !item.getStatus().equals("")) {
                // Lower-casing makes the match case-insensitive, so "OutOfService" and
                // "outofservice" both reach the out-of-service label. "charging" counts as
                // occupied and "out of order" as out of service. An unlisted status leaves the
                // recycled row's previous text and colour.
                switch (item.getStatus().toLowerCase()) {
                    case "available":
                        statusText.setText(R.string.status_available);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.available_status_color));
                        break;
                    case "reserved":
                        statusText.setText(R.string.status_reserved);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.reserved_status_color));
                        break;
                    case "occupied":
                    case "charging":
                        statusText.setText(R.string.status_occupied);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.reserved_status_color));
                        break;
                    case "out of order":
                    case "outofservice":
                        statusText.setText(R.string.status_outOfService);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.outOfService_status_color));
                        break;
                    case "evsenotfound":
                        statusText.setText(R.string.status_evse_not_found);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.outOfService_status_color));
                        break;
                    case "unknown":
                        statusText.setText(R.string.status_unknown);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.outOfService_status_color));
                        break;
                    case "blocked":
                        statusText.setText(R.string.status_blocked);
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.outOfService_status_color));
                        break;
                }
            } else {
                // Only the text changes here; the colour stays as last set.
                statusText.setText(R.string.no_station_information_available_text);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, so the item passed matches the
            // list at the time of the tap.
            listener.onPumpClick(items.get(getAdapterPosition()));
        }
    }
}
