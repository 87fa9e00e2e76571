package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.model.VehicleItem;

/**
 * Adapter that manages and makes data for show on vehicle RecyclerView.
 * It's set as adapter of vehicle RecyclerView where is used to show
 * vehicle images.
 */
public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final VehicleClickListener listener;
    private ArrayList<VehicleItem> vehicles;

    @Override
    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    public VehicleAdapter(VehicleClickListener listener, ArrayList<VehicleItem> vehicles) {
        this.listener = listener;
        // sort vehicles by name, ignoring case
        Collections.sort(vehicles, new VehicleComparator());
        this.vehicles = vehicles;
    }

    /**
     * Inflate vehicle_product_layout.xml view
     * @return new ViewHolder instance of vehicle_product_layout.xml view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vehicle_product_layout, viewGroup, false);
        return new VehicleViewHolder(v);
    }

    /**
     * Bind values from VehicleItem object to view holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VehicleViewHolder vehicleViewHolder = (VehicleViewHolder) viewHolder;
        vehicleViewHolder.bind(vehicles.get(i));
    }

    private class VehicleComparator implements Comparator<VehicleItem> {

        @Override
        public int compare(VehicleItem o1, VehicleItem o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * ViewHolder that contain vehicle_product_layout.xml view objects to bind VehicleItem data.
     * It's a main ViewType in vehicle RecyclerView
     * which is populated with content from VehicleItem object.
     */
    private class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;

        /**
         * Constructor of ViewHolder VehicleViewHolder
         */
        private VehicleViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.iconView = itemView.findViewById(R.id.vehicle_icon);
        }

        /**
         * Set vehicle image using image url
         */
        private void bind(VehicleItem vehicle) {
            Picasso.get().load(vehicle.getImageUrl()).fit().centerInside().into(iconView);
        }

        /**
         * Get object from view holder through local listener object and pass them to upside
         * in delegate method triggered on vehicle item click
         */
        @Override
        public void onClick(View v) {
            listener.onVehicleClick(vehicles.get(getAdapterPosition()));
        }
    }

    /**
     * Interface for passing OnClick data
     */
    public interface VehicleClickListener {
        void onVehicleClick(VehicleItem vehicle);
    }
}
